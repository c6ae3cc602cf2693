/*
 * Plays a whole past program from its PVR link. A recorded flag fixed at construction chooses
 * between the RecorderProgram and ProgramLxdtv video types. Preparation saves to history, then
 * fetches the link with seek 0. The starting position is reported separately through getStartSeek.
 * Two instances are equal only when channel, program and recorded flag all match.
 */
package tv.privara.frontstagesdk.watching.content.refactoring.tvcontent;

import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.VideoType;
import tv.privara.frontstagesdk.watching.content.refactoring.playerbehaviors.DefaultPlayerBehavior;

/** Contains view and other information of full program PVR */
public class FullProgramPvrContent extends AbstractPvrContent {
    private boolean mRecorded;

    public FullProgramPvrContent(WatchingControllerImpl watchingController, ChannelModel channel, ProgramModel program, String link, long startSeek, boolean isRecorded, boolean hidePlayerView) {
        super(watchingController, new DefaultPlayerBehavior<>(watchingController, program), channel, program, link, startSeek, hidePlayerView);
        mRecorded = isRecorded;
    }

    @Override
    protected void prepare() {
        super.prepare();
        // Seek 0 requests the link for the whole program. A link passed in is used unchanged.
        getPvrLink(0);
    }

    @Override
    public VideoType getVideoType() {
        if (mRecorded) {
            return VideoType.RecorderProgram;
        }
        return VideoType.ProgramLxdtv;
    }

    @Override
    public long getStartSeek() {
        return mStartSeek;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FullProgramPvrContent that = (FullProgramPvrContent) o;
        return mRecorded == that.mRecorded;
    }
}

/*
 * Plays a shifted program of a channel from a PVR link, starting at a given seek. The same seek
 * configures SoPlayerBehavior and is sent with the link request during preparation.
 */
package tv.privara.frontstagesdk.watching.content.refactoring.tvcontent;

import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.VideoType;
import tv.privara.frontstagesdk.watching.content.refactoring.playerbehaviors.SoPlayerBehavior;

public class SoPvrContent extends AbstractPvrContent {

    public SoPvrContent(WatchingControllerImpl watchingController, ChannelModel channel, ProgramModel program, String file, long startSeek, boolean hidePlayerView) {
        super(watchingController, new SoPlayerBehavior(watchingController, channel, program, startSeek), channel, program, file, startSeek, hidePlayerView);
    }

    @Override
    protected void prepare() {
        super.prepare();
        // Unlike the full-program case, the start seek is sent with the link request. It is
        // ignored when a link was passed in.
        getPvrLink(mStartSeek);
    }

    /**
     * Any program type other than TYPE_NOW is reported as ProgramLxdtv.
     */
    @Override
    public VideoType getVideoType() {
        // getProgram is dereferenced, so a program must be set. A currently airing program reports
        // ProgramSO.
        return getProgram().getType() == ProgramModel.TYPE_NOW ? VideoType.ProgramSO : VideoType.ProgramLxdtv;
    }
}

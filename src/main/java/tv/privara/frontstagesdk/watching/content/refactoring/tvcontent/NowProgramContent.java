/*
 * Plays a channel live while tracking the program now airing on it. The program comes from the
 * constructor, or else from EpgCache, first from cached data and then through a callback. Each
 * result replaces the player behavior and saves to history again. Only during preparation does it
 * also signal contentPrepared. onAct compares the clock with the program's end time, and once the
 * program is over it looks up the new current program without signalling preparation again.
 */
package tv.privara.frontstagesdk.watching.content.refactoring.tvcontent;

import tv.privara.frontstagesdk.cache.epg.EpgCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.VideoType;
import tv.privara.frontstagesdk.watching.content.refactoring.playerbehaviors.NoProgramPlayerBehavior;
import tv.privara.frontstagesdk.watching.content.refactoring.playerbehaviors.NowPlayerBehavior;

public class NowProgramContent extends AbstractTvContent implements LiveContent {
    private ProgramModel mProgram;
    private final EpgCache mEpgCache = EpgCache.getInstance();
    /**
     * Set when a lookup starts and cleared at the end of onGetProgram, on both the success and
     * error paths.
     */
    private boolean mGetProgramInProgress = false;

    public NowProgramContent(WatchingControllerImpl watchingController, ChannelModel channel, ProgramModel program, boolean hidePlayerView) {
        super(watchingController, new NowPlayerBehavior(watchingController, channel, program), channel, hidePlayerView);
        mProgram = program;
    }

    @Override
    public ProgramModel getProgram() {
        return mProgram;
    }

    @Override
    protected void prepare() {
        super.prepare();
        if (mProgram == null) {
            getNowProgram(true);
        } else {
            onGetProgram(mProgram, true);
        }
    }

    /**
     * A null program switches to NoProgramPlayerBehavior, so live playback goes on without program
     * data.
     */
    private void onGetProgram(ProgramModel program, boolean contentPrepared) {
        mProgram = program;
        if (mProgram == null) {
            mPlayerBehavior = new NoProgramPlayerBehavior(getWatchingController());
        } else {
            mPlayerBehavior = new NowPlayerBehavior(getWatchingController(), getChannel(), getProgram());
        }
        saveToHistory();
        if (contentPrepared) {
            contentPrepared();
        }
        mGetProgramInProgress = false;
    }

    private void getNowProgram(final boolean contentPrepared) {
        // Calls made while a lookup is pending are dropped, so repeated onAct calls during an
        // asynchronous fetch start no extra requests.
        if (!mGetProgramInProgress) {
            mGetProgramInProgress = true;
            final ChannelModel channel = getChannel();
            ProgramModel program = mEpgCache.getNowProgram(channel.id);
            if (program != null) {
                onGetProgram(program, contentPrepared);
            } else {
                EpgCache.getInstance().getNowProgram(channel.id, new EpgCache.EpgCallback2<ProgramModel>() {
                    @Override
                    public void onReceive(ProgramModel program) {
                        onGetProgram(program, contentPrepared);
                    }

                    @Override
                    public void onError(ExceptionWithErrorCode errorCode) {
                        Log.w(Log.CONTROLLER, "Can't get program: ", errorCode);
                        // An error counts as no program, so the flag is still cleared and
                        // preparation still completes.
                        onGetProgram(null, contentPrepared);
                    }
                });
            }
        }
    }

    @Override
    public String getVideoUrl() {
        return getChannel().playlist;
    }

    @Override
    public VideoType getVideoType() {
        return VideoType.ProgramNow;
    }

    @Override
    public void onAct() {
        // endTime is compared with System.currentTimeMillis. Refreshing runs only while a program
        // is known and has ended.
        if (mProgram != null && System.currentTimeMillis() > mProgram.endTime) {
            getNowProgram(false);
        }
    }
}

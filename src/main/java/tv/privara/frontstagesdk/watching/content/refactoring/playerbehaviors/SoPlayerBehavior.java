package tv.privara.frontstagesdk.watching.content.refactoring.playerbehaviors;

import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.PlayerBehavior;
import tv.privara.frontstagesdk.watching.content.refactoring.tvcontent.FullProgramPvrContent;
import tv.privara.frontstagesdk.watching.content.refactoring.tvcontent.NowProgramContent;
import tv.privara.frontstagesdk.watching.content.refactoring.tvcontent.SoPvrContent;

/**
 * Player behavior, used for playing SO (timeshift) content.
 */
public class SoPlayerBehavior extends PlayerBehavior<ProgramModel> {

    /** Distance to the live point within which seeking switches to live, in ms. */
    private static final long LIVE_SEEK_LIMIT = 5 * 1000;

    /** Minimal gap between seek window end and duration for switching to live, in ms. */
    private static final long DISABLED_LIVE_SEEK_LIMIT = 10 * 1000;

    /** Channel. */
    private ChannelModel mChannel;

    /** Offset between time elapsed since program start and playback position. */
    private long mSoOffset;

    /** Last known position of video, returned while paused. */
    private long mLastPosition = 0;

    /** Player-based behavior, used once full video is available. */
    private DefaultPlayerBehavior<ProgramModel> mDefaultPlayerBehavior = null;

    /**
     * Default constructor.
     *
     * @param watchingController {@code WatchingControllerImpl} object.
     * @param channel {@code ChannelModel} object.
     * @param program Current {@code ProgramModel} object.
     * @param startupTime Startup time as relative program offset.
     */
    public SoPlayerBehavior(WatchingControllerImpl watchingController, ChannelModel channel, ProgramModel program, long startupTime) {
        super(watchingController, program);
        mChannel = channel;
        // At start we calculate the offset of the startup position from the current time in the program
        mSoOffset = System.currentTimeMillis() - getContent().startTime - startupTime;
        // mSoOffset is the fixed lag behind live. Starting 600,000 ms into a program that began
        // 1,500,000 ms ago gives an offset of 900,000, and the position then advances with the
        // clock minus this lag.
        mLastPosition = startupTime;

        // In case of startup at the end of SO program we have to check and set behavior
        checkBehavior();
    }

    /**
     * Switches to default player behavior logic once the player is started
     * and reports a non-zero duration (full video).
     */
    private void checkBehavior() {
        // Both checks must pass before switching. Until then, position and window end follow the
        // wall clock. Once created, the default behavior is never dropped.
        if (!isStarted() || getPlayerController().getDuration() == 0) {
            return;
        }
        if (mDefaultPlayerBehavior == null) {
            Log.w(Log.CONTROLLER, "It seems that SO player behavior got END tag, so we have full video, use DefaultPlayerBehavior");
            mDefaultPlayerBehavior = new DefaultPlayerBehavior<ProgramModel>(getWatchingController(), getContent());
        }
    }

    @Override
    protected long getPositionInternal() {
        if (!isPaused()) {
            if (mDefaultPlayerBehavior == null) {
                mLastPosition = System.currentTimeMillis() - getContent().startTime - mSoOffset;
            } else {
                mLastPosition = mDefaultPlayerBehavior.getPositionInternal();
            }
        }
        return mLastPosition;
    }

    @Override
     protected long getDurationInternal() {
        // Re-checked on every duration query, which is how the switch happens after construction.
        checkBehavior();
        return mDefaultPlayerBehavior == null ? getContent().getDuration() : mDefaultPlayerBehavior.getDurationInternal();
    }

    @Override
    protected void seekInternal(long value) {
        // NOTE: This timeshift type we can't use as live seeking
        final ProgramModel program = getContent();
        long seekEnd = getSeekWindowEnd();
        long duration = getDuration();

        WatchingControllerImpl watchingController = getWatchingController();
        // Treated as a full file when live is past the duration or within 10 s of it; seeks then
        // never jump to live. Example: duration 3,600,000 and seek end 3,595,000 count as full.
        boolean isFullFile = (seekEnd > duration || Math.abs(seekEnd - duration) <= DISABLED_LIVE_SEEK_LIMIT);
        // Without a full file, targets within 5 s of live switch to NowProgramContent. All other
        // targets replay from value as PVR content, with the content class chosen by
        // program.getType().
        if (!isFullFile && value > seekEnd - LIVE_SEEK_LIMIT) {
            watchingController.playContent(new NowProgramContent(watchingController, mChannel, program, false), false, isPaused());
        } else if (program.getType() == ProgramModel.TYPE_PREV) {
            watchingController.playContent(new FullProgramPvrContent(watchingController, mChannel, program, null, value, false, false), false, isPaused());
        } else {
            watchingController.playContent(new SoPvrContent(watchingController, mChannel, program, null, value, false), false, isPaused());
        }
    }

    @Override
    protected long getSeekStep() {
        // This uses getDuration, so after the switch the step follows the player-reported
        // duration.
        return (long) (0.05f * getDuration());
    }

    @Override
    protected long getSeekWindowEnd() {
        if (mDefaultPlayerBehavior == null) {
            return System.currentTimeMillis() - getContent().startTime;
        } else {
            return mDefaultPlayerBehavior.getSeekWindowEnd();
        }
    }

    @Override
    protected long getSeekWindowBegin() {
        return 0;
    }
}

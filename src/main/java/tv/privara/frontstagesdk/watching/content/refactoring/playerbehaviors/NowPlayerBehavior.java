package tv.privara.frontstagesdk.watching.content.refactoring.playerbehaviors;

import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.PvrChecker;
import tv.privara.frontstagesdk.watching.PlayerController;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.PlayerBehavior;
import tv.privara.frontstagesdk.watching.content.refactoring.tvcontent.SoPvrContent;

/**
 * Player behavior, used for playing now programs;
 * supports SO if no PVR, and PVR if current program has pvr.
 */
public class NowPlayerBehavior extends PlayerBehavior<ProgramModel> {

    /** Limit of player window for general live seeking logic, in ms. */
    private static final int PLAYER_LIVE_SEEK_WINDOW_LIMIT = 10 * 1000;

    /** Limit of player window for future live seeking logic, in ms. */
    private static final int PLAYER_FUTURE_LIVE_SEEK_WINDOW_LIMIT = 30 * 1000;

    /** Channel. */
    private final ChannelModel mChannel;

    /** Stores PVR state. */
    private boolean mIsPvrEnabled;

    /** Last known position of video, returned while paused. */
    private long mLastPosition = 0;

    /**
     * Default constructor.
     *
     * @param watchingController {@code WatchingControllerImpl} object.
     * @param channel {@code ChannelModel} object.
     * @param program {@code ProgramModel} object to be processed.
     */
    public NowPlayerBehavior(WatchingControllerImpl watchingController, ChannelModel channel, ProgramModel program) {
        super(watchingController, program);
        mChannel = channel;
        if (program != null) {
            // At start the position is the offset of the current time from the program start
            mLastPosition = System.currentTimeMillis() - program.startTime;
        }

        // PVR state is computed only here, so later changes for the channel or program are not
        // picked up by this instance.
        updatePvrEnabling();
    }

    /**
     * Updates PVR enabling status.
     */
    private void updatePvrEnabling() {
        mIsPvrEnabled = PvrChecker.isPvrEnabledInRealTime(mChannel, getContent());
    }

    @Override
    protected long getPositionInternal() {
        // While paused, the last computed position is returned unchanged instead of advancing with
        // the clock.
        if (!isPaused()) {
            long streamingRegularPosition = System.currentTimeMillis() - getContent().startTime;
            if (mIsPvrEnabled || isLiveSeekingEnabled()) {
                // In case of PVR/Live seeking the position lags behind live by the player's distance to window end
                PlayerController playerController = getPlayerController();
                // Clamped at 0 so a player position past its window end never puts the reported
                // position ahead of live. Example: window end 600,000 and position 570,000 give a
                // delta of 30,000, so 20 minutes into the program the position is 1,170,000.
                long delta = Math.max(0, playerController.getPlayerWindowEnd() - playerController.getPosition());
                long value = streamingRegularPosition - delta;
                mLastPosition = value;
            } else {
                mLastPosition = streamingRegularPosition;
            }
        }
        return mLastPosition;
    }

    @Override
    protected long getDurationInternal() {
        return getContent().getDuration();
    }

    @Override
    protected void seekInternal(long value) {
        WatchingControllerImpl watchingController = getWatchingController();
        PlayerController playerController = getPlayerController();

        if (mIsPvrEnabled) {
            // If several seconds before the end - we can do LIVE seek (seeking inside player)
            final long PVR_TO_LIVE_LIMIT = 10; // in seconds
            // Targets more than 10 s before live restart playback as PVR content from that
            // position. With live at 1,200,000, that means anything below 1,190,000. Closer
            // targets use a player seek only when the current position is at least 30 s behind
            // live; otherwise no seek is issued.
            if (value < getSeekWindowEnd() - PVR_TO_LIVE_LIMIT * 1000) {
                // PVR case, play PVR content from the requested position
                watchingController.playContent(new SoPvrContent(watchingController, mChannel, getContent(), null, value, false), false, isPaused());
            } else if (isLiveSeekingEnabled() && getPositionInternal() < getSeekWindowEnd() - PLAYER_FUTURE_LIVE_SEEK_WINDOW_LIMIT) {
                // Try to do live seek, only if current timeshift position not near live
                // Limit to the live
                value = Math.min(value, getSeekWindowEnd());
                // Adapt seek value from real time to player time, and do the live seek
                playerController.messageSeekVideo(playerController.getPlayerWindowEnd() -
                        (getSeekWindowEnd() - value));
            }
        } else if (isLiveSeekingEnabled()) {
            // Maps real time to player time as player window begin plus the offset from the seek
            // window begin. Example: seek begin 900,000, player begin 50,000 and value 1,000,000
            // give a player seek to 150,000.
            playerController.messageSeekVideo(playerController.getPlayerWindowBegin() + (value - getSeekWindowBegin()));
        } else {
            Log.w(Log.CONTROLLER, "Live seeking not supported here");
            // Ends the seek request without moving playback.
            handleSeekDone();
        }
    }

    @Override
    public long getSeekStep() {
        // With PVR the step is 5% of the program duration, otherwise 5% of the player window. A
        // 60,000 ms window gives 3,000 ms.
        return (long) ((mIsPvrEnabled ? getDuration() : getWindow()) * 0.05f);
    }

    /**
     * With PVR, or without live seeking, the window starts at 0. With live seeking only, it is the
     * player window measured back from live.
     */
    @Override
    public long getSeekWindowBegin() {
        // In case of PVR the window starts at program start
        // In case of Live we have player window as window (or zero for streams without live seeking)
        return !mIsPvrEnabled && isLiveSeekingEnabled() ? getSeekWindowEnd() - getWindow() : 0;
    }

    @Override
    public long getSeekWindowEnd() {
        // The window ends at the live point: time elapsed since program start
        return System.currentTimeMillis() - getContent().startTime;
    }

    /**
     * Checks if current player window behaves as sliding live window
     *
     * @return {@code true} if live seeking is enabled.
     */
    private boolean isLiveSeekingEnabled() {
        // Requires a moving window longer than 10 s. Equal begin and end mean the stream has no
        // seekable window.
        PlayerController playerController = getPlayerController();
        // Player window is live, and has some room for moving
        return playerController.getPlayerWindowBegin() != playerController.getPlayerWindowEnd()
                && getWindow() > PLAYER_LIVE_SEEK_WINDOW_LIMIT;
    }

    /**
     * Gets player window value.
     *
     * @return Window value.
     */
    private long getWindow() {
        PlayerController playerController = getPlayerController();
        return playerController.getPlayerWindowEnd() - playerController.getPlayerWindowBegin();
    }

}

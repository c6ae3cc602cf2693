/*
 * Base for every playable content. It drives one player through preparing and playback and turns
 * raw player events into content-level callbacks. play stores the caller's callback, enters the
 * preparing state and hands off to the subclass's prepare. The subclass calls contentPrepared once
 * its source is ready, and that asks the player to play only if this content is still current.
 * Player events arrive through a single PlayerCallback instance; the first state change that finds
 * both playback and renderer started ends preparing and reports the video as prepared. While
 * preparing, position, duration and seek-window getters return the last cached values instead of
 * asking the player. A static PlaybackState is shared by all instances and updated on start,
 * pause, stop and bitrate events.
 */
package tv.privara.frontstagesdk.watching.content.refactoring;

import android.support.annotation.NonNull;

import java.util.List;

import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.model.Member;
import tv.privara.frontstagesdk.model.TrackType;
import tv.privara.frontstagesdk.player.VideoScalingMode;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.errorwrapper.DefaultErrorWrapper;
import tv.privara.frontstagesdk.watching.PlayerCallback;
import tv.privara.frontstagesdk.watching.PlayerController;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.bshelper.BsVideoContentHelper;
import tv.privara.frontstagesdk.watching.content.refactoring.bshelper.PlaybackState;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;

public abstract class AbstractVideoContent implements VideoContent {
    /** Playback state shared by all contents */
    private static final PlaybackState sPlaybackState = new PlaybackState();

    /**
     * Taken from the watching controller once, in the constructor; every player message from this
     * content goes through it.
     */
    private final PlayerController mPlayerController;
    protected PlayerBehavior<?> mPlayerBehavior;

    private final WatchingControllerImpl mWatchingController;
    private Member mOwner;
    private TrackChangeListener mTrackChangeListener;
    private CurrentContent.VideoScalingChangeListener mVideoScalingChangeListener;
    /**
     * True from play or onAppResume until a state change sees playback and renderer both started;
     * while true, the position and window getters serve cached values.
     */
    private boolean mPreparing = false;
    /**
     * Consumed once by contentPrepared and then reset, so a later replay does not pause again
     * unless play asks for it.
     */
    private boolean mSetPauseAfterPreparing = false;
    private boolean mIsBuffering = false;

    @NonNull
    private VideoContentCallback mVideoContentCallback;

    // Cache the values of position, duration, seek window while content is preparing.
    private long mLastPosition, mLastDuration, mLastWindowBegin, mLastWindowEnd;

    /**
     * The behavior answers position, duration, seek and window queries and also receives playback,
     * start and seek-done events.
     */
    public AbstractVideoContent(WatchingControllerImpl watchingController, PlayerBehavior<?> behavior) {
        mWatchingController = watchingController;
        mPlayerController = watchingController.getPlayerController();
        mPlayerBehavior = behavior;
    }

    public WatchingControllerImpl getWatchingController() {
        return mWatchingController;
    }

    public PlayerController getPlayerController() {
        return mPlayerController;
    }

    /**
     * The callback and flags are stored before prepare runs, because prepare may lead to player
     * events that read them.
     */
    public void play(@NonNull VideoContentCallback callback, boolean pauseAfterPreparing) {
        mVideoContentCallback = callback;
        mPreparing = true;
        mSetPauseAfterPreparing = pauseAfterPreparing;
        prepare();
    }

    @Override
    public PlayerCallback getCallback() {
        return mPlayerCallback;
    }

    /**
     * One instance for the content's lifetime, handed to the player through getCallback, so every
     * event is bound to this content.
     */
    private PlayerCallback mPlayerCallback = new PlayerCallback() {
        @Override
        public void onPlaybackStateChanged(String message, boolean on) {
            Log.d(Log.CONTROLLER, "onPlaybackStateChanged");

            // Check if we should change content state to prepared
            PlayerController player = mPlayerController;
            GLListener glListener = mWatchingController.getGLListener();
            // Example: an event with playback started but the renderer not yet started leaves
            // preparing on; the next event with both started clears it, so the prepared callbacks
            // fire once per preparing period.
            if (mPreparing && player.isPlaybackStarted() && player.isRendererStarted()) {
                mPreparing = false;
                // The subclass hook runs before the external callback and before the prepared
                // message is broadcast.
                onVideoPrepared();

                mVideoContentCallback.onVideoPrepared(AbstractVideoContent.this);
                glListener.propagateMessage(GLListener.MESSAGE_VIDEO_PREPARED);
            }

            // Execute an status listeners
            if (mVideoContentCallback != null) {
                mVideoContentCallback.onPlaybackStateChanged(AbstractVideoContent.this, on);
            }
            if (mPlayerBehavior != null) {
                mPlayerBehavior.handlePlaybackStateChanged();
            }

            // Broadcast on every state change, whether or not preparing ended on this event.
            glListener.propagateMessage(GLListener.MESSAGE_PLAYBACK_STATE_CHANGED);
        }

        @Override
        public void onPlaybackStopped(String message, boolean isCompleted) {
            Log.d(Log.CONTROLLER, "onPlaybackStopped, isCompleted: ", isCompleted);
            // The shared playback state is stopped on every stop; bookmarks, the completion notice
            // and completeVideo follow only when the player reports completion.
            sPlaybackState.onStop(mPlayerController);
            if (isCompleted) {
                saveBookmarks();
                mWatchingController.getCurrentContent().notifyCompleted(AbstractVideoContent.this);
                completeVideo(true);
            }
        }

        @Override
        public void onSeekCompleted(String message, long position) {
            Log.d(Log.CONTROLLER, "onSeekCompleted");
            handleSeekDone();
        }

        @Override
        public void onWarn(String message, ExceptionWithErrorCode error) {
            mVideoContentCallback.onWarn(AbstractVideoContent.this, error);
        }

        @Override
        public void onError(String message, ExceptionWithErrorCode error) {
            // The subclass sees the raw error code and extra before the error is wrapped and sent
            // to the callback.
            onHandleErrorCodes(message, error.getErrorCode(), error.getExtra());
            DefaultErrorWrapper errorWrapper = new DefaultErrorWrapper(error);
            Log.e(Log.CONTROLLER, "onError, error: ", errorWrapper.getHeader());
            mVideoContentCallback.onError(AbstractVideoContent.this, errorWrapper);
        }

        @Override
        public void onPlaybackStarted(String message) {
            Log.d(Log.CONTROLLER, "onPlaybackStarted");
            // This records the start in the shared state, tagged with this content, before the
            // behavior reacts.
            sPlaybackState.onStart(mPlayerController, message, AbstractVideoContent.this);
            mPlayerBehavior.handlePlaybackStarted();
        }

        @Override
        public void onBitrateChanged(String message, long value) {
            sPlaybackState.onBitrate(mPlayerController);
        }

        @Override
        public void onPlaybackPaused(String message) {
            Log.d(Log.CONTROLLER, "onPlaybackPaused");
            sPlaybackState.onPause(mPlayerController);
            // Every pause saves bookmarks, and so do stop, app pause and completion.
            saveBookmarks();
        }

        @Override
        public void onAudiotrackChanged(String m, String audiotrackCode) {
            Log.d(Log.CONTROLLER, "onAudiotrackChanged, code: ", audiotrackCode);
            // The listener is the one given to the latest setTrack; a change that arrives before
            // any setTrack is only logged.
            if (mTrackChangeListener != null) {
                mTrackChangeListener.onTrackChanged(TrackType.Audio, audiotrackCode);
            }
        }

        @Override
        public void onSubtitleChanged(String message, String subtitleCode) {
            Log.d(Log.CONTROLLER, "onSubtitleChanged, code: ", subtitleCode);
            if (mTrackChangeListener != null) {
                mTrackChangeListener.onTrackChanged(TrackType.Subtitles, subtitleCode);
            }
        }

        @Override
        public void onVideoScalingModeChanged(String message, VideoScalingMode videoScalingMode) {
            Log.d(Log.CONTROLLER, "onVideoScalingModeChanged, mode: ", videoScalingMode);
            if (mVideoScalingChangeListener != null) {
                mVideoScalingChangeListener.onVideoScalingChanged(videoScalingMode);
            }
        }
    };

    /**
     * Called by subclasses when their source is ready; a content that is no longer current is
     * logged and not played, and its pause flag is left unconsumed.
     */
    protected void contentPrepared() {
        // Check if content is still current
        boolean isCurrent = mWatchingController.isCurrentContent(this);
        Log.wIf(Log.CONTROLLER, !isCurrent, "Content is obselete: ", this);
        if (isCurrent) {
            mPlayerController.messagePlay(this, mSetPauseAfterPreparing);
            mSetPauseAfterPreparing = false;
        }
    }

    /** Prepare player and it's underlying content */
    protected abstract void prepare();
    /** Called on a player error with its codes */
    protected void onHandleErrorCodes(String msg, int errCode, int errExt) {}
    /** Called when the video prepared. */
    protected void onVideoPrepared() {}
    /** Completing video */
    public abstract void completeVideo(boolean oldVideoNeedStop);


    /**
     * Lets subclasses report their own failures through the same error path as player errors.
     */
    protected void notifyError(ExceptionWithErrorCode error) {
        mVideoContentCallback.onError(this, new DefaultErrorWrapper(error));
    }

    /** Returns url of the video */
    @Override
    public abstract String getVideoUrl();

    /** Returns type of the video */
    public abstract VideoType getVideoType();

    public void setOwner(Member member){
        mOwner=member;
    }

    public Member getOwner(){
        return mOwner;
    }

    /**
     * Check if provided member got access to the video content.
     * @param member video owner whose access should be checked.
     * @param checkAge whether should check for age constraints.
     * @param checkLimit whether should check for spending limit.
     * @return One of {@link MemberAccess} status codes for the given video.
     */
    public abstract MemberAccess checkMemberAccess(Member member, boolean checkAge, boolean checkLimit);

    /** Apply all last state save actions */
    public abstract void saveBookmarks();

    /**
     * Changes the given intent to clear all screens before it is started.
     */
    protected void startClearTopIntent(GLIntent intent) {
        intent.setClearAll(true);
        mWatchingController.getGLListener().startScreen(intent);
    }

    protected final void startTopLevelScreen() {
        mWatchingController.getGLListener().startTopLevelScreen();
    }

    @Override
    public boolean shouldHideView() {
        return true; // Override it to keep view visible
    }

    protected void onBufferingStarted() {}

    protected void onBufferingStopped() {}

    /**
     * Seek completion is handled by the behavior, which received the seek and its listener in
     * seek().
     */
    private void handleSeekDone() {
        mPlayerBehavior.handleSeekDone();
    }

    @Override
    public long getStartSeek() {
        return 0;
    }

    /** Returns position of the content */
    public long getPosition() {
        // Example: if position 5000 was read before onAppResume set preparing, later calls return
        // 5000 until the next prepared transition, and the player is not queried.
        if (mPreparing) {
            return mLastPosition;
        }

        mLastPosition = mPlayerBehavior.getPosition();
        return mLastPosition;
    }

    /** Returns duration of the content */
    public long getDuration() {
        if (mPreparing) {
            return mLastDuration;
        }

        mLastDuration = mPlayerBehavior.getDuration();
        return mLastDuration;
    }

    /** Stop playing operation */
    public void stop() {
        saveBookmarks();
        mPlayerController.messageStopVideo();
    }

    public void seek(long seek, CurrentContent.SeekListener listener) {
        mPlayerBehavior.seek(seek, listener);
    }

    /** Returns seek step */
    public long getSeekStep() {
        return mPlayerBehavior.getSeekStep();
    }

    public long getSeekWindowBegin() {
        if (mPreparing) {
            return mLastWindowBegin;
        }

        mLastWindowBegin = mPlayerBehavior.getSeekWindowBegin();
        return mLastWindowBegin;
    }

    public long getSeekWindowEnd() {
        if (mPreparing) {
            return mLastWindowEnd;
        }

        mLastWindowEnd = mPlayerBehavior.getSeekWindowEnd();
        return mLastWindowEnd;
    }

    public List<String> getTracks(TrackType type) {
        switch (type) {
            case Audio:
                return mPlayerController.getAudioTracks();
            case Subtitles:
                return mPlayerController.getSubtitlesTracks();
            default:
                // Only audio and subtitles are supported; any other track type throws here and in
                // setTrack and getSelectedTrack.
                throw new IllegalStateException("Unknown track type: " + type);
        }
    }

    public void setTrack(TrackType type, String code, TrackChangeListener trackChangeListener) {
        // The listener is stored before the request is sent, so the player's change event can
        // reach it.
        mTrackChangeListener = trackChangeListener;
        switch (type) {
            case Audio:
                mPlayerController.messageSetAudiotrack(code);
                return;
            case Subtitles:
                mPlayerController.messageSetSubtitleTrack(code);
                return;
            default:
                throw new IllegalStateException("Unknown track type: " + type);
        }
    }

    public String getSelectedTrack(TrackType type) {
        switch (type) {
            case Audio:
                return mPlayerController.getSelectedAudioCodeISO3();
            case Subtitles:
                String subCode = mPlayerController.getSelectedSubtitleCodeISO3();
                // No selected subtitle is reported as "no_subs_code" rather than null.
                return (subCode == null) ? "no_subs_code" : subCode;
            default:
                throw new IllegalStateException("Unknown track type: " + type);
        }
    }

    /** Returns whether ID3 subtitles are enabled */
    public boolean isID3SubtitlesEnabled() {
        return mPlayerController.isID3SubtitlesEnabled();
    }

    public void setID3Subtitle(boolean on) {
        mPlayerController.messageSubtitlesEnabled(on);
    }

    public void setVideoScalingMode(VideoScalingMode mode,
                                    CurrentContent.VideoScalingChangeListener videoListener) {
        mVideoScalingChangeListener = videoListener;
        mPlayerController.messageSetVideoScalingMode(mode);
    }

    public VideoScalingMode getVideoScalingMode() {
        return mPlayerController.getPlayerVideoScalingMode();
    }

    public void playVideo() {
        mPlayerController.messagePlayVideo();
    }

    public void pauseVideo() {
        mPlayerController.messagePauseVideo();
    }

    public boolean isStarted() {
        return mPlayerController.isPlaybackStarted();
    }

    public boolean isPlaying() {
        return mPlayerController.isPlaybackPlaying();
    }

    public abstract BsVideoContentHelper getBsVideoContentHelper();

    public void switchPlayback() {
        mPlayerController.messageSwitchPlayback();
    }

    /**
     * Resuming puts the content back into preparing, so the getters serve cached values and the
     * prepared callbacks fire again on the next state change that finds playback and renderer both
     * started.
     */
    public void onAppResume() {
        // Return to the preparing state
        mPreparing = true;
    }

    public void onAppPause() {
        // Pausing the app saves bookmarks but sends nothing to the player.
        saveBookmarks();
    }

    /**
     * Result of checkMemberAccess: allowed, or the kind of restriction that blocks the member.
     */
    public enum MemberAccess { ALLOWED, AGE, SPENDING_LIMIT }

    /**
     * Listener for video track changes (such as audiotrack or subtitle).
     */
    public interface TrackChangeListener {
        void onTrackChanged(TrackType type, String selectedTrack);
    }

    /**
     * Track content status changes such as preparing or playing etc.
     */
    public interface VideoContentCallback {
        void onVideoPrepared(AbstractVideoContent content);
        void onPlaybackStateChanged(AbstractVideoContent content, boolean isPlaying);
        void onError(AbstractVideoContent content, DefaultErrorWrapper error);
        void onWarn(AbstractVideoContent content, ExceptionWithErrorCode error);
    }
}

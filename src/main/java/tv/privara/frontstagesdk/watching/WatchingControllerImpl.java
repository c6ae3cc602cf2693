/*
 * Drives video playback for channels, programs, PVR orders, movies, series and trailers: each
 * public play method builds content through the factory and hands it to play, which either
 * re-signals the host for content already prepared or runs an availability check, then stops the
 * old content and starts the new one. A small state machine (IDLE, PREPARING, PREPARED, ERROR)
 * tracks progress: content callbacks move it forward, errors move it to ERROR and reset returns it
 * to IDLE. Key events reach the host only outside IDLE. Channel messages either start a first
 * channel after a delay when nothing is playing, or refresh the current TV content's playback URL.
 * HTTP 410/420 playback warnings lead to the same refresh, capped by a counter that is zeroed
 * whenever the state enters PREPARING or PREPARED. act must be called regularly with elapsed
 * milliseconds so that live content gets roughly one tick per second.
 */
package tv.privara.frontstagesdk.watching;

import android.os.Message;
import android.text.TextUtils;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.MessageHandler;
import tv.privara.frontstagesdk.MessageSubscriptionManager;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.cache.RecommendationTracker;
import tv.privara.frontstagesdk.cache.RecommendationsCache;
import tv.privara.frontstagesdk.members.ContentAvailabilityChecker;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.Member;
import tv.privara.frontstagesdk.model.PricingMatrix;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.PvrOrderModel;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.errorwrapper.DefaultErrorWrapper;
import tv.privara.frontstagesdk.watching.content.refactoring.AbstractVideoContent;
import tv.privara.frontstagesdk.watching.content.refactoring.ContentFactory;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContentImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.tvcontent.AbstractTvContent;
import tv.privara.frontstagesdk.watching.content.refactoring.tvcontent.LiveContent;
import tv.privara.frontstagesdk.watching.ui.ChannelLoadingView;
import tv.privara.frontstagesdk.widget.popupcontrols.popups.PinPopup;

/**
 * Common class for all watching stuff.
 * Implementation of WatchingController.
 */
public class WatchingControllerImpl implements WatchingController, MessageHandler {

    /**
     * Interval in ms between onAct ticks given to live content; act sums the dt values until this
     * is reached.
     */
    private static final int ACT_TIME = 1000;

    /**
     * Refresh cap per prepare cycle: tryRefreshPlaybackUrl increments first and proceeds while the
     * counter is at most 3, so the fourth attempt is refused.
     */
    private static final int MAX_COUNTER_REFRESH_PLAYBACK_URL = 3;
    /**
     * Delay in ms before the first-play runnable posted by handleMessage runs.
     */
    private static final int DELAY_BEFORE_FIRST_PLAY = 1000;//ms

    /**
     * Written only through changeStateTo, so that the counter reset tied to state entry is never
     * skipped.
     */
    private State mState = State.IDLE;

    private final GLListener mGLListener;
    private final PlayerController mPlayerController;
    private final WatchingHost mWatchingHost;

    private CurrentContentImpl mCurrentContentHistory;

    /**
     * Content last passed to playContent, or null before the first play and after reset;
     * isCurrentContent compares callback sources against it by identity, so callbacks from
     * replaced content are ignored.
     */
    private AbstractVideoContent mCurrentVideoContent;

    /**
     * Refresh attempts since the last reset, which happens on entering PREPARING or PREPARED and
     * on a prepared playback-state callback.
     */
    private int refreshPlaybackUrlCounter;

    private ContentFactory mContentFactory = new ContentFactory(this);
    private ContentAvailabilityChecker mContentAvailabilityChecker = new ContentAvailabilityChecker();
    /**
     * Milliseconds accumulated by act since the last live-content tick.
     */
    private long mTime;
    /**
     * Holds the host's answer to the latest PIN swipe; onRejected reads it so that a cancellation
     * caused by a handled swipe does not hide the host, and both check outcomes clear it.
     */
    private boolean mPinSwipeFlag = false;

    public enum State {IDLE, PREPARING, PREPARED, ERROR}

    /**
     * Every state except IDLE accepts keys, ERROR included.
     */
    private static boolean isKeyableState(State state) {
        switch (state) {
            case IDLE:
                return false;
            default:
                return true;
        }
    }

    public WatchingControllerImpl(GLListener glListener, PlayerController playerController, WatchingHost host) {
        mGLListener = glListener;
        mPlayerController = playerController;

        mCurrentContentHistory = new CurrentContentImpl(mGLListener);

        mWatchingHost = host;
        // Registers with the host, then subscribes to the four channel messages handled in
        // handleMessage.
        mWatchingHost.setWatchingController(this);

        MessageSubscriptionManager.getInstance().subscribe(this, GLListener.MESSAGE_CHANNEL_TOKEN_EXPIRED,
                GLListener.MESSAGE_CHANNEL_TOKEN_UPDATED, GLListener.MESSAGE_CHANNEL_LIST_CHANGED,
                GLListener.MESSAGE_CHANNEL_PARAM_CHANGED);

        // The swipe listener only records and returns the host's result; the reject callback in
        // play consumes the flag.
        mContentAvailabilityChecker.setSwipeListener(new PinPopup.SwipeListener() {
            @Override
            public boolean onSwipe(PinPopup.SwipeListener.Direction direction) {
                mPinSwipeFlag = mWatchingHost.onPinSwiped(direction);
                return mPinSwipeFlag;
            }
        });
    }

    /**
     * The sentinel -2147483648 means no channel. With skipAvailabilityCheck set, any other id
     * passes even if the cache has no such channel; the null check in
     * playLastOrAnyAvailableChannel covers that case.
     */
    private static boolean isChannelIdAvailable(long channelId, boolean skipAvailabilityCheck) {
        if (channelId == -2147483648L)
            return false;

        ChannelModel channel = ChannelsCache.getInstance().getChannel(channelId);

        return (skipAvailabilityCheck || ChannelModel.isAvailable(channel));
    }

    @Override
    public void playAnyAvailableChannel() {
        playChannel(ChannelsCache.getInstance().getFirstAvailableChannel(), false);
    }

    /**
     * autoCheck doubles as the skip-availability flag here. The current id is tried first, then
     * the last id, otherwise the sentinel; whenever the cache returns null for the chosen id, the
     * first available channel is played. Example: current channel unavailable, last one available:
     * the last one plays.
     */
    @Override
    public void playLastOrAnyAvailableChannel(boolean autoCheck) {
        long channelId = mCurrentContentHistory.getChannelId();
        final long lastChannelId = mCurrentContentHistory.getLastChannelId();

        if (!isChannelIdAvailable(channelId, autoCheck)) {
            channelId = isChannelIdAvailable(lastChannelId, autoCheck) ? lastChannelId : -2147483648L;
        }
        ChannelModel channel = ChannelsCache.getInstance().getChannel(channelId);
        if (channel != null) {
            playChannel(channel, autoCheck);
        } else {
            playAnyAvailableChannel();
        }
    }

    @Override
    public void playChannel(ChannelModel channelModel, boolean autoCheck) {
        // A null channel resets the whole controller to IDLE, while the other play methods just
        // ignore null input.
        Log.eIf(Log.CONTROLLER, channelModel == null, "Null channel for playing");
        if (channelModel != null) {
            AbstractVideoContent content = mContentFactory.playChannel(channelModel);
            play(content, autoCheck);
        } else {
            reset();
        }
    }

    @Override
    public void playProgram(ProgramModel programModel, boolean autoCheck) {
        Log.eIf(Log.CONTROLLER, programModel == null, "Null program for playing");
        if (programModel != null) {
            AbstractVideoContent content = mContentFactory.playProgram(programModel);
            play(content, autoCheck);
        }
    }

    @Override
    public void playPVROrder(PvrOrderModel pvrOrderModel, boolean autoCheck) {
        Log.eIf(Log.CONTROLLER, pvrOrderModel == null, "Null order for playing");
        if (pvrOrderModel != null) {
            AbstractVideoContent content = mContentFactory.playPvrOrder(pvrOrderModel);
            play(content, autoCheck);
        }
    }

    @Override
    public void playMovie(VODItemModel vodItemModel, PricingMatrix matrix, boolean autoCheck) {
        Log.eIf(Log.CONTROLLER, vodItemModel == null, "Null vod for playing");
        if (vodItemModel != null) {
            // Tracking happens before the availability check, so a watch is recorded even if
            // access is later rejected.
            trackRecommendedVod(vodItemModel);
            AbstractVideoContent content = mContentFactory.playMovie(vodItemModel, matrix);
            play(content, autoCheck);
        }
    }

    @Override
    public void playSeries(VODItemModel vodItemModel, Series series, boolean autoCheck) {
        Log.eIf(Log.CONTROLLER, vodItemModel == null, "Null vod for playing");
        Log.eIf(Log.CONTROLLER, series == null, "Null series for playing");
        if (vodItemModel != null && series != null) {
            trackRecommendedVod(vodItemModel);
            AbstractVideoContent content = mContentFactory.playSeries(vodItemModel, series);
            play(content, autoCheck);
        }
    }

    @Override
    public void playTrailer(VODItemModel vodItemModel, boolean autoCheck) {
        Log.eIf(Log.CONTROLLER, vodItemModel == null, "Null vod for playing");
        if (vodItemModel != null) {
            AbstractVideoContent content = mContentFactory.playTrailer(vodItemModel);
            play(content, autoCheck);
        }
    }

    /**
     * Checks the availability of the content for the current member and starts its playback when access is granted.
     */
    private void play(final AbstractVideoContent abstractVideoContent, final boolean autoCheck) {
        Log.iIf(Log.GL, !mGLListener.isReadyToPlay(), "App doesn't ready for play content");
        if (abstractVideoContent != null && mGLListener.isReadyToPlay()) {
            // Content that is equal and already prepared is not restarted and is not checked
            // again; the host only gets startPreparing and onPrepared again so its UI matches.
            if (abstractVideoContent.equals(mCurrentVideoContent) && getState() == State.PREPARED) { // we are trying to play the same content
                mWatchingHost.startPreparing(mCurrentVideoContent, autoCheck);
                mWatchingHost.onPrepared();
            } else {
                mContentAvailabilityChecker.checkContent(abstractVideoContent, new ContentAvailabilityChecker.DefaultCheckResultCallback() {
                    @Override
                    public void onGranted(Member member) {
                        mPinSwipeFlag = false;
                        abstractVideoContent.setOwner(member);
                        // The previous content is stopped only after access is granted, so a
                        // rejected or cancelled check leaves current playback untouched.
                        stopPlaying();
                        playContent(abstractVideoContent, autoCheck, false);
                    }

                    @Override
                    public void onRejected(Member member, ContentAvailabilityChecker.RejectReason reason) {
                        super.onRejected(member, reason);
                        // Only a cancelled check that no handled swipe explains hides the host.
                        if (!mPinSwipeFlag && reason == ContentAvailabilityChecker.RejectReason.CANCELLED) {
                            mWatchingHost.onHide(false);
                        }
                        mPinSwipeFlag = false;
                    }
                });
            }
        }
    }

    public void playContent(final AbstractVideoContent abstractVideoContent, final boolean autoCheck, boolean isStartedFrom2d) {
        Log.d(Log.GL, mCurrentVideoContent);
        // The state is set before the content is stored; entering PREPARING zeroes the refresh
        // counter for the new content.
        changeStateTo(State.PREPARING);
        mCurrentVideoContent = abstractVideoContent;
        mWatchingHost.startPreparing(mCurrentVideoContent, autoCheck);
        // Each callback below acts on this controller's shared state, whichever content sent it;
        // only the playback-state and warning handlers filter by isCurrentContent.
        mCurrentVideoContent.play(new AbstractVideoContent.VideoContentCallback() {
            @Override
            public void onVideoPrepared(AbstractVideoContent content) {
                WatchingControllerImpl.this.changeStateTo(State.PREPARED);
                mWatchingHost.onPrepared();
            }

            @Override
            public void onPlaybackStateChanged(AbstractVideoContent content, boolean prepared) {
                handlePlayabckStateChanged(content, prepared);
            }

            @Override
            public void onWarn(AbstractVideoContent content, ExceptionWithErrorCode error) {
                handlePlayabckWarning(content, error);
            }

            @Override
            public void onError(AbstractVideoContent content, DefaultErrorWrapper errorWrapper) {
                Log.trace(Log.GL, "VIDEO_FAILED");
                // On error the history and host loading stop first, then ERROR is set and history
                // is cleared with false, unlike reset, which passes true.
                stopPlaying();
                changeStateTo(State.ERROR);
                mCurrentContentHistory.resetAll(false);
                mWatchingHost.onError(errorWrapper);
            }
        }, isStartedFrom2d);
    }

    private void stopPlaying() {
        mCurrentContentHistory.stop();
        mWatchingHost.stopLoading();
    }

    /**
     * Example: with dt of 16 ms, the 63rd call brings mTime to 1008, which zeroes it and ticks
     * live content; the extra 8 ms are dropped.
     */
    public void act(long dt) {
        mTime += dt;
        if (mTime >= ACT_TIME) {
            mTime = 0;
            // Only live content is ticked; other content kinds ignore act.
            if (mCurrentVideoContent != null && mCurrentVideoContent instanceof LiveContent) {
                LiveContent liveContent = (LiveContent) mCurrentVideoContent;
                liveContent.onAct();
            }
        }
    }

    /**
     * Repeating the current state does nothing, so a second PREPARING keeps the counter.
     */
    private void changeStateTo(State state) {
        if (mState != state) {
            mState = state;
            Log.trace(Log.GL, "New state:", state);
            switch (state) {
                case PREPARING:
                case PREPARED:
                    refreshPlaybackUrlCounter = 0;
                    Log.trace(Log.GL, "Counter of refresh playback url: 0");
                    break;
            }
        }
    }

    public State getState() {
        return mState;
    }

    @Override
    public CurrentContentImpl getCurrentContent() {
        return mCurrentContentHistory;
    }

    public PlayerController getPlayerController() {
        return mPlayerController;
    }

    public GLListener getGLListener() {
        return mGLListener;
    }

    /**
     * Only prepared content resumes: the state drops back to PREPARING and the host is told it is
     * preparing before the content's own resume handling runs.
     */
    public void onResume() {
        if (getState() == State.PREPARED) {
            changeStateTo(State.PREPARING);
            mWatchingHost.startPreparing(mCurrentVideoContent, false);
            mCurrentVideoContent.onAppResume();
        }
    }

    /**
     * Pauses the current content and dismisses a pending availability check.
     */
    public void onPause() {
        // Pausing also dismisses a pending availability check, so its callbacks need not arrive
        // after resume.
        if (mCurrentVideoContent != null) {
            mCurrentVideoContent.onAppPause();
        }
        dismissAvailabilityChecking();
    }

    public void onLogout() {
        reset();
    }

    /**
     * Order matters: playback stops and history clears before IDLE is set, and the content is
     * nulled last. Afterwards keys are ignored and channel messages take the first-play path.
     */
    private void reset() {
        stopPlaying();
        mCurrentContentHistory.resetAll(true);
        changeStateTo(State.IDLE);
        mWatchingHost.onIdle();
        mCurrentVideoContent = null;
    }

    private void handlePlayabckStateChanged(AbstractVideoContent content, boolean prepared) {
        Log.traceIf(Log.GL, prepared, "playback state prepared");
        // Reports from stale content, or reports outside PREPARING and PREPARED, are only logged.
        if (isPlaybackState() && content != null && isCurrentContent(content)) {
            if (prepared) {
                refreshPlaybackUrlCounter = 0;
                Log.trace(Log.GL, "Counter of refresh playback url: 0");
            }
        } else {
            Log.w(Log.GL);
        }
    }

    private void handlePlayabckWarning(AbstractVideoContent content, ExceptionWithErrorCode error) {
        Log.w(Log.GL, error);
        if (isPlaybackState() && content != null && isCurrentContent(content)) {
            maybeHandleChannelsPlayabckWarning(error);
        } else {
            Log.w(Log.GL);
        }
    }

    /**
     * Only HTTP 410 and 420 are handled, and only for TV content with an available channel whose
     * expired token is positive. Other content kinds throw ClassCastException at the cast, which
     * is caught and ends handling. If the player's URL differs from the channel playlist, the URL
     * is refreshed; otherwise a channel list update is requested.
     */
    private void maybeHandleChannelsPlayabckWarning(ExceptionWithErrorCode error) {
        Log.eIf(Log.GL, !error.isPlaybackError());
        if (error.getHttpStatusCode() == 410 || error.getHttpStatusCode() == 420) {
            ChannelModel channelModel;
            try {// we need to catch ClassCastException
                channelModel = ((AbstractTvContent) mCurrentVideoContent).getChannel();
                if (channelModel == null) {// we can't try to restart
                    Log.w(Log.GL);
                    return;
                }
            } catch (Throwable ex) {
                Log.e(Log.GL, ex);
                return;
            }

            if (!ChannelModel.isAvailable(channelModel)) {// it means that current channel isn't available
                Log.w(Log.GL);
                return;
            }

            Long expiredToken = channelModel.getExpiredToken();
            if (expiredToken != null && expiredToken > 0l) {
                if (!TextUtils.equals(mPlayerController.getUrl(), channelModel.playlist)) {
                    Log.trace(Log.GL, "Try to restart", channelModel);
                    tryRefreshPlaybackUrl(channelModel.playlist);
                } else {
                    tryUpdateChannelList();
                }
            } else {
                Log.w(Log.GL);
            }
        } else {
            Log.w(Log.GL, "Unsupported http response:", error.getHttpStatusCode());
        }
    }

    /**
     * Increments before comparing: starting from 0, the first three calls refresh and return true,
     * and the fourth logs and returns false.
     */
    private boolean tryRefreshPlaybackUrl(String playbackUrl) {
        Log.sv(Log.GL, playbackUrl);
        refreshPlaybackUrlCounter++;
        Log.trace(Log.GL, "Counter of refresh playback url:", refreshPlaybackUrlCounter);
        if (refreshPlaybackUrlCounter <= MAX_COUNTER_REFRESH_PLAYBACK_URL) {
            mPlayerController.refreshPlaybackUrl(playbackUrl);
            return true;
        }

        Log.e(Log.GL, "Number of attempts to refresh playback url was exceeded");
        return false;
    }

    /**
     * Leaves the counter unchanged, so repeated updates are refused only after URL refreshes have
     * pushed it above 3.
     */
    private boolean tryUpdateChannelList() {
        Log.trace(Log.GL, "Counter of refresh playback url:", refreshPlaybackUrlCounter);
        if (refreshPlaybackUrlCounter <= MAX_COUNTER_REFRESH_PLAYBACK_URL) {
            ChannelsCache.getInstance().update();
            return true;
        }

        Log.e(Log.GL, "Number of attempts to refresh playback url was exceeded");
        return false;
    }

    public boolean isPlaybackState() {
        return mState == State.PREPARING || mState == State.PREPARED;
    }

    /**
     * Identity, not equals as in play, so an equal but newly built content object does not count
     * as current.
     */
    public boolean isCurrentContent(AbstractVideoContent videoContent) {
        return videoContent == mCurrentVideoContent;
    }

    public boolean keyDown(int keyCode, int meta) {
        return isKeyableState(getState()) && mWatchingHost.keyDown(keyCode, meta);
    }

    public boolean keyUp(int keyCode) {
        return isKeyableState(getState()) && mWatchingHost.keyUp(keyCode);
    }

    private void dismissAvailabilityChecking() {
        mContentAvailabilityChecker.dismiss();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Token messages are only logged; they cause no playback change.
            case GLListener.MESSAGE_CHANNEL_TOKEN_EXPIRED:
                Log.d(Log.GL, "MESSAGE_CHANNEL_TOKEN_EXPIRED");
                break;

            case GLListener.MESSAGE_CHANNEL_TOKEN_UPDATED:
                Log.d(Log.GL, "MESSAGE_CHANNEL_TOKEN_UPDATED");
                break;

            case GLListener.MESSAGE_CHANNEL_PARAM_CHANGED:
            case GLListener.MESSAGE_CHANNEL_LIST_CHANGED:
                Log.trace(Log.GL, "MESSAGE_CHANNEL_PARAM_CHANGED");
                // Nothing is playing: the last channel id is read now, and the choice runs later
                // on the Gdx thread.
                if (mState == State.IDLE || mCurrentVideoContent == null) {
                    // nothing is playing yet: start the last or the first available channel after a delay
                    final long id = mCurrentContentHistory.getLastChannelId();
                    GdxHelper.runOnGdxThread(new Runnable() {
                        @Override
                        public void run() {
                            // Not ready (first-start tutorial on screen): onHelpFinished plays.
                            if (!mGLListener.isReadyToPlay())
                                return;
                            // In trial mode the splash screen is hidden 275 ms later, whichever
                            // branch follows.
                            if (TheApplication.isTrialMode()) {
                                GdxHelper.runOnGdxThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mGLListener.hideSplashScreen();
                                    }
                                }, 275l);
                            }
                            ChannelModel channelModel = ChannelsCache.getInstance().getChannel(id);
                            // An available last channel is brought to front and played. With no
                            // available channel at all, trial mode opens the top-level screen 275
                            // ms later and nothing plays. Otherwise the first available channel
                            // plays.
                            if (ChannelModel.isAvailable(channelModel)) {// channel exists and fit to our parameters
                                mGLListener.bringToFront(GLListener.LayerType.WATCHING, false);
                                playChannel(channelModel, false);
                            } else if (ChannelsCache.getInstance().getFirstAvailableChannel() == null) {// we don't have available channel
                                if (TheApplication.isTrialMode()) {
                                    GdxHelper.runOnGdxThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mGLListener.startTopLevelScreen();
                                        }
                                    }, 275l);
                                }
                            } else {
                                mGLListener.bringToFront(GLListener.LayerType.WATCHING, false);
                                playAnyAvailableChannel();
                            }
                        }
                    }, DELAY_BEFORE_FIRST_PLAY);

                    break;
                }

                // Content is already set: only TV content reacts. A still-available channel whose
                // playlist differs from the player's URL is refreshed, using the capped counter. A
                // missing or unavailable channel is replaced by the first available one, and the
                // host gets a loading visitor.
                if (mCurrentVideoContent instanceof AbstractTvContent) {
                    ChannelModel channelModel = ((AbstractTvContent) mCurrentVideoContent).getChannel();
                    if (channelModel != null && ChannelModel.isAvailable(channelModel)) {
                        if (!TextUtils.equals(mPlayerController.getUrl(), channelModel.playlist)) {
                            Log.trace(Log.GL, "Try to restart", channelModel);
                            tryRefreshPlaybackUrl(channelModel.playlist);
                        }
                    } else {
                        playAnyAvailableChannel();
                        mWatchingHost.applyVisitor(new ChannelLoadingView.ChannelLoadingVisitor());
                    }
                }
                break;
        }
    }

    /**
     * Only recommended items are reported, by id.
     */
    private void trackRecommendedVod(VODShortItemModel item) {
        RecommendationTracker tracker = RecommendationsCache.getInstance().getTracker();
        if (tracker.isRecommended(item))
            tracker.trackContentWatched(item.id);
    }

}

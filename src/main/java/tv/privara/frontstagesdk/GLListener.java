/*
 * Runs the libGDX side of a TV client: create() builds one stage whose actors are added in draw
 * order (watching host, the page stack, the MPG button, popup hosts, notification bar), then picks
 * a startup path of trial request, relogin behind a splash, or the auth screen. render() clears
 * the frame each tick, skips portrait surfaces, advances the stage and the watching controller and
 * draws them. Most navigation methods demand the GL thread recorded in create() and then post
 * their real work with Gdx.app.postRunnable, so it runs on a later frame in posting order. The
 * activity must call all four package setters before create(), and an Android intent can wait in
 * mAndroidIntent until the splash popup is gone.
 */
package tv.privara.frontstagesdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import tv.privara.frontstagesdk.authorization.screens.MainLoginScreen;
import tv.privara.frontstagesdk.cache.Cache;
import tv.privara.frontstagesdk.cache.RecommendationsCache;
import tv.privara.frontstagesdk.cache.TextureCache;
import tv.privara.frontstagesdk.cache.hub.HubBuilder;
import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.controller.auth.AuthManager;
import tv.privara.frontstagesdk.controller.notify.NotificationController;
import tv.privara.frontstagesdk.controller.notify.NotificationEvent;
import tv.privara.frontstagesdk.factories.CustomerAbstractFactory;
import tv.privara.frontstagesdk.factories.GLBaseScreenConfiguratorFactory;
import tv.privara.frontstagesdk.factories.GLBaseScreenFactory;
import tv.privara.frontstagesdk.factories.SplashScreenFactory;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.mpg.MPGScreen;
import tv.privara.frontstagesdk.mpg.MpgButton;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.search.SearchScreen;
import tv.privara.frontstagesdk.social.SocialNetworkManager;
import tv.privara.frontstagesdk.util.BitmapFonts;
import tv.privara.frontstagesdk.util.DevInfoHelper;
import tv.privara.frontstagesdk.util.DeviceBrandHelper;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.GdxRequestResultReceiver;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.watching.ChannelTokensHandler;
import tv.privara.frontstagesdk.watching.PlayerController;
import tv.privara.frontstagesdk.watching.WatchingController;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.WatchingHost;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;
import tv.privara.frontstagesdk.widget.Spinner;
import tv.privara.frontstagesdk.widget.input.InputManager;
import tv.privara.frontstagesdk.widget.input.paste.GLClipboardManager;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;
import tv.privara.frontstagesdk.widget.notify.NotificationBar;
import tv.privara.frontstagesdk.widget.popupcontrols.PopupControlsHost;
import tv.privara.frontstagesdk.widget.popupcontrols.PopupControlsManager;
import tv.privara.frontstagesdk.widget.popupcontrols.popups.SplashPopup;

/**
 * Besides being the application listener, the instance filters keys for its KeyController,
 * receives language changes, and gets request results through the requestResultReceiver wrapper
 * below.
 */
public class GLListener implements ApplicationListener, KeyController.KeyListener, LanguageManager.LanguageListener, RequestResultReceiver {

    private static final String THREAD_NAME = "GdxThread";

    public static final int UNDEFINED = Integer.MIN_VALUE;

    /**
     * These codes become Message.what values passed to MessageSubscriptionManager by obtainGdxMsg
     * and propagateMessage; within this class only MESSAGE_LANGUAGE_CHANGED is sent, from
     * onLanguageChanged.
     */
    public static final int MESSAGE_VIDEO_PREPARED = 1;
    public static final int MESSAGE_VIDEO_COMPLETED = 2;
    public static final int MESSAGE_PLAYBACK_STATE_CHANGED = 3;
    public static final int MESSAGE_CONTENT_CHANGED = 4;
    public static final int MESSAGE_PVR_ORDERS_CHANGED = 7;
    public static final int MESSAGE_NETWORK_CONNECTIVITY_CHANGED = 11;
    public static final int MESSAGE_LANGUAGE_CHANGED = 14;
    public static final int MESSAGE_STB_STATE_CHANGED = 15;
    public static final int MESSAGE_CHANNEL_LIST_CHANGED = 16;
    public static final int MESSAGE_CHANNEL_PARAM_CHANGED = 17;
    public static final int MESSAGE_CHANNEL_TOKEN_EXPIRED = 18;
    public static final int MESSAGE_CHANNEL_TOKEN_UPDATED = 19;

    /**
     * Chosen in bringToFront: MENU and SCREENS hide the watching host, while WATCHING shows it
     * again and hides the menu.
     */
    public enum LayerType {
        WATCHING, SCREENS, MENU
    }

    /**
     * Tutorial states, persisted through SharedPrefs: first launch stores SHOULD_SHOW,
     * showTutorial stores SHOWN before opening the tutorial, and onHelpFinished(true) sets only
     * the in-memory field to SHOWN.
     */
    public static final int TUTORIAL_SHOULDNT_SHOW = 0, TUTORIAL_SHOULD_SHOW = 1, TUTORIAL_SHOWN = 2;
    /**
     * In-memory copy read in create and overridden on first launch; showTutorial changes only the
     * stored value, so this field leaves SHOULD_SHOW only through onHelpFinished(true), which
     * gates isReadyToPlay.
     */
    private int mShowStartTutorialState = TUTORIAL_SHOULDNT_SHOW;
    /**
     * Forwards request callbacks to this instance; finish() destroys it before leaving the app.
     */
    private final GdxRequestResultReceiver requestResultReceiver = new GdxRequestResultReceiver(this);

    /**
     * Created lazily by showSplashScreen and set back to null on dismiss, so each show after a
     * hide builds a fresh popup.
     */
    private SplashPopup mSplashPopup;

    private SplashScreenFactory mSplashScreenFactory;
    private SocialNetworkManager mSocialNetworkManager;
    private WatchingHost mWatchingHost;

    /**
     * Stays null until the first bringToFront call.
     */
    private LayerType mCurrentLayer;
    private WatchingControllerImpl mWatchingController;
    private DevInfoHelper mDevHelper;
    private PermissionManager mPermissionManager;

    private MyStage mStage;
    public GLStackPages mStackPages;
    private NotificationBar mNotificationBar;
    /**
     * Captured in create(); until then checkGLThread throws on every thread, because the current
     * thread is never null.
     */
    private Thread mThread;
    /**
     * Tag of the pending trial startup request; onRequestFinished matches results against it and
     * clears it.
     */
    private String trialStartupRequestId;

    /**
     * Pending Android intent, kept until processAndroidIntent runs while no splash is showing.
     */
    private Intent mAndroidIntent;
    /**
     * Both fields are volatile because the activity sets them on its own thread and the GL thread
     * reads them later.
     */
    private volatile SnowflakeActivity mContext;
    private volatile PlayerController mRawPlayerController;

    public PermissionManager getPermissionManager() { return mPermissionManager; }

    public GLListener() { initSelf(); }

    /**
     * Fills a pooled Message in one step, so callers can pass it straight to
     * propagateMessage(Message).
     */
    public static Message obtainGdxMsg(int message, Bundle data, Object obj, int arg1, int arg2) {
        Message msg = Message.obtain();
        msg.setData(data);
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
		msg.what = message;
		return msg;
	}

    /**
     * Static, so setCustomerAbstractFactory replaces the factories for every user of the getters;
     * a getter called before that replacement lazily creates the default factory.
     */
    private static GLBaseScreenFactory sScreenFactory;
    private static GLBaseScreenConfiguratorFactory sScreenConfiguratorFactory;

    public static GLBaseScreenFactory getScreenFactory() {
        if (sScreenFactory == null)
            sScreenFactory = new GLBaseScreenFactory();
        return sScreenFactory;
    }

    public static GLBaseScreenConfiguratorFactory getScreenConfiguratorFactory() {
        if (sScreenConfiguratorFactory == null)
            sScreenConfiguratorFactory = new GLBaseScreenConfiguratorFactory();
        return sScreenConfiguratorFactory;
    }

    private void initSelf() {
        // The page stack is created in the constructor, before create(), so the null checks on
        // mStackPages elsewhere do not depend on create() having run.
        mStackPages = new GLStackPages(this);
    }

    /**
     * Truncates the stage's float size; mStage only exists after create().
     */
    public int getWidth() { return (int) mStage.width(); }
    public int getHeight() { return (int) mStage.height(); }

    void setContext(@NonNull SnowflakeActivity context) { mContext = context; }
    void setRawPlayerController(@NonNull PlayerController playerController) { mRawPlayerController = playerController; }
    void setSocialNetworkManager(@NonNull SocialNetworkManager socialNetworkManager) { mSocialNetworkManager = socialNetworkManager; }
    void setPermissionManager(@NonNull PermissionManager permissionManager) { mPermissionManager = permissionManager; }

    public SocialNetworkManager getSocialNetworkManager() { return mSocialNetworkManager; }

    /**
     * Guards create(): setContext, setRawPlayerController, setSocialNetworkManager and
     * setPermissionManager must all have been called first.
     */
    private void checkSetup() {
        if (mContext == null || mRawPlayerController == null || mSocialNetworkManager == null || mPermissionManager == null)
            throw new IllegalStateException("GLListener wasn't configure properly");
    }

    @Override
    public void create() {
        checkSetup();

        // Records the render thread so checkGLThread and MessageSubscriptionManager can tell
        // GL-thread calls apart from other threads.
        mThread = Thread.currentThread();
        mThread.setPriority(Thread.NORM_PRIORITY);
        mThread.setName(THREAD_NAME);
        MessageSubscriptionManager.getInstance().setGlThread(mThread);

        BitmapFonts.getInstance().load(mContext.getResources());
        Texture.createGLHandle();
        // The stage starts at the current surface size; resize later updates it only for landscape
        // sizes.
        mStage = new MyStage(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);

        // Input goes to the stage, which passes keys to the KeyController set below; its filter is
        // this instance, so the onBefore and onAfter key hooks at the end of the class run around
        // the stage's own handling.
        Gdx.input.setInputProcessor(mStage);
        InputManager.init(mContext.getAndroidEditTextHelper());
        GLClipboardManager.init(mContext.getClipboardManager());

        LanguageManager.getInstance().setLanguageListener(this);

        // Clicks on the MPG button open the MPG screen only while the button is visible.
        MpgButton.getInstance().setActorClickListener(new Actor.ActorClickListener() {
            @Override
            public void onActorClicked(Actor actor) {
                if (MpgButton.getInstance().visible)
                    startScreen(MPGScreen.createIntent());
            }
        });

        // Actors added to a scene2d stage are drawn in the order they were added, so the watching
        // host stays beneath the pages, the MPG button, the popups and the notification bar.
        mWatchingHost = new WatchingHost(this);
        mWatchingHost.setVisibility(3);

        mWatchingController = new WatchingControllerImpl(this, mRawPlayerController, mWatchingHost);
        mStage.addActor(mWatchingHost);
        mStage.addActor(mStackPages);
        mStage.addActor(MpgButton.getInstance());

        PopupMessagesController.getInstance().setGlListener(this);
        mStage.addActor(PopupMessagesController.getInstance().getPopupMessagesViewHost());
        mStage.addActor(new PopupControlsHost(null));

        mNotificationBar = new NotificationBar(this);
        mStage.addActor(mNotificationBar);

        final KeyController keyController = new KeyController(this, mStackPages);
        keyController.setFilter(this);
        mStage.setKeyController(keyController);

        // firstAppLaunch is read before the stored tutorial state so that a first launch can
        // override that state further down.
        final boolean firstAppLaunch = SharedPrefs.isFirstLaunchApp(true);
        mShowStartTutorialState = SharedPrefs.getTutorilState(TUTORIAL_SHOULDNT_SHOW);
        // Trial mode and a remembered user both show the splash until startTopLevelScreen hides
        // it; any earlier trial request is cancelled by its id before a new one is sent, and with
        // no user the auth screen opens directly without a splash.
        if (TheApplication.isTrialMode()) {
            showSplashScreen();
            RequestManager.cancelRequestsByIds(trialStartupRequestId);
            trialStartupRequestId = RequestManager.getTrialStartupCommand(requestResultReceiver, getContext());
        } else if (TheApplication.getAuthManager().getUser() != null) {
            showSplashScreen();
            TheApplication.getAuthManager().relogin(getPermissionManager());
        } else {
            startScreen(getScreenFactory().createAuthIntent(null));
        }

        // This runs after the stored state was read at startup, so a first launch always ends up
        // in SHOULD_SHOW whatever was saved before.
        if (firstAppLaunch) {
            mShowStartTutorialState = TUTORIAL_SHOULD_SHOW;
            SharedPrefs.setTutorilState(TUTORIAL_SHOULD_SHOW);
        }

        // A portrait surface hides the page stack; resize makes it visible again once it reports a
        // landscape size.
        if (mStage.width() < mStage.height()) {
            Log.w(Log.GL);
            mStackPages.visible = false;
        }

        // The dev overlay takes one of three setups: debug mode, the 2015 Sony Bravia Android TV
        // check with a fully transparent color, or the default with the first flag off.
        if (TheApplication.getPolicies().isDebugMode())
            mDevHelper = new DevInfoHelper(true, true, Color.WHITE);
        else if (DeviceBrandHelper.isSonyBravia2015AndroidTv())
            mDevHelper = new DevInfoHelper(true, true, new Color(1.f, 1.f, 1.f, 0.f));
        else
            mDevHelper = new DevInfoHelper(false, true, Color.WHITE);

        AnalyticsManager.appLaunchEvent(firstAppLaunch);

        // Needs mNotificationBar, which is created earlier in this method.
        updateNotificationsSettings();

        mNotificationBar.onCreate();
    }

    @Override
    public void onRequestFinished(BaseRequest<?> request, String requestTag, Object data, long executionTime, int requestsCount) {
        Log.trace(Log.GL, request);
        if (TextUtils.equals(requestTag, trialStartupRequestId)) {
            trialStartupRequestId = null;
            Cache.getInstance().update();
            Cache.getInstance().updateCaches();
        }
    }

    @Override
    public void onRequestError(BaseRequest<?> request, String requestTag, ExceptionWithErrorCode e, long executionTime, int requestsCount) {
        Log.trace(Log.GL, request, e);
    }

    public WatchingController getWatchingController() { return mWatchingController; }

    public CurrentContent getCurrentContent() {
        return mWatchingController.getCurrentContent();
    }

    /**
     * Re-reads both settings from SharedPrefs, so it must be called again after they change to
     * take effect.
     */
    public void updateNotificationsSettings() {
        mNotificationBar.setNotificationVisibleTimeout(SharedPrefs.getNotificationVisibilityTimeout());
        NotificationController.getInstance().setAllowedUINotificationsMask(SharedPrefs.getAllowedNotificationsMask());
    }

    /**
     * Records the layer before switching, then refreshes the system UI, because isUiVisible
     * depends on the state of the page stack and the watching host that the switch just changed.
     * Returning to WATCHING also refreshes the recommendations cache before the host is shown.
     */
    public void bringToFront(LayerType layer, boolean alert) {
        mCurrentLayer = layer;
        switch (layer) {
            case MENU: // Switch to menu
                mWatchingHost.onHide(true);
                mStackPages.showMenu(alert);
                break;
            case WATCHING: // Switch back to watching
                RecommendationsCache.getInstance().update();
                mWatchingHost.onShow();
                mStackPages.hideMenu(alert);
                break;
            case SCREENS: // Switch to screens
                mWatchingHost.onHide(true);
                mStackPages.show();
                break;
            default:
                break;
        }
        updateSystemUiVisibility();
    }

    public LayerType getCurrentLayer() { return mCurrentLayer; }

    /**
     * Throws instead of only logging, so a call from the wrong thread fails at once rather than
     * touching scene2d state.
     */
    public void checkGLThread() {
        if (Thread.currentThread() != mThread) {
            Log.e(Log.GL, "Should be called only from GL thread!");
            throw new RuntimeException("Should be called only from GL thread!");
        }
    }

    /**
     * With startTopLevel set, startTopLevelScreen posts a runnable that closes all screens again
     * on the next frame before opening the top-level screen.
     */
    private void clearStackPages(boolean startTopLevel) {
        Log.sv(Log.GL);

        if (mStackPages != null) {
            mStackPages.closeAllScreens();
            if (startTopLevel)
                startTopLevelScreen();
        }
    }

    /**
     * Portrait sizes are ignored, so the viewport and the pages keep their last landscape size
     * until a landscape resize arrives.
     */
    @Override
    public void resize(int width, int height) {
        Log.sv(Log.GL, width, height);
        Log.wIf(Log.GL, width < height);

        // Check orientation
        if (width >= height) {
            mStage.setViewport(width, height, false);
            mStackPages.resize(width, height);
            // Make page hierarchy visible, it is hidden while in portrait mode
            mStackPages.visible = true;
        }
    }

    @Override
    public void render() {
        // The clear and blend state are set before the orientation check, so a portrait frame is
        // only cleared to transparent and nothing is drawn.
        GL20 gl = Gdx.gl20;
        gl.glClearColor(0, 0, 0, 0); // set transparent color
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        gl.glEnable(GL20.GL_TEXTURE_2D);
        gl.glEnable(GL20.GL_BLEND);
        gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // Check orientation
        if (Gdx.graphics.getWidth() < Gdx.graphics.getHeight())
            return;

        // delta is in seconds; the watching controller gets whole milliseconds, so a delta of
        // 0.0167 becomes 16.
        float delta = Gdx.graphics.getDeltaTime();
        Spinner.calcSpinnerIndex(delta);
        mStage.act(delta);
        mWatchingController.act((long)(delta * 1000.f));
        mStage.draw();
        mDevHelper.draw(mStage.getSpriteBatch(), 1.f, mRawPlayerController);
        // glFinish blocks until every GL command of this frame has completed, and only then is the
        // MPG button state updated.
        gl.glFinish();
        handleMpgStatus();
    }

    /**
     * Any visible screen on top hides the MPG button; with no visible screen, the button's
     * checkEvents decides.
     */
    private void handleMpgStatus() {
        AbstractScreen currentScreen = getCurrentScreen();
        if (currentScreen != null && currentScreen.isVisible())
            MpgButton.getInstance().setVisibility(false);
        else
            MpgButton.getInstance().checkEvents();
    }

    /**
     * Delivery happens on the Gdx thread after the delay; the long delay is narrowed to int, so
     * values above Integer.MAX_VALUE wrap.
     */
    public void propagateMessage(final Message msg, long delay) {
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                MessageSubscriptionManager.getInstance().notify(msg);
            }
        }, (int) delay);
    }

    public void propagateMessage(Message msg) { propagateMessage(msg, 0L); }

    public void propagateMessage(final int what) { propagateMessage(what, 0); }

    /**
     * Sends just a code instead of a Message, so subscribers get no data, obj or args.
     */
    public void propagateMessage(final int what, int delay) {
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                MessageSubscriptionManager.getInstance().notify(what);
            }
        }, delay);
    }

    /**
     * The texture cache is emptied here and again at the start of resume, before the notification
     * bar and watching controller resume.
     */
    @Override
    public void pause() {
        Log.sv(Log.GL);
        mNotificationBar.onPause();
        mWatchingController.onPause();
        TextureCache.getInstance().dispose();
    }

    @Override
    public void resume() {
        Log.sv(Log.GL);
        TextureCache.getInstance().dispose();
        mNotificationBar.onResume();
        ChannelTokensHandler.getInstance().onAppResumed();
        mWatchingController.onResume();
        updateSystemUiVisibility();
    }

    /**
     * Back is offered first to the popup controls, then to the current page when the stack is not
     * hidden. A page that declines back is closed, and either way the press counts as handled.
     * Returns false only when neither path applies, which lets onAfterKeyUp report the key as
     * unconsumed.
     */
    public boolean onBackPressed() {
        Log.d(Log.GL);
        checkGLThread();

        PopupControlsHost popupControlsHost = PopupControlsManager.getInstance().getHost();
        if (popupControlsHost != null && popupControlsHost.onBackPressed())
            return true;

        if (mStackPages != null && !mStackPages.isHidden()) {
            AbstractScreen currentPage = mStackPages.getCurrentPage();
            if (currentPage != null) {
                if (!currentPage.onBackPressed())
                    currentPage.close();
                return true;
            }
        }

        return false;
    }

    /**
     * Steps run in order: the result receiver is destroyed, the activity is finished, and the
     * application is killed.
     */
    public void finish() {
        Log.w(Log.GL, "Exiting from application");
        requestResultReceiver.destroy();
        mContext.finish();
        TheApplication.kill();
    }

    /**
     * Pages are cleared only when the auth screen is not already on top, and then a new auth
     * screen is started with the error. In trial mode the caches are refreshed on the Gdx thread
     * about 1000 ms later.
     */
    public void reset(AuthManager.AuthError error) {
        Log.d(Log.GL);
        checkGLThread();
        if (!isAuthScreenCurrent())
            clearStackPages(false);

        HubBuilder.getInstance().reset(false);
        startScreen(getScreenFactory().createAuthIntent(error));

        if (TheApplication.isTrialMode()) {
            GdxHelper.runOnGdxThread(new Runnable() {
                @Override
                public void run() {
                    Cache.getInstance().update();
                    Cache.getInstance().updateCaches();
                }
            }, 1000);
        }
    }

// PAGE METHODS

    public AbstractScreen getCurrentScreen() {
        // Returns null rather than failing when there is no page stack or no page.
        return mStackPages != null ? mStackPages.getCurrentPage() : null;
    }

    public String getCurrentScreenName() {
        AbstractScreen currentScreen = getCurrentScreen();
        return currentScreen != null ? currentScreen.getClass().getSimpleName() : null;
    }

    public static GLIntent getTopLevelScreenIntent() {
        return getScreenFactory().createHubIntent();
    }

    /**
     * Looks up the screen class of the hub intent and compares it with the current page; because
     * getScreen checks the thread, this must run on the GL thread.
     */
    public boolean isTopLevelScreenCurrent() {
        return isCurrentScreen(getScreen(getTopLevelScreenIntent().getScreen()));
    }

    public boolean isAuthScreenCurrent() {
        return getCurrentScreen() instanceof MainLoginScreen;
    }

    public boolean isCurrentScreen(AbstractScreen page) {
        return page != null && page == getCurrentScreen();
    }

    public boolean hasScreen(AbstractScreen page) { return page != null && mStackPages.hasPage(page); }

    public AbstractScreen getScreen(Class<? extends AbstractScreen> screenClass) {
        checkGLThread();
        return mStackPages.getScreen(screenClass);
    }

    private AbstractScreen findScreen(Class<? extends AbstractScreen> screenClass) {
        checkGLThread();
        return mStackPages.findScreen(screenClass);
    }

    /**
     * Reuses an open search screen; otherwise opens a new search screen.
     */
    public void showSearchTab() {
        final AbstractScreen currentPage = getCurrentScreen();
        if (currentPage instanceof SearchScreen)
            ((SearchScreen) currentPage).showSearchTab();
        else
            startScreen(getScreenFactory().createSearchScreenIntent());
    }

    /**
     * The query is dropped, with only an error log, when the search screen is not on top.
     */
    public void setSearchQuery(String query) {
        if (getCurrentScreen() instanceof SearchScreen)
            ((SearchScreen) getCurrentScreen()).setSearchQuery(query);
        else
            Log.e(Log.APP, "search query can be set only on search tab");
    }

    public void showNewsScreen(String newsId) {
        Log.trace(Log.GL);
        checkGLThread();
        startScreen(getScreenFactory().createNewsScreenIntent(newsId));
    }

// LISTENER

    @Override
    public void onLanguageChanged(LanguageManager.Source source, boolean online) {
        Log.trace(Log.CONTROLLER);
        checkGLThread();
        if (isAuthScreenCurrent()) {
            String err = "Can't handle language changing if auth screen is on top";
            Log.w(Log.CONTROLLER, err);
            return;
        }

        HubBuilder.getInstance().reset(false);

        // Propagate the message to update ui langugage
        propagateMessage(MESSAGE_LANGUAGE_CHANGED);
        // Clipboard should know about language changing, to bind to the new language
        GLClipboardManager.getInstance().languageChanged();

        if (source == LanguageManager.Source.RELOGIN) {
            // After relogin the pages are cleared and the help screen is started
            if (mStackPages != null) {
                mStackPages.hideAlerts();
                clearStackPages(true);
                startScreen(getScreenFactory().createHelpIntent(2));
            }
        } else if (source == LanguageManager.Source.UI) {
            // Soft reinitialization (reload all pages with current data)
            Cache.getInstance().update();
        }
    }

    /**
     * If the channel is already playing, the program screen opens; a subscribed channel starts
     * playing; any other channel leads to its subscription screen. A null channel does nothing.
     */
    public void switchToRemindedChannel(ChannelModel channel) {
        Log.trace(Log.GL, channel);
        checkGLThread();
        if (channel == null)
            return;

        if (getWatchingController().getCurrentContent().getChannelId() == channel.id) {
            startScreen(getScreenFactory().createProgramScreenIntent(null));
        } else if (channel.isSubscribed()) {
            mWatchingController.playChannel(channel, true);
        } else
            startScreen(getScreenFactory().createChannelSubscriptionScreenIntent(channel));
    }

    /**
     * The popup body is the description and the bold text joined by a newline. The listener
     * returns true for both buttons, and only the primary one opens the subscription screen, with
     * a null channel.
     */
    public void showErrorChannelsEmpty() {
        checkGLThread();
        String message = TextHelper.getUpperCaseString(R.string.error_channels_cache_is_empty);
        String description = TextHelper.getUpperCaseString(R.string.error_channels_cache_is_empty_description);
        String valuePack = TextHelper.getUpperCaseString(R.string.error_channels_cache_is_empty_description_bold_text);
        PopupMessage popupMessage = PopupMessage.getBuilder()
                .setHeaderText(message)
                .setBodyText(description + "\n" + valuePack).setFullScreen(true)
                .setClickListener(new PopupMessage.MessageClickListener() {
                    @Override
                    public boolean onMessageClick(boolean isPrimary, PopupMessage popupMessage) {
                        if (isPrimary)
                            startScreen(getScreenFactory().createChannelSubscriptionScreenIntent(null));
                        return true;
                    }
                }).build();
        PopupMessagesController.show(popupMessage);
    }

// COMMON

    public Stage getStage() {
        return mStage;
    }

    /**
     * Must be called on the GL thread, yet the screen opens only when the posted runnable runs on
     * a later frame, and it first brings the SCREENS layer forward.
     */
    public void startScreen(final GLIntent intent) {
        checkGLThread();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (mStackPages != null) {
                    bringToFront(LayerType.SCREENS, false);
                    mStackPages.startScreen(intent);
                }
            }
        });
    }

    /**
     * Has no thread check; the close runs from a posted runnable on the render thread.
     */
    public void closeScreen(final AbstractScreen screenClass) {
        Log.trace(Log.GL);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (mStackPages != null)
                    mStackPages.closeScreen(screenClass);
            }
        });
    }

    /**
     * The splash is hidden first because processAndroidIntent does nothing while the splash is
     * showing. When there is no pending intent, or the pending intent has no click listener, the
     * top-level screen opens instead.
     */
    public void startTopLevelScreen() {
        checkGLThread();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                hideSplashScreen();
                if (mStackPages != null) {
                    mStackPages.closeAllScreens();
                    bringToFront(LayerType.SCREENS, false);
                    if (mAndroidIntent == null) { // No android intent
                        mStackPages.startTopLevelScreen();
                    } else { // There is an android intent which should be processed first
                        if (!processAndroidIntent()) // If intent is not processed it returns false
                            mStackPages.startTopLevelScreen();
                    }
                }
            }
        });
    }

    public void startZappingScreen() {
        startScreen(getScreenFactory().createZappingScreenIntent(this));
    }

    public SnowflakeActivity getContext() {
        return mContext;
    }

    /**
     * The state is stored as SHOWN before the screen starts, so a second call does nothing.
     */
    public void showTutorial() {
        if (SharedPrefs.getTutorilState(TUTORIAL_SHOULDNT_SHOW) == TUTORIAL_SHOULD_SHOW) {
            SharedPrefs.setTutorilState(TUTORIAL_SHOWN);
            startScreen(getScreenFactory().createTutorialScreenIntent(true));
        }
    }

    /**
     * Outside trial mode, playback waits until the start tutorial is finished.
     */
    public boolean isReadyToPlay() {
        return TheApplication.isTrialMode() || mShowStartTutorialState != TUTORIAL_SHOULD_SHOW;
    }

    /**
     * Only the first-start help ends the tutorial state, and then any available channel starts
     * playing.
     */
    public void onHelpFinished(boolean firstStart) {
        Log.d(Log.GL, "First start: ", firstStart);
        if (firstStart) {
            // User finished start tutorial
            mShowStartTutorialState = TUTORIAL_SHOWN;
            mWatchingController.playAnyAvailableChannel();
        }
    }

    /**
     * A failure in either screen factory getter becomes an IllegalStateException; the splash
     * factory getter is called outside that wrapping.
     */
    public void setCustomerAbstractFactory(CustomerAbstractFactory factory) {
        try {
            sScreenFactory = factory.getScreenFactory();
            sScreenConfiguratorFactory = factory.getScreenConfiguratorFactory();
        } catch (Exception e) {
            throw new IllegalStateException("Customer factories cannot be retrieved: ", e);
        }
        mSplashScreenFactory = factory.getSplashScreenFactory();
    }

    public SplashScreenFactory getSplashScreenFactory() {
        return mSplashScreenFactory;
    }

    /**
     * A second call while the splash is showing does nothing.
     */
    public void showSplashScreen() {
        if (mSplashPopup == null) {
            mSplashPopup = new SplashPopup(this);
        }

        if (!mSplashPopup.isShowing()) {
            mSplashPopup.show();
        }
    }

    public void hideSplashScreen() {
        if (mSplashPopup != null && mSplashPopup.isShowing()) {
            mSplashPopup.dismiss();
            mSplashPopup = null;
        }
    }

    /**
     * The UI counts as visible if the page stack is shown, the watching host shows its UI, a popup
     * control is open, or any popup message is queued.
     */
    public boolean isUiVisible() {
        return !mStackPages.isHidden() ||
                mWatchingHost.isUiVisible() ||
                PopupControlsManager.getInstance().isShowingPopup() ||
                !PopupMessagesController.getInstance().isMessageStackEmpty();
    }

    public void updateSystemUiVisibility() {
        mContext.setSystemUiVisible(isUiVisible());
    }

    private boolean isSplashShowing() {
        return (mSplashPopup != null && mSplashPopup.isShowing());
    }

// ANDROID

    public void startAndroidBrowser(String url) {
        MiscHelper.startBrowser(mContext, url);
    }

    public void startAndroidSettings() {
        MiscHelper.startSettings(mContext);
    }

    /**
     * Usually called from the Android side, so the intent is handed over on the Gdx thread. A
     * newer intent replaces one still pending, and if the splash is showing the intent waits for
     * startTopLevelScreen.
     */
    public void onNewAndroidIntent(final Intent intent) {
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                mAndroidIntent = intent;
                processAndroidIntent();
            }
        });
    }

    /**
     * Reads a click listener stored under the "click_listener" extra and invokes it with this
     * instance. The intent is cleared whenever it was examined, with or without a listener.
     * Returns false when there was no listener or when the check was deferred because the splash
     * is showing.
     */
    private boolean processAndroidIntent() {
        boolean intentProcessed = false;
        if (mAndroidIntent != null && !isSplashShowing()) {
            NotificationEvent.ExplicitClickListener listener =
                    (NotificationEvent.ExplicitClickListener) mAndroidIntent.getParcelableExtra("click_listener");
            if (listener != null) {
                listener.onClicked(this);
                intentProcessed =  true;
            }
            mAndroidIntent = null; // It was processed, so reset it.
        }

        return intentProcessed;
    }

// LIFECYCLE

    @Override public void dispose() {}

// INPUT METHODS

    @Override
    public boolean onBeforeKeyUp(int keyCode) {
        return GdxHelper.keyUp(mNotificationBar, keyCode) ||
                GdxHelper.keyUp(PopupMessagesController.getInstance().getPopupMessagesViewHost(), keyCode) ||
                GdxHelper.keyUp(MpgButton.getInstance(), keyCode);

    }

    @Override
    public boolean onBeforeKeyDown(int keyCode, int keyMode) {
        return GdxHelper.keyDown(mNotificationBar, keyCode, keyMode) ||
                GdxHelper.keyDown(PopupMessagesController.getInstance().getPopupMessagesViewHost(), keyCode, keyMode) ||
                GdxHelper.keyDown(MpgButton.getInstance(), keyCode, keyMode);
    }

    @Override
    public boolean onAfterKeyDown(int keyCode, int keyMode) { return false; }

    @Override
    public boolean onAfterKeyUp(int keyCode) {
        // Only the back key reaches back handling, and only after the stage has declined the key.
        return keyCode == Keys.KEYCODE_BACK && onBackPressed();
    }
}

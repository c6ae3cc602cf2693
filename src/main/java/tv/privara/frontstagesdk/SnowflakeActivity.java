/*
 * Hosts the libGDX-based UI as an Android activity. It stacks a black video container beneath a
 * translucent GL surface in one FrameLayout, wires the player, social, permission and edit-text
 * helpers into the GLListener, and forwards Android events to it. Lifecycle callbacks pause and
 * resume the player, audio focus, network monitoring and analytics in step with the activity. As
 * the auth listener it reacts to login, relogin, logout and errors by starting or resetting GL
 * screens, push notifications and STB pairing, and on login it registers an idle handler that
 * refreshes the playing channel's EPG on a deadline. Key, search and connectivity events reach the
 * GL side either as runnables on the gdx thread or as messages built by sendGdxMessage.
 */
package tv.privara.frontstagesdk;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.squareup.picasso.Picasso;

import tv.privara.frontstagesdk.authorization.SplashScreen;
import tv.privara.frontstagesdk.cache.Cache;
import tv.privara.frontstagesdk.cache.MembersCache;
import tv.privara.frontstagesdk.cache.epg.EpgCache;
import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.controller.PushManager;
import tv.privara.frontstagesdk.controller.SimManager;
import tv.privara.frontstagesdk.controller.auth.AuthManager;
import tv.privara.frontstagesdk.controller.notify.NotificationController;
import tv.privara.frontstagesdk.factories.CustomerAbstractFactory;
import tv.privara.frontstagesdk.factories.GLBaseScreenConfiguratorFactory;
import tv.privara.frontstagesdk.factories.GLBaseScreenFactory;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.Household;
import tv.privara.frontstagesdk.network.ConnectionManager;
import tv.privara.frontstagesdk.network.NetworkManager;
import tv.privara.frontstagesdk.network.NetworkStatus;
import tv.privara.frontstagesdk.network.StbController;
import tv.privara.frontstagesdk.player.PlayerControllerImpl;
import tv.privara.frontstagesdk.player.PlayerHandler;
import tv.privara.frontstagesdk.search.VoiceSearchFragment;
import tv.privara.frontstagesdk.social.SocialNetworkManager;
import tv.privara.frontstagesdk.util.DeviceBrandHelper;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TimeHelper;
import tv.privara.frontstagesdk.watching.ChannelTokensHandler;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;

public class SnowflakeActivity extends AndroidApplication implements NetworkManager.ConnectivityListener, AuthManager.AuthListener, StbController.Listener {
    /**
     * Delay before resuming a player that reports itself suspended in onResume; a player that is
     * not suspended resumes at once.
     */
    private static final long PLAYER_ON_RESUME_INIT_DELAY_MS = 2000L;
    private static final long NAVIGATION_BAR_AUTO_HIDE_MS = MiscHelper.getInt(R.integer.navigation_bar_auto_hide_delay);

    public static final String GL_VIEW_TAG = "glView";

    private GLListener mGLListener;
    private AndroidEditTextHelper mAndroidEditTextHelper;
    private ClipboardManager mClipboardManager;
    private PlayerHandler mPlayerHandler;
    private SocialNetworkManager mSocialNetworkManager;
    private Intent mIntent;
    private FrameLayout mMain;
    /**
     * Created at field initialization with this activity, so it exists before onCreate and can be
     * handed to the GLListener in initGL; permission results are forwarded to it.
     */
    private PermissionManager mPermissionManager = new PermissionManager(this);

    /**
     * Posted on mMain with a delay from onResume; onPause and onResume both remove it first, so at
     * most one is pending and none fires while paused.
     */
    private final Runnable mPlayerResumeTask = new Runnable() {
        public void run() {
            mPlayerHandler.onResume();
        }
    };

    /**
     * Kept as a single instance because abandonAudioFocus in onPause must receive the same
     * listener that requestAudioFocus in onResume registered.
     */
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            // focus changes are ignored
        }
    };

    /**
     * Scheduled from the pre-KitKat system UI listener so the GLListener can hide the bars again.
     */
    private final Runnable mUpdateSystemUiVisibilityRunnable = new Runnable() {
        public void run() {
            mGLListener.updateSystemUiVisibility();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.sv(Log.UI);

        super.onCreate(savedInstanceState);

        AnalyticsManager.startSession(this);

        // requestWindowFeature must run before setContentView, since Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        mMain = new FrameLayout(this);
        mMain.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mMain);

        // videoView is the first child of mMain, so it sits beneath the GL surface that initGL
        // adds later; the player renders into it through PlayerHandler.
        FrameLayout videoView = new FrameLayout(this);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setBackgroundColor(Color.BLACK);
        mMain.addView(videoView);

        mPlayerHandler = new PlayerHandler(this, videoView);

        mAndroidEditTextHelper = new AndroidEditTextHelper(this, mMain);

        mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        final AuthManager authManager = TheApplication.getAuthManager();
        authManager.setAuthListener(this);

        LanguageManager.getInstance().onAppCreated(null);

        mSocialNetworkManager = new SocialNetworkManager(this);

        // initGL reads mPlayerHandler, mSocialNetworkManager and mMain, so it has to run after
        // they are created above.
        initGL();

        NetworkManager.setConnectivityListener(this);
        initSystemUiVisibilityListener();

        // The launch intent is only stored here and handled in processIntent from onResume, which
        // follows onCreate.
        mIntent = getIntent();

        Log.trace(Log.UI, "done");
    }

    @Override
    protected void onStart() {
        Log.sv(Log.UI);

        super.onStart();

        AnalyticsManager.activityStartEvent(this);

        Log.trace(Log.UI, "done");
    }

    @Override
    protected void onStop() {
        Log.sv(Log.UI);

        AnalyticsManager.activityStopEvent(this);

        super.onStop();

        Log.trace(Log.UI, "done");
    }

    @Override
    protected void onPause() {
        Log.sv(Log.UI);

        ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(mOnAudioFocusChangeListener);

        // The cached member is reset and any delayed player resume is cancelled, so the player
        // stays paused until the next onResume.
        mPlayerHandler.onPause();

        MembersCache.getInstance().resetCachedMember();

        mMain.removeCallbacks(mPlayerResumeTask);

        NetworkManager.stopNetworkMonitor();

        // mGLListener may be null, in which case analytics gets a null screen name.
        final String gdxScreenName = mGLListener != null ? mGLListener.getCurrentScreenName() : null;
        AnalyticsManager.appPauseEvent(gdxScreenName, this);

        super.onPause();

        Log.trace(Log.UI, "done");
    }

    @Override
    protected void onResume() {
        Log.sv(Log.UI);

        super.onResume();

        if (((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.e(Log.APP, "audio focus not granted");
        }

        NetworkManager.startNetworkMonitor(true);
        // Clearing first means a quick pause and resume never leaves two delayed resumes queued.
        // Example: with a suspended player, onResume at t=0 posts for t=2000; if onPause and
        // onResume follow at t=500, the first post is removed and the new one fires at t=2500.
        mMain.removeCallbacks(mPlayerResumeTask);
        if (!mPlayerHandler.isPlayerSuspended()) {
            mPlayerHandler.onResume();
        } else {
            mMain.postDelayed(mPlayerResumeTask, PLAYER_ON_RESUME_INIT_DELAY_MS);
        }

        AnalyticsManager.appResumeEvent(this);
        // Runs after the player and analytics have resumed, so an intent from onCreate or
        // onNewIntent is handled only once the activity is in the foreground.
        processIntent();

        Log.trace(Log.UI, "done");
    }

    @Override
    protected void onDestroy() {
        Log.sv(Log.UI);

        // The player, auth and listeners are torn down before super.onDestroy, and the
        // connectivity listener is cleared so NetworkManager no longer calls back into this
        // destroyed activity.
        mPlayerHandler.onDestroy();

        TheApplication.getAuthManager().resetAuth();

        NetworkManager.setConnectivityListener(null);
        NetworkManager.stopNetworkMonitor();

        SimManager.getInstance().stopSmsMonitor(true);
        NotificationController.getInstance().setContext(null);
        PushManager.getInstance().onDestroy();

        AnalyticsManager.endSession(this);
        super.onDestroy();

        Log.trace(Log.UI, "done");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.trace(Log.UI);

        // The intent is only stored; Android follows onNewIntent with onResume, where
        // processIntent handles it.
        mIntent = intent;
    }

    /**
     * Handles at most one stored notification intent: it is passed to NotificationController and
     * the GLListener, then cleared so the next resume does not replay it. An intent without a
     * "shared_nid" extra, read as -1, stays stored, but the same check returns early on every
     * later resume, so it has no effect.
     */
    private void processIntent() {
        if (mIntent == null) {
            return;
        }

        final int notificationID = mIntent.getIntExtra("shared_nid", -1);
        if (notificationID == -1) {
            // not a notification intent, nothing to process
            return;
        }

        NotificationController.getInstance().handleIntent(mIntent);
        mGLListener.onNewAndroidIntent(mIntent);
        mIntent = null;
    }

    @Override
    public void finish() {
        Log.sv(Log.UI);

        // leaving the main activity ends the analytics session
        AnalyticsManager.endSession(this);

        super.finish();

        Log.trace(Log.UI, "done");
    }

    @Override
    public void onLowMemory() {
        Log.e(Log.UI);
        // Only Picasso's in-memory image cache is cleared before the default low-memory handling.
        Picasso.with(this).clearMemoryCache();
        super.onLowMemory();
    }

    @Override
    public void onBackPressed() {
        // back press is intentionally ignored
        Log.sd(Log.UI);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.trace(Log.UI, event);

		// The check matches API level 19 exactly, so on other Android versions MStar boxes pass
		// the menu key through.
		if (keyCode == KeyEvent.KEYCODE_MENU && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && TheApplication.isMStarStb()) {
            // The menu key is consumed on MStar STBs running KitKat.
            Log.w(Log.UI, "MStar stb, KitKat (19)");
			return true;
		} else {
			// On STBs the search key opens the search tab and voice input through
			// onSearchRequested and is consumed; every other key falls through to
			// AndroidApplication.
			if (TheApplication.isStb() && keyCode == KeyEvent.KEYCODE_SEARCH) {
				onSearchRequested(); // starts voice search on stb
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Mirrors onKeyDown, so both the down and the up event of the menu key are swallowed on
		// these devices.
		if (keyCode == KeyEvent.KEYCODE_MENU && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && TheApplication.isMStarStb()) {
            // The menu key is consumed on MStar STBs running KitKat.
            Log.w(Log.UI, "MStar stb, KitKat (19)");
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}

	/**
	 * Builds the GLListener, injects the collaborators created in onCreate, and lets libGDX create
	 * the GL surface for it. The surface is translucent and ordered above other surfaces, so the
	 * video layer beneath shows wherever the GL frame is transparent. The tag lets other code find
	 * the view by GL_VIEW_TAG.
	 */
	private void initGL() {
        Log.trace(Log.UI);

		GLConfiguration config = new GLConfiguration();
		mGLListener = new GLListener();
		mGLListener.setContext(this);
		mGLListener.setRawPlayerController(new PlayerControllerImpl(mPlayerHandler));
        mGLListener.setSocialNetworkManager(mSocialNetworkManager);
        mGLListener.setPermissionManager(mPermissionManager);

		final GLSurfaceView glView = (GLSurfaceView) initializeForView(mGLListener, config);
        glView.setTag(GL_VIEW_TAG);
        glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // On phones and tablets the surface starts pinned as if the navigation bar were on the
        // right; on STBs it keeps the layout params libGDX gave it.
        if (!TheApplication.isStb()) {
            setGLViewSide(glView, NavBarSide.Right);
        }
        glView.setZOrderOnTop(true);

        // From Lollipop on, each insets pass repositions the surface, and a nonzero left inset
        // means the bar is on the left. Example: left inset 0 and right inset 96 give Right, so
        // the view is pinned left; left inset 96 gives Left, so it is pinned right.
        if (!TheApplication.isStb() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            glView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    Log.d(Log.GL, "Window system insets on the left: ", windowInsets.getSystemWindowInsetLeft());
                    Log.d(Log.GL, "Window system insets on the right: ", windowInsets.getSystemWindowInsetRight());

                    setGLViewSide(
                            glView,
                            windowInsets.getSystemWindowInsetLeft() != 0 ? NavBarSide.Left : NavBarSide.Right
                    );

                    // The insets are still passed to the view's own handler so its default
                    // processing continues.
                    return glView.onApplyWindowInsets(windowInsets);
                }
            });
        }

		mMain.addView(glView);
	}

    /**
     * Sizes the view to the full display width and height from the display metrics and anchors it
     * to the top and to the side away from the navigation bar, so the GL area does not shift under
     * the bar.
     */
    private void setGLViewSide(GLSurfaceView view, NavBarSide side) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Raw gravity values: 3 (left) when the navigation bar is on the right, 5 (right) otherwise.
        int gravity = side == NavBarSide.Right ? 0x0003 : 0x0005;
        // Combined with TOP, so the view is anchored to the top-left or top-right corner.
        gravity |= Gravity.TOP;

        view.setLayoutParams(
            new FrameLayout.LayoutParams(
                metrics.widthPixels,
                metrics.heightPixels,
                gravity
            )
        );
    }

	/**
	 * Subclass hook; it dereferences mGLListener, so it works only after onCreate has run initGL.
	 */
	protected void setCustomerAbstractFactoryParams(
			Class<? extends GLBaseScreenFactory> baseScreenFactoryClass,
			Class<? extends GLBaseScreenConfiguratorFactory> baseScreenConfiguratorFactoryClass,
			Class<? extends SplashScreen> splashScreenClass) {

		mGLListener.setCustomerAbstractFactory(new CustomerAbstractFactory(baseScreenFactoryClass, baseScreenConfiguratorFactoryClass, splashScreenClass));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        Log.trace(Log.UI);

		// The player handles the new configuration before the libGDX base class does.
		mPlayerHandler.onConfigurationChanged(newConfig);

		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Global GLListener reference, handles all OpenGL events
	 */
	public GLListener getGLListener() {
		return mGLListener;
	}

    @Override
    public void onNetworkConnectivityChanged(final tv.privara.frontstagesdk.network.NetworkStatus status) {
        Log.trace(Log.UI, status);

        // The user agent and auth are updated before the GL side hears of the change; the status
        // travels as the message object.
        TheApplication.getConfigManager().updateUserAgent();
        TheApplication.getAuthManager().onNetworkConnectivityChanged(status);
        sendGdxMessage(GLListener.MESSAGE_NETWORK_CONNECTIVITY_CHANGED, null, status);
    }

    @Override
    public void onLogin() {
        Log.i(Log.UI, "Loged in");

        // After login the SMS monitor is stopped and notifications are bound to this activity, the
        // reverse of what onLogout and onDestroy do.
        SimManager.getInstance().stopSmsMonitor(true);
        NotificationController.getInstance().setContext(this);
        PushManager.getInstance().enablePushNotifications();

        startScreensAfterLoginProcess();

        // With follow-me allowed, this activity receives STB state changes through
        // onStbStateChanged once the ping has been sent.
        if (TheApplication.getPolicies().isFollowMeAllowed()) {
            ConnectionManager.getStbController().setListener(this);
            ConnectionManager.getStbController().ping();
        }

        //IdleHandler to update EPG data periodically
        Looper.myQueue().removeIdleHandler(mIdler);
        // Removing before adding keeps one registration when login repeats. The deadline is set in
        // the same main-thread turn, so queueIdle cannot act on the unset deadline; 14400000 ms
        // puts the first EPG update four hours out.
        Looper.myQueue().addIdleHandler(mIdler);
        mIdler.postponeEpgUpdate(14400000L);
    }

    @Override
    public void onReLogin() {
        Log.i(Log.UI, "Relogged in");

        // Relogin does not register the idle handler; it only moves the deadline of a handler that
        // onLogin added.
        startScreensAfterReloginProcess();

        //IdleHandler to update EPG data periodically
        mIdler.postponeEpgUpdate(14400000L);
    }

    @Override
    public void onLogout() {
        Log.i(Log.UI, "Loged out");

        // The player stops and the idle handler is removed first, so no EPG refresh runs while
        // caches and preferences are cleared.
        mPlayerHandler.stopPlayer();
        Looper.myQueue().removeIdleHandler(mIdler);
        Cache.getInstance().resetCachedOnLogout();

        ConnectionManager.getStbController().setListener(null);
        ConnectionManager.getStbController().reset();
        PushManager.getInstance().disablePushNotifications();
        NotificationController.getInstance().setContext(null);
        NotificationController.getInstance().removeAllNotifications();

		SharedPrefs.clear();

        // The GL reset is posted rather than run here, so it happens through the runnable queue
        // after the Android-side cleanup above.
        postRunnable(new Runnable() {
            public void run() {
                mGLListener.reset(null);
            }
        });

        // The cast below assumes the GLListener's watching controller is a WatchingControllerImpl;
        // any other implementation throws ClassCastException there.
        ChannelTokensHandler.getInstance().onLogout();
        ((WatchingControllerImpl) mGLListener.getWatchingController()).onLogout();
    }

    @Override
    public void onError(final tv.privara.frontstagesdk.controller.auth.AuthManager.AuthError error) {
		Log.w(Log.UI);

        // An error while still authenticated is ignored here; otherwise the splash is hidden and
        // the GL UI is reset with the error.
        if (!TheApplication.getAuthManager().getAuthStatus().isAuthenticated()) {
            postRunnable(new Runnable() {
                public void run() {
                    mGLListener.hideSplashScreen();
                    mGLListener.reset(error);
                }
            });
        }
    }

    /**
     * Refreshes the current EPG entry of the playing channel and reschedules itself through
     * mIdler: 14400000 ms after success, 3600000 ms after a null channel or any exception. When
     * offline nothing is rescheduled, so the past deadline stays and every idle moment retries
     * until the network returns. Example: a failure at elapsedRealtime 10,000 sets the next
     * deadline to 3,610,000.
     */
    private void onUpdateEpg() {
        if (NetworkManager.getNetworkStatus().isOnline()) {
            Log.i(Log.UI);
            boolean wasUpdateEpg = false;
            try {
                //Actual EPG we need to download only for playing channel
                ChannelModel channel = mGLListener.getCurrentContent().getChannel();
                if(channel != null) {

                    EpgCache.getInstance().updateNowEpg(channel.id);
                    wasUpdateEpg = true;
                }
            } catch (final Exception e) {
                Log.e(Log.CONTROLLER, e);
            }
            Log.d(Log.CONTROLLER, "Was Epg updated and trimmed:", wasUpdateEpg);

            //If update failed try again sooner
            mIdler.postponeEpgUpdate(wasUpdateEpg ? 14400000L : 3600000L);
        }
    }

    /**
     * Runs on the gdx thread and restarts the top-level screen only when the household reports a
     * status change for the current user.
     */
    protected void startScreensAfterReloginProcess() {
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                //if the current user's status changed we should show a new top level screen
                if (Household.isCurrentUserChangedStatus()) {
                    mGLListener.startTopLevelScreen();
                }
            }
        });
    }

    /**
     * On first login the top-level screen and the tutorial are both shown, in that order.
     */
    protected void startScreensAfterLoginProcess() {
        postRunnable(new Runnable() { // runs on the gdx thread
            public void run() {
                mGLListener.startTopLevelScreen();
                mGLListener.showTutorial();
            }
        });
    }

    /**
     * Stays registered because queueIdle returns true; each time the main queue runs dry it
     * compares the stored deadline with elapsedRealtime.
     */
    private final class Idler implements MessageQueue.IdleHandler
    {
        /**
         * Deadline on the elapsedRealtime clock, so wall-clock changes do not move it; the log in
         * postponeEpgUpdate shows only a wall-clock estimate.
         */
        private long EpgUpdateEpoch;

        public void postponeEpgUpdate(final long timeFromNow) {
            EpgUpdateEpoch = SystemClock.elapsedRealtime() + timeFromNow;
            Log.i(Log.UI, "til", TimeHelper.format_d__MMMM__yyyy_HH__mm(System.currentTimeMillis() + timeFromNow));
        }

        @Override
        public boolean queueIdle() {
            // The comparison is strict, so a deadline equal to the current time waits for the next
            // idle moment.
            if (EpgUpdateEpoch < SystemClock.elapsedRealtime()) {
                onUpdateEpg();
            }
            return true; // returning true will continuously call queueIdle(), each time there are no more messages in the queue
        }
    }

    private final Idler mIdler = new Idler();

    @Override
    public void onStbStateChanged(StbController controller) {
        // The controller itself is sent as the message object.
        sendGdxMessage(GLListener.MESSAGE_STB_STATE_CHANGED, null, controller);
    }

    /**
     * Side where the navigation bar sits; setGLViewSide anchors the GL view to the opposite side.
     */
    private enum NavBarSide{
        Left,
        Right;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantedResults) {
        mPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantedResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resCode, Intent data) {
        super.onActivityResult(requestCode, resCode, data);
        Log.d(Log.CONTROLLER, "onActivityResult, requestCode", requestCode, ", resCode: ", resCode);
        // Every activity result goes to the social UI helper, whatever the request code.
        mSocialNetworkManager.getSocialUIHelper().onActivityResult(requestCode, resCode, data);
    }

    @Override
    public boolean onSearchRequested() {
        // The search tab is opened on the gdx thread, and voice input starts only on STBs;
        // returning true tells Android the request was handled.
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                mGLListener.showSearchTab();
            }
        });

        startVoiceSearchInput();
        return true;
    }

    /**
     * Before KitKat, schedules hiding the navigation bar again after it becomes visible.
     * Not used on STB.
     */
    public void initSystemUiVisibilityListener() {
        if(TheApplication.isStb() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return;
        }

        // Any visibility change cancels a pending hide, and only a change to
        // SYSTEM_UI_FLAG_VISIBLE schedules a new one after NAVIGATION_BAR_AUTO_HIDE_MS, so the bar
        // hides that long after it last appeared.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                removeRunnable(mUpdateSystemUiVisibilityRunnable);
                if(visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    postRunnable(mUpdateSystemUiVisibilityRunnable, NAVIGATION_BAR_AUTO_HIDE_MS);
                }
            }
        });
    }

    /**
     * Chooses flags by Android version: KitKat and later hide both bars in sticky immersive mode
     * and, when visible, keep only the layout flags so content stays laid out fullscreen while the
     * bars show; older versions use the visible or low-profile flag.
     */
    public void setSystemUiVisible(final boolean visible) {
        if(TheApplication.isStb()) {
            return;
        }

        int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            if(visible) {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
        } else if(!visible) {
            uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        final View decorView = getWindow().getDecorView();
        // A final copy is needed for the anonymous runnable; the flags are applied on the decor
        // view's queue and only when they differ from the current ones, which avoids a redundant
        // system UI change.
        final int systemUiFlags = uiOptions;
        decorView.post(new Runnable() {
            @Override
            public void run() {
                if(decorView.getSystemUiVisibility() != systemUiFlags) {
                    decorView.setSystemUiVisibility(systemUiFlags);
                }
            }
        });
    }

    @TargetApi(17)
    public final boolean isClosing(){
        // isDestroyed exists only from API 17, hence the level check; older devices rely on
        // isFinishing alone.
        if (TheApplication.isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1) && isDestroyed()) {
            return true;
        }
        return isFinishing();
    }

    public ClipboardManager getClipboardManager() {
        return mClipboardManager;
    }

    /**
     * Shorthand with zero int arguments and no delay.
     */
    protected final void sendGdxMessage(final int what, final Bundle data, final Object object){
        sendGdxMessage(what, data, object, 0, 0, 0L);
    }

    private void sendGdxMessage(int what, Bundle data, Object object, int arg1, int arg2, long dalay) {
        final Message msg = GLListener.obtainGdxMsg(what, data, object, arg1, arg2);
        sendGdxMessage(msg, dalay);
    }

    /**
     * Messages sent before initGL has created mGLListener are dropped without error.
     */
    private void sendGdxMessage(Message msg, long dalayMs) {
        Log.trace(Log.UI, msg.what, "delay:", dalayMs);
        if(mGLListener != null) {
            mGLListener.propagateMessage(msg, dalayMs);
        }
    }

    public void startVoiceSearchInput() {
        // Adds the fragment only when none with its tag exists, so repeated search presses do not
        // stack voice search fragments.
        if (TheApplication.isStb() && getFragmentManager().findFragmentByTag(VoiceSearchFragment.TAG) == null) {
            getFragmentManager().beginTransaction().add(new VoiceSearchFragment(), VoiceSearchFragment.TAG).commit();
        }
    }

    /**
     * Removes the voice search fragment if present; non-STB devices are skipped, as in
     * startVoiceSearchInput.
     */
    public void resetVoiceSearchInput() {
        if (TheApplication.isStb()) {
            Fragment voiceSearchFragment = getFragmentManager().findFragmentByTag(VoiceSearchFragment.TAG);
            if (voiceSearchFragment != null) {
                getFragmentManager().beginTransaction().remove(voiceSearchFragment).commit();
            }
        }
    }

    public AndroidEditTextHelper getAndroidEditTextHelper() {
        return mAndroidEditTextHelper;
    }

    /**
     * Every key event is replayed to the libGDX stage on the gdx thread, with the escape key
     * mapped to the libGDX back key; only down and up actions reach the stage, and
     * super.dispatchKeyEvent is not called.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    keyCode = Keys.BACK;
                }
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        mGLListener.getStage().keyDown(keyCode, event.getRepeatCount());
                        break;
                    case KeyEvent.ACTION_UP:
                        mGLListener.getStage().keyUp(keyCode);
                        break;
                }
            }
        });
        // key events are forwarded to the stage here; they are consumed only on Sony Android TVs
        return DeviceBrandHelper.isAnySonyAndroidTV();
    }
}

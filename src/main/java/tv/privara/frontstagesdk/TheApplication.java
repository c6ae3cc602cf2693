/*
 * Android entry point: onCreate stores the instance in a static field, configures logging from
 * resources, classifies the device as set-top box or TV, creates the Picasso image loader,
 * installs a persistent cookie store and records the start time. Nearly every static helper
 * reaches the system through sInstance, so these helpers depend on onCreate having run first. The
 * request factory, auth manager and config manager are lazy singletons held in nested holder
 * classes. Static getters reach them through protected instance methods, so a subclass can supply
 * its own. Policies are created lazily under the class lock.
 */
package tv.privara.frontstagesdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.ViewConfiguration;

import com.squareup.picasso.Picasso;

import java.io.File;

import tv.privara.frontstagesdk.controller.ConfigManager;
import tv.privara.frontstagesdk.controller.auth.AuthManager;
import tv.privara.frontstagesdk.network.ConnectionManager;
import tv.privara.frontstagesdk.requests.RequestFactory;
import tv.privara.frontstagesdk.util.DeviceBrandHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.cookies.PersistentCookieStore;

/**
 * Main application class, contains entry point.
 */
public class TheApplication extends Application {

    /**
     * Set at the start of onCreate; static helpers that dereference it throw NullPointerException
     * if called before then.
     */
    private static TheApplication sInstance;
    /**
     * Assigned once in onCreate; getPicasso returns null until that has happened.
     */
    private static volatile Picasso sPicasso;
    /**
     * volatile together with the synchronized getPolicies makes the lazily created instance
     * visible to every thread.
     */
    private static volatile Policies sPolicies;
    /**
     * Wall-clock milliseconds written by resetStartTime; runningTime subtracts it from the current
     * time.
     */
    private static long sStartTime;
    /**
     * Combined STB/TV result of checkStbOrTv, computed once per onCreate; false before that.
     */
    private static boolean sIsStbOrTv;
    private static final String MIN_MW_VERSION = "29.1";
    private static volatile boolean sHasTouchPadInput;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(Log.APP, "Minimal required MW version is ", MIN_MW_VERSION);

        // Must precede checkStbOrTv and getAppContext below, which both read sInstance.
        sInstance = this;

        Resources res = getResources();
        Log.init(res.getString(R.string.app_name), true, res.getBoolean(R.bool.debug_mode));

        Log.i(Log.APP, "Started");
        // Runs only after sInstance is assigned, since detection reads resources and system
        // services through it.
        checkStbOrTv();

        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        Log.i(Log.APP, displayMetrics, "densityDpi=", displayMetrics.densityDpi);
        // The category is the masked screenLayout size, for example 3 for SCREENLAYOUT_SIZE_LARGE.
        Log.i(Log.APP, "screenCategory=", getScreenSizeCategory());

        sPicasso = Picasso.with(this);

        // The cookie store is built on the application context, which resolves through sInstance
        // set above.
        ConnectionManager.setupCookieManager(new PersistentCookieStore(getAppContext()));

        // Taken at the end of onCreate, so runningTime counts from after this setup.
        resetStartTime();
    }

    @SuppressLint("InlinedApi")
    private void defineTouchPadDevices() {
        // Only logs the number of input devices and each device; it returns nothing and sets no
        // field.
        int[] inputDeviceIds = InputDevice.getDeviceIds();
        Log.d(Log.CONTROLLER, "defineTouchPadDevices, count: ", inputDeviceIds.length);
        for (int id : inputDeviceIds) {
            InputDevice device = InputDevice.getDevice(id);
            Log.d(Log.CONTROLLER, "device: ", device);
        }
    }

    /**
     * Obtain app's policies. Lazy creation.
     *
     * @return policies-holder
     */
    public static synchronized Policies getPolicies() {
        // The class lock makes concurrent first calls create a single Policies object.
        if (sPolicies == null) {
            sPolicies = new Policies();
            Log.trace(Log.APP, sPolicies);
        }
        return sPolicies;
    }

    /**
     * Obtain class of first Activity (launcher).
     *
     * @return Class of first Activity, or null when error
     */
    public static Class<?> getLauncherActivityClass() {
        try {
            // getLaunchIntentForPackage returns null when the package has no launcher activity.
            // The resulting NullPointerException is caught below, and the method returns null.
            Intent intent = getAppContext().getPackageManager().getLaunchIntentForPackage(getAppContext().getPackageName());
            String activityName = intent.getComponent().getClassName();
            // Loads the activity by its fully qualified class name; ClassNotFoundException also
            // ends in the catch and yields null.
            return Class.forName(activityName);
        } catch (Exception e) {
            Log.e(Log.CONTROLLER, e);
            return null;
        }
    }

    /**
     * @param level API Level
     * @return true if system API is at least as specified
     */
    public static boolean isApiLevelAtLeast(int level) {
        int api = Build.VERSION.SDK_INT;
        return api >= level;
    }

    /**
     * Is this application running on tablet, or not
     *
     * @return true if screen layout category is equal or higher than LARGE
     */
    public static boolean isTablet() {
        int screenLayout = sInstance.getResources().getConfiguration().screenLayout;
        // The mask keeps only the size bits (SMALL=1, NORMAL=2, LARGE=3, XLARGE=4). So a layout of
        // LARGE or XLARGE returns true, and NORMAL (2) returns false.
        return Configuration.SCREENLAYOUT_SIZE_LARGE <= (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    /**
     * Check if device is STB or not.
     * May be used to apply different UI layouts only.
     * Must not be used for other purposes.
     *
     * @return true if device is set-top box
     */
    public static boolean isStb() {
        // Returns the combined flag from checkStbOrTv, so it is true for TVs as well as set-top
        // boxes.
        return sIsStbOrTv;
    }

    public static boolean isMStarStb() {
        if (!isStb()) {
            return false;
        }
        try {
            // All four resource strings must match the current device. && stops at the first
            // mismatch, and any throwable, such as a missing resource, yields false.
            boolean result = DeviceBrandHelper.isCurrentManufacturer(sInstance.getString(R.string.mstar_stb_manuf))
                    && DeviceBrandHelper.isCurrentModel(sInstance.getString(R.string.mstar_stb_model))
                    && DeviceBrandHelper.isCurrentBrand(sInstance.getString(R.string.mstar_stb_brand))
                    && DeviceBrandHelper.isCurrentDevice(sInstance.getString(R.string.mstar_stb_dev));
            return result;
        } catch (Throwable throwable) {
            Log.e(Log.APP, throwable);
            return false;
        }
    }

    /**
     * Detect device as STB or TV.
     */
    private static void checkStbOrTv() {
        // print out current OS build, API, model info
        DeviceBrandHelper.printDeviceInfo();

        // Cleared first, so the flag is decided afresh by the checks below.
        sIsStbOrTv = false;

        boolean isTv = false;
        // FEATURE_TELEVISION is queried only on API 16 and later; on older systems isTv stays
        // false.
        if (isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            isTv = hasSystemFeature(PackageManager.FEATURE_TELEVISION);
            Log.d(Log.APP, "Device has FEATURE_TELEVISION: ", isTv);
        }

        boolean hasLeanback = false;
        // FEATURE_LEANBACK is queried only on API 21 and later.
        if (isApiLevelAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            hasLeanback = hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            Log.d(Log.APP, "Device has FEATURE_LEANBACK: ", hasLeanback);
        }

        // The UI mode check applies on every API level, catching devices that report TV mode
        // without either feature.
        UiModeManager uiModeManager = (UiModeManager) sInstance.getSystemService(UI_MODE_SERVICE);
        boolean isTelevision = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        Log.d(Log.APP, "Device is in Configuration.UI_MODE_TYPE_TELEVISION: ", isTelevision);

        // Any one of the three signals is enough to treat the device as STB or TV.
        sIsStbOrTv = isTv || hasLeanback || isTelevision;

        // Fallback list of models named in resources, consulted only when no system signal
        // matched; a match forces the flag to true.
        if (!sIsStbOrTv && (DeviceBrandHelper.isCurrentModel(sInstance.getString(R.string.bosuntop_dongle_mk903v_model)) ||
                DeviceBrandHelper.isCurrentModel(sInstance.getString(R.string.eltex_stb_nv501_model)) ||
                DeviceBrandHelper.isCurrentModel(sInstance.getString(R.string.mxq_model)) ||
                DeviceBrandHelper.isCurrentModel(sInstance.getString(R.string.mxq_pro_model)))) {
            Log.d(Log.APP, "Device is in exception list");
            sIsStbOrTv = true;
        }

        Log.d(Log.APP, "Device is STB or TV: ", sIsStbOrTv);
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private static boolean hasSystemFeature(String feature) {
        try {
            // Any failure while querying is logged and treated as the feature being absent.
            return sInstance.getPackageManager().hasSystemFeature(feature);
        } catch (Throwable throwable) {
            Log.e(Log.APP, throwable);
            return false;
        }
    }

    public static boolean hasTouchPadInput() {
        return sHasTouchPadInput;
    }

    /**
     * Stop the application immediately.
     */
    public static void kill() {
        Log.w(Log.APP);
        // Kills this app's own process at once, so no further lifecycle callbacks or cleanup run.
        Process.killProcess(Process.myPid());
    }

    public static TheApplication getApp() {
        return sInstance;
    }

    /**
     * @return application context
     */
    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    public static File getCacheFolder() {
        return getAppContext().getCacheDir();
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on first access to the nested class, lazily and with
     * thread-safe class initialization, without explicit locking.
     */
    private static final class RequestFactoryHolder {
        private static final RequestFactory INSTANCE = new RequestFactory();
    }

    /**
     * Protected so a subclass can return another factory; getReqFactory dispatches to it through
     * sInstance.
     */
    protected RequestFactory getRequestFactory() {
        return RequestFactoryHolder.INSTANCE;
    }

    private static final class AuthManagerHolder {
        private static final AuthManager INSTANCE = new AuthManager();
    }

    protected AuthManager getAuthenticationManager() {
        return AuthManagerHolder.INSTANCE;
    }

    private static final class ConfigManagerHolder {
        private static final ConfigManager INSTANCE = new ConfigManager();
    }

    protected ConfigManager getConfigurationManager() {
        return ConfigManagerHolder.INSTANCE;
    }

    /**
     * @return singleton instance of service requests-facade
     */
    public static RequestFactory getReqFactory() {
        return sInstance.getRequestFactory();
    }

    /**
     * @return singleton instance of configuration manager
     */
    public static ConfigManager getConfigManager() {
        return sInstance.getConfigurationManager();
    }

    /**
     * @return singleton instance of authentication manager
     */
    public static AuthManager getAuthManager() {
        return sInstance.getAuthenticationManager();
    }

    /**
     * @return true when trial mode enabled
     */
    public static boolean isTrialMode() {
        // Trial mode requires both no signed-in user and policies allowing trial. For example, a
        // logged-in user gives false even when trial is allowed.
        return (getAuthManager().getUser() == null) && getPolicies().isTrialAllowed();
    }

    public static AudioManager getAudioManager() {
        return (AudioManager) getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager() {
        // Any failure yields null, so callers must handle a null manager.
        try {
            return (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            Log.e(Log.APP, e);
            return null;
        }
    }

    public static NotificationManager getNotificationManager() {
        try {
            return (NotificationManager) getAppContext().getSystemService(NOTIFICATION_SERVICE);
        } catch (Exception e) {
            Log.e(Log.APP, e);
            return null;
        }
    }

    public static TelephonyManager getTelephonyManager() {
        try {
            return (TelephonyManager) getAppContext().getSystemService(TELEPHONY_SERVICE);
        } catch (Exception e) {
            Log.e(Log.APP, e);
            return null;
        }
    }

    /**
     * @return singleton instance of Picasso (image manager)
     */
    public static Picasso getPicasso() {
        return sPicasso;
    }

    /**
     * Helper method for starting receiver without exception throwing (when errors).
     *
     * @param receiver Receiver
     * @param filter   IntentFilter
     */
    public static void startReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Log.trace(Log.APP);
        // A null receiver only produces a warning and is not registered.
        Log.wIf(Log.APP, receiver == null, "Invalid receiver");
        if (receiver != null) {
            try {
                // Registration errors are logged and swallowed; the caller gets no sign of
                // failure.
                getAppContext().registerReceiver(receiver, filter);
            } catch (Exception e) {
                Log.e(Log.APP, e);
            }
        }
    }

    /**
     * Helper method for stopping receiver without exception throwing (when errors).
     *
     * @param receiver Receiver
     */
    public static void stopReceiver(BroadcastReceiver receiver) {
        Log.trace(Log.APP);
        Log.wIf(Log.APP, receiver == null, "Invalid receiver");
        if (receiver != null) {
            try {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException. It is caught here, so stopReceiver can be called for
                // such a receiver without crashing.
                getAppContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                Log.e(Log.APP, e);
            }
        }
    }

    public static ViewConfiguration getAndroidViewConfiguration() {
        return ViewConfiguration.get(getAppContext());
    }

    @Override
    public void onLowMemory() {
        Log.w(Log.APP);
        super.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.trace(Log.APP);
        // The language manager is notified before the framework handles the new configuration.
        LanguageManager.getInstance().onConfigChanged();
        super.onConfigurationChanged(newConfig);
    }

    public static int getScreenSizeCategory() {
        int screenSize = getAppContext().getResources().getConfiguration().screenLayout;
        // Returns only the size bits of screenLayout, from 0 (undefined) to 4 (xlarge).
        return screenSize & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * Obtain start time of current run.
     *
     * @return Start time as the number of milliseconds elapsed since January 1, 1970 (from Unix birth)
     */
    public static long getStartTime() {
        return sStartTime;
    }

    /**
     * Set start time for current run.
     */
    public static void resetStartTime() {
        sStartTime = System.currentTimeMillis();
    }

    /**
     * @return running time from last start (in milliseconds)
     */
    public static long runningTime() {
        long startTime = getStartTime();
        // Difference of two wall-clock readings, so a change to the system clock shifts the result
        // and can make it negative.
        return System.currentTimeMillis() - startTime;
    }
}

/*
 * Wraps one private SharedPreferences file, named by PREFERENCES, in static getters and setters,
 * looking it up through the application context on every call. It holds login data, session cookie
 * entries, first-launch and logout flags, player, locale and audio-track choices, first-show flags
 * and notification settings. Every write goes through its own editor and ends with a synchronous
 * commit. clear wipes the file but writes back the first-launch marker and a true logout flag, so
 * those two survive. The status-checker methods work on the default shared preferences instead of
 * this file.
 */
package tv.privara.frontstagesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.help.NotificationTimeoutSettings;
import tv.privara.frontstagesdk.help.NotificationTypeSettings;
import tv.privara.frontstagesdk.util.Log;

/**
 * Represents storage for some settings of application and their access.<br>
 * The clear() method removes all settings except the first launch and logout-needed flags.
 */
public class SharedPrefs {
    /**
     * Name of the backing preferences file; renaming it would leave every stored value behind in
     * the old file.
     */
    private final static String PREFERENCES = "vod_pref";

    private final static String STB_LAST_ADDRESS_KEY = "tvb_la";
    private final static String STB_MANUAL_ADDRESS_KEY = "tvb_ma";

    /**
     * Session cookies are stored as a count under this key plus one entry per index built from the
     * prefix below, so a count of 3 means session_cookie_0, session_cookie_1 and session_cookie_2.
     */
    private final static String SESSION_COOKIE_AMOUNT_KEY = "session_cookie_amount";
    private final static String SESSION_COOKIE_PREFIX_KEY = "session_cookie_";

    private final static String PASSWORD_KEY = "vod_pass";
    private final static String LOGIN_KEY = "vod_login";
    private final static String USER_KEY = "vod_user";
    private final static String PAYMENT_PHONE_KEY = "payment_login";

    /**
     * Only the presence of this key is checked: once written, isFirstLaunchApp returns false
     * whatever boolean it holds.
     */
    private final static String NOT_FIRST_LAUNCH_KEY = "first_launch";

    private final static String PLAYERSTATE_LAST_CHANNEL_ID_KEY = "lp_channel_id";

    private final static String TUTORIAL_STATE_KEY = "tutorialState";

    private final static String LVPLAYER_MAX_BITRATE_KEY = "maxbitrate";
    private final static String LVPLAYER_BANDWIDTHS_KEY = "bandwidths";

    private final static String TEXTURE_DISK_CACHE_VER_KEY = "texture_diskcache_ver";

    private final static String APP_LOCALE_KEY = "app_locale";

    private final static String SELECTED_AUDIOTRACKS_KEY = "selected_audiotracks_key";

    private final static String NOTIFICATIONS_KEY = "notifications";

    private final static String FAVORITES_FIRST_SHOW = "favorites_first_show";
    private final static String BLOCKING_FIRST_SHOW = "blocking_first_show";
    private final static String PR_FIRST_SHOW = "pr_first_show";
    private final static String PIN_FIRST_SHOW = "pin_first_show";

    private final static String LOGOUT_NEEDED_KEY = "logoutNeeded";

    private final static String ALLOWED_NOTIFICATIONS_KEY = "allowed_notifications_key";
    private final static String NOTIFICATION_VISIBILITY_TIMEOUT_KEY = "notification_visibility_timeout_key";

    private final static String ENV_KEY = "env_key";

    /**
     * Stores the environment name; an empty value removes it.
     */
    public static void setEnv(String env) {
        // TextUtils.isEmpty is true for both null and "", so either one removes the key and getEnv
        // then returns null.
        if(TextUtils.isEmpty(env)) {
            getSelfPrefsEditor().remove(ENV_KEY).commit();
        } else {
            getSelfPrefsEditor().putString(ENV_KEY, env).commit();
        }
    }

    public static String getEnv() {
        return getSelfPrefs().getString(ENV_KEY, null);
    }

    /**
     * Only logs three entries read from the default shared preferences, not from PREFERENCES;
     * "unknown" and -1 are what gets logged when an entry is absent.
     */
    public static void dumpStatusChecker() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TheApplication.getAppContext());
        Log.trace(Log.DATA_CACHE, "Current status:", prefs.getString("qpsds", "unknown"));
        Log.trace(Log.DATA_CACHE, "GA property:", prefs.getString("qpgatp", null));
        Log.trace(Log.DATA_CACHE, "Epoch:", prefs.getLong("qplsu", -1), "ms");
    }

    /**
     * Writes the current time, sets "qpsds" to "on" and removes "qpgatp", since putString with
     * null acts as a removal, all in one commit to the default shared preferences.
     */
    public static void disableStatusChecker() {
        Log.trace(Log.DATA_CACHE);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TheApplication.getAppContext()).edit();
        editor.putLong("qplsu", System.currentTimeMillis());
        editor.putString("qpgatp", null);
        editor.putString("qpsds", "on");
        editor.commit();
    }

    /**
     * Removes all settings.<br>
     * Keeps the first launch and logout-needed flags.
     */
    public static void clear() {
        // Both flags must be read before clearing because clear erases them; passing false keeps
        // this read from writing the marker itself.
        boolean firstLaunch = isFirstLaunchApp(false);
        boolean logoutNeeded = isLogoutNeeded();

        // Removes every key in the file, including credentials, cookie entries, the first-show
        // flags and the player settings.
        getSelfPrefsEditor().clear().commit();

        if(!firstLaunch) {
            // restore the not-first-launch marker removed by clear
            resetFirstLaunchApp();
        }

        // Only a true flag is written back; false is the getter's default, so nothing is lost when
        // it is skipped.
        if(logoutNeeded) {
            setLogoutNeeded(true);
        }
    }

    public static boolean isLogoutNeeded() {
        return getSelfPrefs().getBoolean(LOGOUT_NEEDED_KEY, false);
    }

    public static void setLogoutNeeded(boolean need) {
        getSelfPrefsEditor().putBoolean(LOGOUT_NEEDED_KEY, need).commit();
    }

    /**
     * With withSession false the cookie entries stay; the login, password, user and payment phone
     * keys are always removed together in one commit.
     */
    public static void clearAuthorizationData(boolean withSession) {
        if(withSession) {
            clearSessionCookies();
        }
        SharedPreferences.Editor editor = getSelfPrefsEditor();
        editor.remove(PASSWORD_KEY);
        editor.remove(LOGIN_KEY);
        editor.remove(USER_KEY);
        editor.remove(PAYMENT_PHONE_KEY);
        editor.commit();
    }

    public static String getAuthLogin() {
        return getSelfPrefs().getString(LOGIN_KEY, null);
    }

    public static String getAuthPassword() {
        return getSelfPrefs().getString(PASSWORD_KEY, null);
    }

    /**
     * A null argument removes its key, while an empty string is stored as is, unlike setUser,
     * which removes the key on an empty string too.
     */
    public static void setAuthorizationData(String login, String password) {
        SharedPreferences.Editor prefsEditor = getSelfPrefsEditor();
        if(login != null)
            prefsEditor.putString(LOGIN_KEY, login);
        else
            prefsEditor.remove(LOGIN_KEY);
        if(password != null)
            prefsEditor.putString(PASSWORD_KEY, password);
        else
            prefsEditor.remove(PASSWORD_KEY);

        prefsEditor.commit();
    }

    /**
     * True only when the stored cookie count is positive; a missing count reads as 0.
     */
    public static boolean isSessionCookiesExist() {
        return getSelfPrefs().getInt(SESSION_COOKIE_AMOUNT_KEY, 0) > 0;
    }

    public static void clearSessionCookies() {
        SharedPreferences prefs = getSelfPrefs();
        // The stored count decides which indexed keys are removed: with a count of 2,
        // session_cookie_0 and session_cookie_1 go, then the count itself, all in one commit.
        int sessionAmount = prefs.getInt(SESSION_COOKIE_AMOUNT_KEY, 0);

        SharedPreferences.Editor editor = getSelfPrefsEditor();
        if(sessionAmount > 0) {
            for(int i = 0; i < sessionAmount; i++) {
                editor.remove(getSessionCookieName(i));
            }
        }

        editor.remove(SESSION_COOKIE_AMOUNT_KEY);
        editor.commit();
    }

    /**
     * Returns the value stored before this write, or null if there was none; the old value is read
     * before the editor is committed.
     */
    public static String setUser(String user) {
        String oldUser = getUser();

        SharedPreferences.Editor prefsEditor = getSelfPrefsEditor();

        if(!TextUtils.isEmpty(user))
            prefsEditor.putString(USER_KEY, user);
        else
            prefsEditor.remove(USER_KEY);

        prefsEditor.commit();

        return oldUser;
    }

    public static String getUser() {
        return getSelfPrefs().getString(USER_KEY, null);
    }

    /**
     * The result is computed before any reset, so with getAndReset true the first call returns
     * true and every later call returns false.
     */
    public static boolean isFirstLaunchApp(boolean getAndReset) {
        SharedPreferences prefs = getSelfPrefs();

        boolean firstLaunch = !prefs.contains(NOT_FIRST_LAUNCH_KEY);

        if(getAndReset) {
            resetFirstLaunchApp();
        }

        return firstLaunch;
    }

    /**
     * Writes the marker key whose presence isFirstLaunchApp tests.
     */
    public static void resetFirstLaunchApp() {
        SharedPreferences.Editor prefsEditor = getSelfPrefsEditor();
        prefsEditor.putBoolean(NOT_FIRST_LAUNCH_KEY, true).commit();
    }

    public static int getTutorilState(int defaultValue) {
        return getSelfPrefs().getInt(TUTORIAL_STATE_KEY, defaultValue);
    }

    public static void setTutorilState(int state) {
        SharedPreferences.Editor prefsEditor = getSelfPrefsEditor();
        prefsEditor.putInt(TUTORIAL_STATE_KEY, state).commit();
    }

    public static long getPlayerStateLastChannelId(long defaultValue) {
        return getSelfPrefs().getLong(PLAYERSTATE_LAST_CHANNEL_ID_KEY, defaultValue);
    }

    public static void setPlayerStateLastChannelId(long channelId) {
        SharedPreferences.Editor prefsEditor = getSelfPrefsEditor();
        prefsEditor.putLong(PLAYERSTATE_LAST_CHANNEL_ID_KEY, channelId).commit();
    }

    public static int getLvPlayerMaxBitrate(int defaultValue) {
        return getSelfPrefs().getInt(LVPLAYER_MAX_BITRATE_KEY, defaultValue);
    }

    public static void setLvPlayerMaxBitrate(int bitrate) {
        SharedPreferences.Editor prefsEditor = getSelfPrefsEditor();
        prefsEditor.putInt(LVPLAYER_MAX_BITRATE_KEY, bitrate).commit();
    }

    public static String getLvPlayerBandwidths(String defaultValue) {
        return getSelfPrefs().getString(LVPLAYER_BANDWIDTHS_KEY, defaultValue);
    }

    public static void setLvPlayerBandwidths(String bandwidths) {
        SharedPreferences.Editor prefsEditor = getSelfPrefsEditor();
        prefsEditor.putString(LVPLAYER_BANDWIDTHS_KEY, bandwidths).commit();
    }

    /**
     * Removes both player bitrate entries in one commit, so their getters fall back to the
     * caller's defaultValue afterwards.
     */
    public static void clearLvPlayerBitrate() {
        SharedPreferences.Editor prefsEditor = getSelfPrefsEditor();
        prefsEditor.remove(LVPLAYER_MAX_BITRATE_KEY);
        prefsEditor.remove(LVPLAYER_BANDWIDTHS_KEY).commit();
    }

    /**
     * Builds the indexed cookie key, for example index 2 gives "session_cookie_2".
     */
    private static String getSessionCookieName(int index) {
        return SESSION_COOKIE_PREFIX_KEY + Integer.toString(index);
    }

    public static void setAppLocale(Locale locale) {
        SharedPreferences.Editor prefsEditor = getSelfPrefsEditor();
        // Only the language code is kept: a Locale for "en" with country "US" is stored as "en"
        // and read back without its country.
        prefsEditor.putString(APP_LOCALE_KEY, locale.getLanguage()).commit();
    }

    public static Locale getAppLocale() {
        // With nothing stored, falls back to the language of the device's default locale at the
        // time of the call.
        String localeCode = getSelfPrefs().getString(APP_LOCALE_KEY, Locale.getDefault().getLanguage());
        return new Locale(localeCode);
    }

    public static void clearAppLocale() {
        SharedPreferences.Editor prefsEditor = getSelfPrefsEditor();
        prefsEditor.remove(APP_LOCALE_KEY).commit();
    }

    public static int getTextureDiskCacheVersion(int defaultValue) {
        return getSelfPrefs().getInt(TEXTURE_DISK_CACHE_VER_KEY, defaultValue);
    }

    public static void setTextureDiskCacheVersion(int version) {
        SharedPreferences.Editor prefsEditor = getSelfPrefsEditor();
        prefsEditor.putInt(TEXTURE_DISK_CACHE_VER_KEY, version).commit();
    }

    /**
     * Never returns null: a missing entry or a JSONException yields a new empty map, the exception
     * only being logged.
     */
    public static HashMap<String, String> getSelectedAudioTracks() {
        String val = getSelfPrefs().getString(SELECTED_AUDIOTRACKS_KEY, null);
        if(val != null) {
            try {
                HashMap<String, String> audioTracks = new HashMap<String, String>();
                final JSONObject jsonObject = new JSONObject(val);
                final Iterator<String> it = jsonObject.keys();
                while(it.hasNext()) {
                    final String key = it.next();
                    final String value = (String)jsonObject.get(key);
                    audioTracks.put(key, value);
                }
                return audioTracks;
            } catch(JSONException e) {
                Log.trace(Log.UTIL, "Cannot parse JSON audio tracks: ", e);
            }
        }
        return new HashMap<String, String>();
    }

    public static void setNotifications(String value) {
        getSelfPrefsEditor().putString(NOTIFICATIONS_KEY, value).commit();
    }

    public static String getNotifications() {
        return getSelfPrefs().getString(NOTIFICATIONS_KEY, null);
    }

    public static void setStbLastAddress(String value) {
        getSelfPrefsEditor().putString(STB_LAST_ADDRESS_KEY, value).commit();
    }

    public static String getStbLastAddress(String defaultValue) {
        return getSelfPrefs().getString(STB_LAST_ADDRESS_KEY, defaultValue);
    }

    public static void setStbManualAddress(String value) {
        getSelfPrefsEditor().putString(STB_MANUAL_ADDRESS_KEY, value).commit();
    }

    public static String getStbManualAddress(String defaultValue) {
        return getSelfPrefs().getString(STB_MANUAL_ADDRESS_KEY, defaultValue);
    }

    public static void setSelectedAudioTracks(final Map audioTracks) {
        // Serialises the map as a JSON object string, the same form getSelectedAudioTracks parses
        // back into a map of strings.
        final JSONObject jsonObject = new JSONObject(audioTracks);
        getSelfPrefsEditor().putString(SELECTED_AUDIOTRACKS_KEY, jsonObject.toString()).commit();
    }

    public static boolean isFavoritesFirstShow(){
        // The first-show flags read as true when unset, so after clear() each screen counts as
        // shown for the first time again.
        return getSelfPrefs().getBoolean(FAVORITES_FIRST_SHOW, true);
    }

    public static void setFavoritesFirstShow(boolean value){
        getSelfPrefsEditor().putBoolean(FAVORITES_FIRST_SHOW, value).commit(); 
    }

    public static boolean isBlockingScreenFirstShow(){
        return getSelfPrefs().getBoolean(BLOCKING_FIRST_SHOW, true);
    }

    public static void setBlockingScreenFirstShow(boolean value){
        getSelfPrefsEditor().putBoolean(BLOCKING_FIRST_SHOW, value).commit();
    }

    public static boolean isParentalRatingScreenFirstShow(){
        return getSelfPrefs().getBoolean(PR_FIRST_SHOW, true);
    }

    public static void setParentalRatingScreenFirstShow(boolean value){
        getSelfPrefsEditor().putBoolean(PR_FIRST_SHOW, value).commit();
    }

    public static boolean isPinFirstShow(){
        return getSelfPrefs().getBoolean(PIN_FIRST_SHOW, true);
    }

    public static void setPinFirstShow(boolean value){
        getSelfPrefsEditor().putBoolean(PIN_FIRST_SHOW, value).commit();
    }

    public static long getNotificationVisibilityTimeout() {
        // Falls back to NotificationTimeoutSettings.DEFAULT_NOTIFICATION_VISIBILITY_TIMEOUT until
        // a value has been stored.
        return getSelfPrefs().getLong(NOTIFICATION_VISIBILITY_TIMEOUT_KEY, NotificationTimeoutSettings.DEFAULT_NOTIFICATION_VISIBILITY_TIMEOUT);
    }

    public static void setNotificationVisibilityTimeoutKey(long value) {
        getSelfPrefsEditor().putLong(NOTIFICATION_VISIBILITY_TIMEOUT_KEY, value).commit();
    }

    public static int getAllowedNotificationsMask() {
        // Falls back to NotificationTypeSettings.DEFAULT_ALLOWED_NOTIFICATIONS_MASK until a mask
        // has been stored.
        return getSelfPrefs().getInt(ALLOWED_NOTIFICATIONS_KEY, NotificationTypeSettings.DEFAULT_ALLOWED_NOTIFICATIONS_MASK);
    }

    public static void setAllowedNotificationsMask(int value) {
        getSelfPrefsEditor().putInt(ALLOWED_NOTIFICATIONS_KEY, value).commit();
    }

    public static String getPaymentPhone() {
        return getSelfPrefs().getString(PAYMENT_PHONE_KEY, null);
    }

    public static void setPaymentPhone(String phone) {
        // A null phone removes the key, since putString with null acts as a removal, and
        // getPaymentPhone then returns null.
        getSelfPrefsEditor().putString(PAYMENT_PHONE_KEY, phone).commit();
    }

    private static SharedPreferences getSelfPrefs() {
        // Fetched from the application context on each call rather than held in a field;
        // MODE_PRIVATE limits the file to this app.
        return TheApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getSelfPrefsEditor() {
        return getSelfPrefs().edit();
    }

    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private SharedPrefs() {} // just for prevent instances creation
}

/*
 * Fans out app, auth, playback and UI events to up to four analytics back ends: Flurry, Google
 * Analytics (GA) through EasyTracker, the Facebook app events logger, and Bs. Flurry and GA run
 * only between startSession and endSession, and only when the policies allowed them at start time.
 * Every event method then checks the Flurry flag and the GA tracker field on its own, so a
 * disabled back end is skipped quietly. Bs and Facebook calls skip this session state and instead
 * check the policies on each call.
 */
package tv.privara.frontstagesdk.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.analytic.Bs;
import tv.privara.frontstagesdk.watching.content.refactoring.bshelper.PlaybackState;

public class AnalyticsManager {

    public static final String SOCIAL_NETWORK_VK = "vkontakte";
    public static final String SOCIAL_NETWORK_FACEBOOK = "facebook";

    /**
     * Holds the category, action, label and parameter key strings sent to Flurry and GA; changing
     * a value changes what the dashboards receive.
     */
    private static final class Tag {

        static final String ERROR_DESCRIPTION_NETWORK_ERROR = "Network Error: ";

        static final String CATEGORY_APP_CYCLE = "app_lifecycle";

        static final String APP_LAUNCH_FIRST_ACTION = "app_launch_first";
        static final String APP_LAUNCH_ACTION = "app_launch";
        static final String APP_TURN_OFF_ACTION = "app_turn_off";
        static final String APP_TURN_OFF_ACTION_PARAM = "screen_name";

        static final String CATEGORY_AUTHENTIFICATION = "authentification";
        static final String AUTH_REQUEST_TIME = "auth_request";
        static final String AUTH_FULL_TIME = "auth_full";
        static final String AUTH_MANUAL_SUCCESS_ACTION = "auth_manual_success";
        static final String AUTH_MANUAL_FAIL_ACTION = "auth_manual_fail";
        static final String AUTH_AUTO_SUCCESS_ACTION = "auth_auto_success";
        static final String AUTH_AUTO_FAIL_ACTION = "auth_auto_fail";
        static final String AUTH_FAIL_LABEL_NETWORK_ERROR = "network_error";
        static final String AUTH_FAIL_LABEL_MW_ERROR = "mw_error";
        static final String AUTH_AUTO_FAIL_ACTION_PARAM1 = "error_type";
        static final String AUTH_AUTO_FAIL_ACTION_PARAM2 = "error_code";

        static final String SEND_SMS_ACTION = "sms_send";
        static final String SEND_SMS_ACTION_PARAM = "status";
        static final String SEND_SMS_SENT = "sent";
        static final String SEND_SMS_ERROR = "error";

        static final String CATEGORY_CHANNEL_SELECT = "channel_select";
        static final String CHANNEL_SELECT_TVGID_ACTION = "channel_select_tvgid";
        static final String CHANNEL_SELECT_CATEGORIES_ACTION = "channel_select_categories";
        static final String CATEGORY_CHANNEL_SELECT_PARAM = "name";

        static final String CHANNEL_PACK_SUBSCRIBED_ACTION = "channel_pack_subscribe";
        static final String CHANNEL_PACK_UNSUBSCRIBED_ACTION = "channel_pack_unsubscribe";
        static final String CHANNEL_PACK_SUBSCRIBED_ACTION_PARAM = "name";

        static final String PIN_INPUT_ACTION = "pin_input";
        static final String PIN_INPUT_ACTION_PARAM = "result";
        static final String PIN_INPUT_LABEL_SUCCESS = "success";
        static final String PIN_INPUT_LABEL_FAIL = "fail";

        static final String HUB_OPEN_ACTION = "hub_open";
        static final String HUB_SELECT_ACTION = "hub_select";
        static final String HUB_PARAM_NAME = "screen_name";

        static final String CATEGORY_UI_INTERACTION = "ui_interaction";

        static final String SEARCH_ACTION = "search";

        static final String SOCIAL_NETWORK_ACTION = "share";
        static final String SOCIAL_NETWORK_ACTION_PARAM = "content";

        static final String REGISTRATION_USER_REGISTERED = "registration_new_user_registered";
        static final String CATEGORY_REGISTRATION = "registration";
    }

    /**
     * Zero stands for "no auth timing started yet"; the start epoch holds it until an auth start
     * event runs with GA active.
     */
    private static final long START_EPOCH = 0L;

    /**
     * True between a successful startSession and the next endSession; it keeps Flurry from being
     * started or ended twice.
     */
    private static boolean sIsFlurryStarted = false;

    /**
     * Non-null only while a GA session is active; every GA call is guarded by a null check on it.
     */
    private static EasyTracker sGaTracker;

    /**
     * Shared by both auth timers, so a later start call overwrites an earlier one; the two timings
     * can't overlap safely.
     */
    private static long sAuthStartEpoch = START_EPOCH;

    /**
     * Looks up the policy on every call, so a policy change applies to the next Bs call without a
     * new session.
     */
    private static boolean isBsAllowed() {
        return TheApplication.getPolicies().isBsAnalyticsAllowed();
    }

    /**
     * Safe to call again while a session is running, because each back end is set up only when its
     * flag or field shows it isn't active yet.
     */
    public static void startSession(Context startContext) {
        // The flag is set before the Flurry calls, so a second call never starts another session
        // even if one of these calls throws.
        if (!sIsFlurryStarted && TheApplication.getPolicies().isFlAnalyticsAllowed()) {
            sIsFlurryStarted = true;
            FlurryAgent.setLogEvents(true);
            FlurryAgent.setLogEnabled(true);
            FlurryAgent.onStartSession(startContext, TheApplication.getConfigManager().getFlurryAgentId());
        }

        // The policy is read only here, so turning GA off later doesn't stop a tracker that
        // already exists until endSession.
        if (sGaTracker == null && TheApplication.getPolicies().isGaAnalyticsAllowed()) {
            sGaTracker = EasyTracker.getInstance(startContext);
        }
    }

    /**
     * GA is only dropped, with no call made to the tracker, while Flurry gets an explicit end
     * call; afterwards every event method skips both.
     */
    public static void endSession(Context endContext) {
        if (sGaTracker != null) {
            sGaTracker = null;
        }

        if (sIsFlurryStarted) {
            sIsFlurryStarted = false;
            FlurryAgent.onEndSession(endContext);
        }
    }

    /**
     * Sets the shared epoch only when GA is active, because only the GA timing reads it; Flurry
     * times the event itself through a timed logEvent.
     */
    public static void authStartEvent() {
        if (sGaTracker != null) {
            sAuthStartEpoch = System.currentTimeMillis();
        }
        if (sIsFlurryStarted) {
            FlurryAgent.logEvent(Tag.AUTH_REQUEST_TIME, true);
        }
    }

    /**
     * Same as authStartEvent but under the full-auth name; it writes the same epoch, so it should
     * be paired with authFullEndEvent before another auth start.
     */
    public static void authFullStartEvent() {
        if (sGaTracker != null) {
            sAuthStartEpoch = System.currentTimeMillis();
        }
        if (sIsFlurryStarted) {
            FlurryAgent.logEvent(Tag.AUTH_FULL_TIME, true);
        }
    }

    /**
     * Ends the Flurry timed request event and sends GA the elapsed milliseconds.
     */
    public static void authEndEvent() {
        if (sIsFlurryStarted) {
            FlurryAgent.endTimedEvent(Tag.AUTH_REQUEST_TIME);
        }
        if (sGaTracker != null) {
            // Elapsed time from the shared epoch; for example, a start at 1000 ms and an end at
            // 1450 ms give 450. If no start ran with GA active, the epoch is still zero and the
            // result is the whole clock value.
            long time = System.currentTimeMillis() - sAuthStartEpoch;
            sGaTracker.send(MapBuilder.createTiming(Tag.CATEGORY_AUTHENTIFICATION, time,
                    Tag.AUTH_REQUEST_TIME, null).build());
        }
    }

    public static void authFullEndEvent() {
        if (sIsFlurryStarted) {
            FlurryAgent.endTimedEvent(Tag.AUTH_FULL_TIME);
        }
        if (sGaTracker != null) {
            long time = System.currentTimeMillis() - sAuthStartEpoch;
            sGaTracker.send(MapBuilder.createTiming(Tag.CATEGORY_AUTHENTIFICATION,
                    time, Tag.AUTH_FULL_TIME, null).build());
        }
    }

    /**
     * Maps the three flags to an action and label: success gives an auto or manual success action
     * with no label, and failure gives an auto or manual fail action with a network or mw label.
     */
    public static void authEvent(boolean success, boolean auto, boolean networkError,
                                 int errorCode) {
        // Skips the whole mapping when neither Flurry nor GA is active.
        if (sIsFlurryStarted || sGaTracker != null) {
            String label = null;
            String action;
            if (success) {
                if (auto) {
                    action = Tag.AUTH_AUTO_SUCCESS_ACTION;
                } else {
                    action = Tag.AUTH_MANUAL_SUCCESS_ACTION;
                }
            } else {
                // networkError is read only on the failure path; on success the label stays null.
                if (networkError) {
                    label = Tag.AUTH_FAIL_LABEL_NETWORK_ERROR;
                } else {
                    label = Tag.AUTH_FAIL_LABEL_MW_ERROR;
                }
                if (auto) {
                    action = Tag.AUTH_AUTO_FAIL_ACTION;
                } else {
                    action = Tag.AUTH_MANUAL_FAIL_ACTION;
                }
            }
            // GA gets the error code as the event value even on success, for example errorCode 0
            // becomes 0L.
            if (sGaTracker != null) {
                sGaTracker.send(MapBuilder.createEvent(Tag.CATEGORY_AUTHENTIFICATION, action,
                        label, (long) errorCode).build());
            }
            // The Flurry parameters hold the label and the code text; for auth_auto_success with
            // code 0 they are error_type mapped to null and error_code mapped to "0".
            if (sIsFlurryStarted) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(Tag.AUTH_AUTO_FAIL_ACTION_PARAM1, label);
                params.put(Tag.AUTH_AUTO_FAIL_ACTION_PARAM2, String.valueOf(errorCode));

                FlurryAgent.logEvent(action, params);
            }
        }
    }

    /**
     * Both back ends get the same sent or error word: as the GA label under the authentication
     * category, and as the status parameter in Flurry.
     */
    public static void smsSentEvent(boolean success) {
        if (sGaTracker != null) {
            String label = success ? Tag.SEND_SMS_SENT : Tag.SEND_SMS_ERROR;

            sGaTracker.send(MapBuilder.createEvent(Tag.CATEGORY_AUTHENTIFICATION,
                    Tag.SEND_SMS_ACTION, label, null).build());
        }
        if (sIsFlurryStarted) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(Tag.SEND_SMS_ACTION_PARAM, success ? Tag.SEND_SMS_SENT : Tag.SEND_SMS_ERROR);

            FlurryAgent.logEvent(Tag.SEND_SMS_ACTION, params);
        }
    }

    /**
     * Picks the first-launch action or the plain launch action once for each back end, with no
     * label or value for GA.
     */
    public static void appLaunchEvent(boolean firstLaunch) {
        if (sGaTracker != null) {
            String action = firstLaunch ? Tag.APP_LAUNCH_FIRST_ACTION : Tag.APP_LAUNCH_ACTION;

            sGaTracker.send(MapBuilder.createEvent(Tag.CATEGORY_APP_CYCLE,
                    action, null, null).build());
        }
        if (sIsFlurryStarted) {
            FlurryAgent.logEvent(firstLaunch ? Tag.APP_LAUNCH_FIRST_ACTION : Tag.APP_LAUNCH_ACTION);
        }
    }

    /**
     * A null screen name skips only the Flurry and GA turn-off event; the Bs pause and Facebook
     * deactivate calls below still run.
     */
    public static void appPauseEvent(String screenName, Context context) {
        if (screenName != null) {
            if (sGaTracker != null) {
                sGaTracker.send(MapBuilder.createEvent(Tag.CATEGORY_APP_CYCLE,
                        Tag.APP_TURN_OFF_ACTION, screenName, null).build());
            }
            if (sIsFlurryStarted) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(Tag.APP_TURN_OFF_ACTION_PARAM, screenName);

                FlurryAgent.logEvent(Tag.APP_TURN_OFF_ACTION, params);
            }
        }
        // Bs and Facebook are gated by their policies, not by startSession, so they work even when
        // no session is active.
        if (isBsAllowed()) {
            Bs.onAppPause();
        }
        if (TheApplication.getPolicies().isFBAnalyticEnabled()) {
            AppEventsLogger.deactivateApp(context);
        }

    }

    /**
     * Counterpart of appPauseEvent for Bs and Facebook only; it sends no Flurry or GA resume
     * event.
     */
    public static void appResumeEvent(Context context) {
        if (isBsAllowed()) {
            Bs.onAppResume();
        }
        if (TheApplication.getPolicies().isFBAnalyticEnabled()) {
            AppEventsLogger.activateApp(context);
        }
    }

    /**
     * Forwards to EasyTracker's activity tracking only while GA is active; pair it with
     * activityStopEvent for the same activity.
     */
    public static void activityStartEvent(Activity startActivity) {
        if (sGaTracker != null) {
            sGaTracker.activityStart(startActivity);
        }
    }

    public static void activityStopEvent(Activity stopActivity) {
        if (sGaTracker != null) {
            sGaTracker.activityStop(stopActivity);
        }
    }

    /**
     * GA records a non-fatal exception whose description is the prefix plus the code, for example
     * "Network Error: 404", and Flurry logs an event under that same text.
     */
    public static void httpResponseStatusCodeEvent(int statusCode) {
        if (sGaTracker != null) {
            sGaTracker.send(MapBuilder.createException(
                    Tag.ERROR_DESCRIPTION_NETWORK_ERROR + statusCode, false).build());
        }
        if (sIsFlurryStarted) {
            FlurryAgent.logEvent(Tag.ERROR_DESCRIPTION_NETWORK_ERROR + statusCode);
        }
    }

    /**
     * Uses the same prefix and non-fatal exception form as the HTTP status event, so the two kinds
     * can't be told apart by description alone.
     */
    public static void playerErrorEvent(int errorCode) {
        if (sGaTracker != null) {
            sGaTracker.send(MapBuilder.createException(
                    Tag.ERROR_DESCRIPTION_NETWORK_ERROR + errorCode, false).build());
        }

        if (sIsFlurryStarted) {
            FlurryAgent.logEvent(Tag.ERROR_DESCRIPTION_NETWORK_ERROR + errorCode);
        }
    }

    /**
     * Sends the channel name as the GA label under the program-list action; Flurry gets the
     * category name as its event, so it can't tell this source apart from the categories one.
     */
    public static void channelSelectEventFromProgramList(String channelName) {
        if (channelName != null) {
            if (sGaTracker != null) {
                sGaTracker.send(MapBuilder.createEvent(Tag.CATEGORY_CHANNEL_SELECT,
                        Tag.CHANNEL_SELECT_TVGID_ACTION, channelName, null).build());
            }
            if (sIsFlurryStarted) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(Tag.CATEGORY_CHANNEL_SELECT_PARAM, channelName);

                FlurryAgent.logEvent(Tag.CATEGORY_CHANNEL_SELECT, params);
            }
        }
    }

    /**
     * Differs from the program-list version only in the GA action; the Flurry event is identical.
     */
    public static void channelSelectEventFromCategories(String channelName) {
        if (channelName != null) {
            if (sGaTracker != null) {
                sGaTracker.send(MapBuilder.createEvent(Tag.CATEGORY_CHANNEL_SELECT,
                        Tag.CHANNEL_SELECT_CATEGORIES_ACTION, channelName, null).build());
            }
            if (sIsFlurryStarted) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(Tag.CATEGORY_CHANNEL_SELECT_PARAM, channelName);

                FlurryAgent.logEvent(Tag.CATEGORY_CHANNEL_SELECT, params);
            }
        }
    }

    /**
     * No null check on the package name, unlike the channel select events, so a null name is
     * passed to both back ends.
     */
    public static void channelPackageSubscriptionEvent(boolean subscribed, String channelPackageName) {
        if (sIsFlurryStarted) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(Tag.CHANNEL_PACK_SUBSCRIBED_ACTION_PARAM, channelPackageName);

            FlurryAgent.logEvent(subscribed ? Tag.CHANNEL_PACK_SUBSCRIBED_ACTION : Tag.CHANNEL_PACK_UNSUBSCRIBED_ACTION, params);
        }
        if (sGaTracker != null) {
            sGaTracker.send(MapBuilder.createEvent(Tag.CATEGORY_UI_INTERACTION,
                    subscribed ? Tag.CHANNEL_PACK_SUBSCRIBED_ACTION : Tag.CHANNEL_PACK_UNSUBSCRIBED_ACTION,
                    channelPackageName, null).build());
        }
    }

    /**
     * The success or fail word goes to Flurry as the result parameter and to GA as the label of
     * the pin input action.
     */
    public static void pinVerifyEvent(boolean success) {
        if (sIsFlurryStarted) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(Tag.PIN_INPUT_ACTION_PARAM, success ? Tag.PIN_INPUT_LABEL_SUCCESS : Tag.PIN_INPUT_LABEL_FAIL);

            FlurryAgent.logEvent(Tag.PIN_INPUT_ACTION, params);
        }
        if (sGaTracker != null) {
            sGaTracker.send(MapBuilder.createEvent(Tag.CATEGORY_UI_INTERACTION,
                    Tag.PIN_INPUT_ACTION, success ? Tag.PIN_INPUT_LABEL_SUCCESS : Tag.PIN_INPUT_LABEL_FAIL, null).build());
        }
    }

    public static void hubOpenEvent() {
        if (sIsFlurryStarted) {
            FlurryAgent.logEvent(Tag.HUB_OPEN_ACTION);
        }
        if (sGaTracker != null) {
            sGaTracker.send(MapBuilder.createEvent(Tag.CATEGORY_UI_INTERACTION,
                    Tag.HUB_OPEN_ACTION, null, null).build());
        }
    }

    /**
     * TextUtils.isEmpty rejects both null and the empty string, so blank names send nothing to
     * either back end.
     */
    public static void hubItemSelectEvent(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (sIsFlurryStarted) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(Tag.HUB_PARAM_NAME, name);

                FlurryAgent.logEvent(Tag.HUB_SELECT_ACTION, params);
            }
            if (sGaTracker != null) {
                sGaTracker.send(MapBuilder.createEvent(Tag.CATEGORY_UI_INTERACTION,
                        Tag.HUB_SELECT_ACTION, name, null).build());
            }
        }
    }

    /**
     * Null status sends nothing; otherwise the status is the GA label and the Flurry parameter
     * under the search action.
     */
    public static void searchEvent(String status) {
        if (status != null) {
            if (sGaTracker != null) {
                sGaTracker.send(MapBuilder.createEvent(Tag.CATEGORY_UI_INTERACTION,
                        Tag.SEARCH_ACTION, status, null).build());
            }
            if (sIsFlurryStarted) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(Tag.SEND_SMS_ACTION_PARAM, status);

                FlurryAgent.logEvent(Tag.SEARCH_ACTION, params);
            }
        }
    }

    /**
     * The social network argument becomes the GA category, so GA groups shares by network, while
     * Flurry gets only the content name.
     */
    public static void socialPostContentNameEvent(String socialNetwork, String contentName) {

        if (contentName != null) {
            if (sGaTracker != null) {
                sGaTracker.send(MapBuilder.createEvent(socialNetwork,
                        Tag.SOCIAL_NETWORK_ACTION, contentName, null).build());
            }
            if (sIsFlurryStarted) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(Tag.SOCIAL_NETWORK_ACTION_PARAM, contentName);

                FlurryAgent.logEvent(Tag.SOCIAL_NETWORK_ACTION, params);
            }
        }
    }

    /**
     * Only Bs receives playback state; Flurry and GA get nothing here.
     */
    public static void playbackEvent(PlaybackState playbackState) {
        if (isBsAllowed()) {
            Bs.onPlayback(playbackState);
        }
    }
    
    /**
     * Sends no label or value; the action string is used as the Flurry event name and as the GA
     * action under the registration category.
     */
    public static void newUserRegistered() {
        if (sIsFlurryStarted) {
            FlurryAgent.logEvent(Tag.REGISTRATION_USER_REGISTERED);
        }
        if (sGaTracker != null) {
            sGaTracker.send(MapBuilder.createEvent(Tag.CATEGORY_REGISTRATION,
                    Tag.REGISTRATION_USER_REGISTERED, null, null).build());
        }
    }
}

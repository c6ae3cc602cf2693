/*
 * Singleton that links the device's GCM registration id to the signed-in household user on the
 * backend. enablePushNotifications either reuses a stored GCM registration id or asks GCMRegistrar
 * to start a registration; onRegisteredInGCM then sends the id with the user id through
 * RequestManager, and this object receives the outcome as the RequestResultReceiver. Only the
 * request whose id is kept in mRegisterGcmTokenRequestId sets the registered-on-server flag or is
 * retried. disablePushNotifications drops that tracking, sends the token with the enable flag
 * false, and clears the cached user id.
 */
package tv.privara.frontstagesdk.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.model.Household;
import tv.privara.frontstagesdk.network.NetworkManager;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.DetachableRequestResultReceiver;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;

public class PushManager implements RequestResultReceiver {
    /**
     * Sentinel meaning no user id is cached; it is Integer.MIN_VALUE widened to long, so a real id
     * of -2147483648 would be treated as missing.
     */
    private static final long INVALID_USERID = Integer.MIN_VALUE;

    /**
     * Id returned by RequestManager.sendGcmToken for the latest register call; both result
     * callbacks compare against it, and it becomes null when requests are cancelled.
     */
    private String mRegisterGcmTokenRequestId;
    private long mUserId = INVALID_USERID;
    /**
     * Created lazily by getResultReceiver and destroyed in clearResultReceiver; volatile so a
     * cleared reference is seen by other threads.
     */
    private volatile DetachableRequestResultReceiver mResultReceiver;


    public static PushManager getInstance() {
        return PushManagerHolder.INSTANCE;
    }

    /**
     * Starts to recieve GCM notification pushes.
     */
    public boolean enablePushNotifications() {
        Log.trace(Log.CONTROLLER);

        // check for pushes availability
        if (!TheApplication.getPolicies().isGcmPushesAllowed()) {
            Log.d(Log.CONTROLLER, "Gcm pushes are disabled");
            return false;
        }

        Context context = TheApplication.getAppContext();
        // When an id is already stored, the server-side registration runs at once and no new GCM
        // registration is started.
        if (GCMRegistrar.isRegistered(context)) {
            String id = GCMRegistrar.getRegistrationId(context);
            onRegisteredInGCM(id);

            return true;
        }

        try {
            // Make sure the device has the proper dependencies.
            GCMRegistrar.checkDevice(context);

            // Make sure the manifest was properly set.
            if (TheApplication.getPolicies().isDebugMode()) {
                // The manifest check runs only in debug mode; checkDevice above always runs and,
                // like any failure in this block, ends in the catch returning false.
                GCMRegistrar.checkManifest(context);
            }

            // An empty sender id aborts with false; otherwise GCMRegistrar.register starts
            // registration asynchronously, so true means only that the attempt began.
            String senderId = TheApplication.getConfigManager().getGcmId();
            if (TextUtils.isEmpty(senderId)) {
                Log.e(Log.CONTROLLER, "Invalid gcm sender Id");
                return false;
            }

            // Get GCM registration id
            GCMRegistrar.register(context, senderId);
            return true;
        } catch (Exception ex) {
            Log.e(Log.CONTROLLER, ex);
            return false;
        }
    }

    public void onDestroy() {
        Log.trace(Log.CONTROLLER);

        GCMRegistrar.onDestroy(TheApplication.getAppContext());
    }

    /**
     * Stops to receive GCM pushes.
     */
    public void disablePushNotifications() {
        Log.trace(Log.CONTROLLER);

        // Cancelling first clears mRegisterGcmTokenRequestId, so a pending register response no
        // longer sets the flag or gets retried; the receiver passed below is a freshly created
        // one.
        cancelAllRequests();

        long userId = getUserId();
        // The disable call is sent only when both a user id and a stored GCM id exist; its request
        // id is not kept, so its result is neither tracked nor retried.
        if (userId != INVALID_USERID) {
            Context context = TheApplication.getAppContext();
            String regId = GCMRegistrar.getRegistrationId(context);
            if (!TextUtils.isEmpty(regId)) {
                RequestManager.sendGcmToken(regId, userId, false, getResultReceiver(), this);
            }
        }

        // Cleared so the next getUserId reloads the user from the auth manager.
        mUserId = INVALID_USERID;

        // The local registered-on-server flag is cleared whether or not the disable request was
        // sent.
        GCMRegistrar.setRegisteredOnServer(TheApplication.getAppContext(), false);
    }

    // called after registration in GCM system
    public void onRegisteredInGCM(String gcmRegistrationId) {
        Log.trace(Log.CONTROLLER);

        long userId = getUserId();
        if (userId != INVALID_USERID) {
            // Any earlier register request still pending is cancelled so only the newest id is
            // tracked; with no user id nothing is sent.
            RequestManager.cancelRequestsByIds(mRegisterGcmTokenRequestId);

            mRegisterGcmTokenRequestId = RequestManager.sendGcmToken(gcmRegistrationId, userId, true, getResultReceiver(), this);
        }
    }

    private long getUserId() {
        // get saved userId
        if (mUserId == INVALID_USERID) {
            Household user = TheApplication.getAuthManager().getUser();
            if (user != null) {
                mUserId = user.getId();
            }
        }

        return mUserId;
    }

    public void onUnregisteredInGCM(String regId) {
        Log.trace(Log.CONTROLLER, regId);

        GCMRegistrar.setRegisteredOnServer(TheApplication.getAppContext(), false);
    }

    @Override
    public void onRequestFinished(BaseRequest<?> request, String requestId, Object result, long extraData, int transactionId) {
        Log.trace(Log.CONTROLLER, request, "response:", result);

        // Only the tracked register request sets the flag; other results, such as the disable
        // call, are just logged.
        if (TextUtils.equals(requestId, mRegisterGcmTokenRequestId)) {
            // Device registered on server
            Context context = TheApplication.getAppContext();
            GCMRegistrar.setRegisteredOnServer(context, true);
        }
    }

    @Override
    public void onRequestError(BaseRequest<?> request, String requestId, ExceptionWithErrorCode ex, long extraData, int transactionId) {
        Log.trace(Log.CONTROLLER, request, ex);

        if (TextUtils.equals(requestId, mRegisterGcmTokenRequestId)) {
            // A bad-request server error ends the attempt; network errors and every other error
            // are repeated after NetworkManager.getRrDelayMillis(), passing the same requestId.
            if (ex.isNetworkError() || !ex.isServerErrorBadRequest()) {
                // retry request
                RequestManager.repeatRequest(request, requestId, NetworkManager.getRrDelayMillis(), getResultReceiver(), extraData, transactionId, this);
            }
        }
    }

    /**
     * Stops tracking by nulling the request id and destroying the current receiver, so a later
     * result no longer matches the id.
     */
    protected void cancelAllRequests() {
        // requests
        mRegisterGcmTokenRequestId = null;

        // result receivers
        clearResultReceiver();
    }

    private void clearResultReceiver() {
        // Read into a local and nulled before destroy, so a later getResultReceiver builds a new
        // receiver instead of returning the destroyed one.
        DetachableRequestResultReceiver resultReceiver = mResultReceiver;
        mResultReceiver = null;
        if (resultReceiver != null) {
            resultReceiver.destroy();
        }
    }

    private RequestResultReceiver getResultReceiver() {
        if (mResultReceiver == null) {
            mResultReceiver = new DetachableRequestResultReceiver(this);
        }
        return mResultReceiver;
    }


    /**
     * Holder class defers creating the instance until the first getInstance call; JVM class
     * initialization makes that creation happen once.
     */
    private static class PushManagerHolder {
        private static final PushManager INSTANCE = new PushManager();
    }

    private PushManager() {

    }
}

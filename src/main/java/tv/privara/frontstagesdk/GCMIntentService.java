/*
 * Receives GCM callbacks. Registration and unregistration ids go to PushManager, and errors are
 * only logged. An incoming message must pass three checks before NotificationController gets an
 * event built by the shared factory: GCM pushes must be allowed by policy, more than one second
 * must have passed since the last accepted message, and the message's "from" value must match one
 * of the service's sender ids, ignoring case. The last-accepted timestamp is static, so the spike
 * window is shared by all instances of the service.
 */
package tv.privara.frontstagesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;

import tv.privara.frontstagesdk.controller.PushManager;
import tv.privara.frontstagesdk.controller.notify.NotificationController;
import tv.privara.frontstagesdk.controller.notify.NotificationEventFactory;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Key name of sender id in messages.
     * 
     */
    private static final String SENDER_KEY = "from";

    /**
     * Spike timeout (millis).
     * 
     */
    private static final long SPIKE_TIMEOUT = 1000;

    /**
     * Event factory to make events.
     * 
     */
    private static NotificationEventFactory sEventFactory = new NotificationEventFactory();

    /**
     * Last valid message received epoch (millis).
     * 
     */
    private static long mLastValidMesssageEpoch;

    public GCMIntentService() {
        // The base class takes its sender id from the config manager, so TheApplication must be
        // able to return it when the service is constructed.
        super(TheApplication.getConfigManager().getGcmId());
    }

    @Override
    protected void onError(Context context, String id) {
        Log.e(Log.CONTROLLER, id);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.d(Log.CONTROLLER);
        if (!TheApplication.getPolicies().isGcmPushesAllowed()) {
            Log.d(Log.CONTROLLER, "Gcm pushes are disabled");
        } else if (System.currentTimeMillis() - mLastValidMesssageEpoch <= SPIKE_TIMEOUT) {
            Log.w(Log.CONTROLLER, "Push message received during spike timeout");
        } else {
            Bundle data = intent.getExtras();
            // The sender check runs only after the policy and spike checks, so messages dropped
            // earlier are never validated.
            if (validateMessage(context, data)) {
                // The timestamp is recorded before the event is built and handed on, so the spike
                // window starts even if that hand-off fails.
                mLastValidMesssageEpoch = System.currentTimeMillis();
                NotificationController.getInstance().handlePushEvent(sEventFactory.makeEvent(context, data));
            }
        }
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        Log.trace(Log.CONTROLLER, regId);
        PushManager.getInstance().onRegisteredInGCM(regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.trace(Log.CONTROLLER, regId);
        PushManager.getInstance().onUnregisteredInGCM(regId);
    }

    /**
     * Message validation: checks sender id to prevent spoofing.
     * 
     * @param context
     *            Context.
     * @param data
     *            Message data.
     * @return Message validation result.
     */
    private boolean validateMessage(Context context, Bundle data) {
        Log.trace(Log.CONTROLLER);
        // A message with no extras bundle is treated the same as one with no sender id.
        final String senderId = data != null ? data.getString(SENDER_KEY) : null;
        if (senderId == null) {
            Log.w(Log.CONTROLLER, "Invalid sender id");
        } else {
            final String selfIds[] = getSenderIds(context);
            // A null list of own sender ids rejects every message; otherwise the first
            // case-insensitive match accepts it.
            if (selfIds == null) {
                Log.e(Log.CONTROLLER, "Invald self sender id");
            } else {
                for (final String selfId : selfIds) {
                    if (TextHelper.equalsIc(senderId, selfId)) {
                        return true;
                    }
                }
                Log.w(Log.CONTROLLER, "Sender id mismatch");
            }
        }
        return false;
    }
}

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

/**
 * Receives GCM callbacks. A push is handled only when the policy allows it, no other push was
 * accepted within the last second, and its sender matches one of this app's sender ids.
 */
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
        super(TheApplication.getConfigManager().getGcmId());
    }

    @Override
    protected void onError(Context context, String id) {
        Log.e(1024, id);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.d(1024);
        if (!TheApplication.getPolicies().isGcmPushesAllowed()) {
            Log.d(1024, "Gcm pushes are disabled");
        } else if (System.currentTimeMillis() - mLastValidMesssageEpoch <= SPIKE_TIMEOUT) {
            Log.w(1024, "Push message received during spike timeout");
        } else {
            Bundle data = intent.getExtras();
            if (validateMessage(context, data)) {
                // The epoch is stamped before the event is built, so a push that fails in the
                // factory still opens the spike window.
                mLastValidMesssageEpoch = System.currentTimeMillis();
                NotificationController.getInstance().handlePushEvent(sEventFactory.makeEvent(context, data));
            }
        }
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        Log.trace(1024, regId);
        PushManager.getInstance().onRegisteredInGCM(regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.trace(1024, regId);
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
        Log.trace(1024);
        // Missing extras and a missing "from" field are both rejected.
        final String senderId = data != null ? data.getString(SENDER_KEY) : null;
        if (senderId == null) {
            Log.w(1024, "Invalid sender id");
        } else {
            final String selfIds[] = getSenderIds(context);
            if (selfIds == null) {
                Log.e(1024, "Invald self sender id");
            } else {
                for (final String selfId : selfIds) {
                    // Sender ids are compared ignoring case, and any one match is enough.
                    if (TextHelper.equalsIc(senderId, selfId)) {
                        return true;
                    }
                }
                Log.w(1024, "Sender id mismatch");
            }
        }
        return false;
    }
}

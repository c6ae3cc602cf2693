/*
 * Holds channel-token tracking state in one shared instance and posts subscription events to
 * MessageSubscriptionManager on the Gdx thread.
 */
package tv.privara.frontstagesdk.watching;

import tv.privara.frontstagesdk.MessageSubscriptionManager;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;

public class ChannelTokensHandler {
    private static final ChannelTokensHandler INSTANCE = new ChannelTokensHandler();
    /**
     * These fields are volatile so a write made on one thread is seen by reads on other threads
     * without locking.
     */
    private volatile boolean mShouldTrackTokens = false;
    private volatile long mPeriod = 0;
    private volatile long mLastEpochTokenReceived = 0;
    /**
     * Reusable Runnable that logs the expiry and hands off to notifyExpired.
     */
    private Runnable mTrackRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(Log.CONTROLLER, "Token expired after period waiting in app");
            notifyExpired();
        }
    };

    private void startTracking(long period) {
        Log.d(Log.CONTROLLER, "Start track channel token for period: ", period);
    }

    private void notifyChanged(final int subscriptionEvent) {
        // The event is delivered later on the Gdx thread rather than on the caller's thread;
        // subscriptionEvent is final because the Runnable captures it.
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                MessageSubscriptionManager.getInstance().notify(subscriptionEvent);
            }
        });
    }

    public static ChannelTokensHandler getInstance() {
        return INSTANCE;
    }

    public void onAppResumed() {
        if (mShouldTrackTokens) {
        }
    }

    public void onLogout() {

    }

    public void setNextExpirationPeriod(Long period) {

    }

    private void notifyExpired() {
        if (mShouldTrackTokens) {
        }
    }
}

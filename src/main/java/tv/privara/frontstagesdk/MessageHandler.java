package tv.privara.frontstagesdk;

import android.os.Message;

/**
 * Subscriber of <code>MessageSubscriptionManager</code>: gets the messages of the kinds it
 * subscribed to.
 */
public interface MessageHandler {

    void handleMessage(Message msg);
}

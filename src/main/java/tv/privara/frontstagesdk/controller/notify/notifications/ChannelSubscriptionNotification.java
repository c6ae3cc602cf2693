/*
 * Channel-package kind of subscription push. The JSON body goes straight to the shared base
 * together with the ChannelSubscription type, and this subclass only supplies how a service id
 * resolves and which string resources are used for the full and short subscribe and unsubscribe
 * texts.
 */
package tv.privara.frontstagesdk.controller.notify.notifications;

import org.json.JSONObject;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.ChannelServicesCache;
import tv.privara.frontstagesdk.controller.notify.NotificationType;
import tv.privara.frontstagesdk.model.ServiceModel;

/**
 * A channel package was added to or removed from the subscription; the service is looked up in
 * ChannelServicesCache.
 */
public final class ChannelSubscriptionNotification extends AbstractSubscriptionNotification {

    public ChannelSubscriptionNotification(JSONObject body) {
        super(NotificationType.ChannelSubscription, body);
    }

    /**
     * The lookup runs against ChannelServicesCache's current content, so the result depends on
     * what that cache holds when this is called.
     */
    @Override
    protected ServiceModel getService(long id) {
        return ChannelServicesCache.getInstance().getChannelService(id);
    }

    @Override
    protected int getSubscribeText() {
        return R.string.notify_channel_subscribed_text;
    }

    @Override
    protected int getUnsubscribeText() {
        return R.string.notify_channel_unsubscribed_text;
    }

    /**
     * The short texts pair with the two full ones above: one for subscribe, one for unsubscribe.
     */
    @Override
    protected int getSubscribeShortText() {
        return R.string.notify_channel_subscribed_short_text;
    }

    @Override
    protected int getUnsubscribeShortText() {
        return R.string.notify_channel_unsubscribed_short_text;
    }
}

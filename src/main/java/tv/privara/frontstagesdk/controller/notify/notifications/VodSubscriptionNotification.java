/*
 * Video-package kind of subscription push. The JSON body goes to the shared base with the
 * VodSubscription type, and this subclass supplies the service lookup and the string resources for
 * the full and short subscribe and unsubscribe texts.
 */
package tv.privara.frontstagesdk.controller.notify.notifications;

import org.json.JSONObject;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.vod.VodServices;
import tv.privara.frontstagesdk.controller.notify.NotificationType;
import tv.privara.frontstagesdk.model.ServiceModel;

/**
 * A video package was added to or removed from the subscription; the service is looked up in
 * VodServices.
 */
public final class VodSubscriptionNotification extends AbstractSubscriptionNotification {

    public VodSubscriptionNotification(JSONObject body) {
        super(NotificationType.VodSubscription, body);
    }

    /**
     * The id is resolved through VodServices' current service list, so what comes back depends on
     * what it holds at the time.
     */
    @Override
    protected ServiceModel getService(long id) {
        return VodServices.getInstance().getServiceById(id);
    }

    @Override
    protected int getSubscribeText() {
        return R.string.notify_vod_subscribed_text;
    }

    @Override
    protected int getUnsubscribeText() {
        return R.string.notify_vod_unsubscribed_text;
    }

    /**
     * The short texts pair with the two full ones above.
     */
    @Override
    protected int getSubscribeShortText() {
        return R.string.notify_vod_subscribed_short_text;
    }

    @Override
    protected int getUnsubscribeShortText() {
        return R.string.notify_vod_unsubscribed_short_text;
    }
}

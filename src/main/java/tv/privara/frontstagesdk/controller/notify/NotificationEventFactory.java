package tv.privara.frontstagesdk.controller.notify;

import android.content.Context;
import android.os.Bundle;

import tv.privara.frontstagesdk.cache.ChannelServicesCache;
import tv.privara.frontstagesdk.cache.vod.VodServices;
import tv.privara.frontstagesdk.controller.notify.events.ChannelSubscriptionEvent;
import tv.privara.frontstagesdk.controller.notify.events.NewsNotificationEvent;
import tv.privara.frontstagesdk.controller.notify.events.ReminderEvent;
import tv.privara.frontstagesdk.controller.notify.events.UserChangesEvent;
import tv.privara.frontstagesdk.controller.notify.events.VodSubscriptionEvent;
import tv.privara.frontstagesdk.util.Log;

/**
 * Turns a push payload into its event. The extra "type" names a NotificationType (ignoring case);
 * the extra "params" carries the JSON body the event reads.
 */
public class NotificationEventFactory {
	public static final String TYPE_KEY = "type";

	/**
	 * Returns null for an unknown type. A subscription push that arrives within the push interval
	 * after this app's own subscription change is dropped too: that change already set up the new
	 * state.
	 */
	public NotificationEvent makeEvent(Context context, Bundle data) {
		NotificationType type = getType(data.getString(TYPE_KEY));
		Log.d(Log.CONTROLLER, "Push type:", type);
		if (type == null) {
			return null;
		}
		switch (type) {
			case Remind:
				return new ReminderEvent(context, data);
			case News:
				return new NewsNotificationEvent(context, data);
			case UserChanges:
				return new UserChangesEvent(context, data);
			case ChannelSubscription:
				return isOwnChange(ChannelServicesCache.getInstance().getLastSubscriptionEpoch(),
						ChannelServicesCache.PUSH_MESSAGE_RECEIVE_INTERVAL_MS) ? null : new ChannelSubscriptionEvent(context, data);
			case VodSubscription:
				return isOwnChange(VodServices.getInstance().getLastSubscriptionEpoch(),
						VodServices.PUSH_MESSAGE_RECEIVE_INTERVAL_MS) ? null : new VodSubscriptionEvent(context, data);
			default:
				return null;
		}
	}

	private static NotificationType getType(String name) {
		for (NotificationType type : NotificationType.values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}

	private static boolean isOwnChange(long lastSubscriptionEpoch, long interval) {
		return System.currentTimeMillis() - lastSubscriptionEpoch < interval;
	}
}

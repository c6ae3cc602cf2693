/*
 * Push event for a channel pack subscription: when an activity exists it asks the auth manager to
 * log in again with channel setup requested. It shares the pack-subscribed UI mask with
 * VodSubscriptionEvent, so one setting shows or hides both.
 */
package tv.privara.frontstagesdk.controller.notify.events;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.notify.notifications.ChannelSubscriptionNotification;
import tv.privara.frontstagesdk.help.NotificationTypeSettings;
import tv.privara.frontstagesdk.requests.ReloginCommand;

public class ChannelSubscriptionEvent extends AbstractUINotificationEvent<ChannelSubscriptionNotification> {

	public ChannelSubscriptionEvent(Context context, Bundle notificationBody) {
		super(context, notificationBody);
	}

	@Override
	protected ChannelSubscriptionNotification makeNotification(JSONObject notificationBody) {
		return new ChannelSubscriptionNotification(notificationBody);
	}

	@Override
	protected void onExecute() {
		TheApplication.getAuthManager().onReloginNeeded(ReloginCommand.BUILDER.setSetupChannels(true));
	}

	@Override
	protected int getUIMask() {
		return NotificationTypeSettings.NOTIFICATION_PACK_SUBSCRIBED_TYPE.mask;
	}

}

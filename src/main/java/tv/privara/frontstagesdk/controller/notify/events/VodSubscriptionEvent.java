/*
 * Push event for a VOD subscription: when an activity exists it triggers a relogin with VOD setup
 * requested. Its UI mask is the same pack-subscribed one that ChannelSubscriptionEvent uses, so
 * both are shown or hidden together.
 */
package tv.privara.frontstagesdk.controller.notify.events;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.notify.notifications.VodSubscriptionNotification;
import tv.privara.frontstagesdk.help.NotificationTypeSettings;
import tv.privara.frontstagesdk.requests.ReloginCommand;

public class VodSubscriptionEvent extends AbstractUINotificationEvent<VodSubscriptionNotification> {

	public VodSubscriptionEvent(Context context, Bundle notificationBody) {
		super(context, notificationBody);
	}

	@Override
	protected VodSubscriptionNotification makeNotification(JSONObject notificationBody) {
		return new VodSubscriptionNotification(notificationBody);
	}

	@Override
	protected void onExecute() {
		TheApplication.getAuthManager().onReloginNeeded(ReloginCommand.BUILDER.setSetupVod(true));
	}

	@Override
	protected int getUIMask() {
		return NotificationTypeSettings.NOTIFICATION_PACK_SUBSCRIBED_TYPE.mask;
	}

}

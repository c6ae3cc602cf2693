/*
 * Push event for a change to the user: when an activity exists it triggers a relogin with user
 * setup requested. It shows a message only if the user-changed type is enabled in the allowed
 * mask.
 */
package tv.privara.frontstagesdk.controller.notify.events;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.notify.notifications.UserChangesNotification;
import tv.privara.frontstagesdk.help.NotificationTypeSettings;
import tv.privara.frontstagesdk.requests.ReloginCommand;

public class UserChangesEvent extends AbstractUINotificationEvent<UserChangesNotification> {

	public UserChangesEvent(Context context, Bundle notificationBody) {
		super(context, notificationBody);
	}

	@Override
	protected UserChangesNotification makeNotification(JSONObject notificationBody) {
		return new UserChangesNotification(notificationBody);
	}

	@Override
	protected void onExecute() {
		TheApplication.getAuthManager().onReloginNeeded(ReloginCommand.BUILDER.setSetupUser(true));
	}

	@Override
	protected int getUIMask() {
		return NotificationTypeSettings.NOTIFICATION_USER_CHANGED_TYPE.mask;
	}


}

/*
 * Base of every push event: it turns the incoming Bundle's "params" entry into JSON and gives
 * subclasses the controller's foreground and context checks.
 * NotificationController.handlePushEvent calls onReceived, which each subclass defines; the keys
 * below name the extras that tray intents carry back.
 */
package tv.privara.frontstagesdk.controller.notify;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import org.json.JSONObject;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.util.MiscHelper;

public abstract class NotificationEvent {
	// Clicking on notification - in foreground mode action with parameters
	public interface ExplicitClickListener extends Parcelable {
		// Use provided listener interface to trigger notification action
		void onClicked(GLListener glListener);
	}

	/**
	 * Extra holding Notification.getUniqueId, read back by NotificationController.handleIntent.
	 */
	public static final String UNIQUE_NID_PARAM = "shared_nid";
	/**
	 * Extra holding the GroupType, read by NotificationController.ExplicitDeleteReceiver.
	 */
	public static final String GROUP_ID_PARAM = "group_id";

	protected static final String PARAMS_KEY = "params";
	public static final String PUSH_CLICK_LISTENER = "click_listener";

	protected JSONObject mNotificationBody;
	protected NotificationController mNotificationController = NotificationController.getInstance();

	public NotificationEvent(Context context, Bundle notificationBody) {
		mNotificationBody = MiscHelper.getJsonFromBundle(notificationBody, PARAMS_KEY, null);
	}

	public abstract void onReceived();

	protected boolean isForeground() {
		return mNotificationController.isForeground();
	}

	protected boolean isContextAvailable() {
		return mNotificationController.isContextAvailable();
	}

}

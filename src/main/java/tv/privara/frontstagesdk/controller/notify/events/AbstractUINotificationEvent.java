/*
 * Base for push events that both act in the app and may show a message. The constructor builds the
 * typed Notification right away through makeNotification, which runs before any subclass field is
 * initialised. onReceived runs onExecute when an activity is available. Then, if the type's mask
 * is enabled, it stores the notification for in-app display and, when no activity is in the
 * foreground, also posts it to the tray with tap and dismiss intents.
 */
package tv.privara.frontstagesdk.controller.notify.events;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import org.json.JSONObject;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.notify.GroupType;
import tv.privara.frontstagesdk.controller.notify.Notification;
import tv.privara.frontstagesdk.controller.notify.NotificationController;
import tv.privara.frontstagesdk.controller.notify.NotificationEvent;
import tv.privara.frontstagesdk.util.Log;

abstract public class AbstractUINotificationEvent<T extends Notification> extends NotificationEvent {
	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing launcher activity to the front and delivers the
	 * intent to it, instead of stacking a new one.
	 */
	private static final int REUSE_ACTIVITY_FLAGS = Intent.FLAG_ACTIVITY_CLEAR_TOP |
			Intent.FLAG_ACTIVITY_SINGLE_TOP;
	private final T mNotification;

	public AbstractUINotificationEvent(Context context, Bundle notificationBody) {
		super(context, notificationBody);
		mNotification = makeNotification(mNotificationBody);
	}

	@Override
	public void onReceived() {
		if (isContextAvailable()) {
			onExecute();
		}
		if (isAllowedOnUi(getUIMask())) {
			storeForInternal(mNotification);
			// Stored even when in the background; the controller keeps it only if an activity
			// reference is still alive.
			if (!isForeground()) {
				sendExternalNotification();
			}
		}
	}

	protected T getNotification() {
		return mNotification;
	}

	private void sendExternalNotification() {
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(TheApplication.getAppContext())
						.setSmallIcon(R.drawable.notification_icon)
						.setAutoCancel(true)
						.setContentTitle(mNotification.getTitle())
						.setContentText(mNotification.getText(isContextAvailable()));
		Class launcherActivity = TheApplication.getLauncherActivityClass();
		Context context = TheApplication.getAppContext();
		Log.trace(Log.CONTROLLER, "Launcher activity:", launcherActivity);
		int requestCode;
		int notificationId = mNotification.getUniqueId();
		GroupType groupType = mNotification.getGroupType();

		ExplicitClickListener clickListener = getClickListener();
		Intent action = new Intent(context, launcherActivity);
		action.setFlags(REUSE_ACTIVITY_FLAGS).putExtra(NotificationEvent.UNIQUE_NID_PARAM, notificationId);
		if (clickListener != null) {
			action.putExtra(PUSH_CLICK_LISTENER, clickListener);
		}
		// The request code and notify id are both the group ordinal, so a later notification of
		// the same group replaces the earlier tray entry, and with FLAG_UPDATE_CURRENT it also
		// replaces the pending intents' extras.
		requestCode = groupType.ordinal();
		PendingIntent actionIntent = PendingIntent.getActivity(context, requestCode, action,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(actionIntent);

		Intent deleteAction = new Intent(context, NotificationController.ExplicitDeleteReceiver.class);
		deleteAction.putExtra(NotificationEvent.GROUP_ID_PARAM, groupType);
		requestCode = groupType.ordinal();
		PendingIntent deleteActionIntent = PendingIntent.getBroadcast(context, requestCode, deleteAction,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setDeleteIntent(deleteActionIntent);

		TheApplication.getNotificationManager().notify(groupType.ordinal(), mBuilder.build());
	}

	protected void storeForInternal(Notification notification) {
		mNotificationController.storeForInternal(notification);
	}

	protected abstract int getUIMask();

	/**
	 * Passes when any bit is shared: a type mask of 0b0100 passes with an allowed mask of 0b0110
	 * and fails with 0b0011.
	 */
	protected boolean isAllowedOnUi(int uiMask) {
		return (uiMask & mNotificationController.getAllowedUINotificationsMask()) != 0;
	}

	protected abstract T makeNotification(JSONObject notificationBody);

	protected abstract void onExecute();

	protected ExplicitClickListener getClickListener() {
		return null;
	}

}

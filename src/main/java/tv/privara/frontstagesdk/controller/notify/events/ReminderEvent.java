/*
 * Push event for a program reminder: it takes no action on receipt. When its tray notification is
 * tapped, a parcelled listener switches to the reminded channel by its id.
 */
package tv.privara.frontstagesdk.controller.notify.events;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONObject;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.controller.notify.notifications.RemindNotification;
import tv.privara.frontstagesdk.help.NotificationTypeSettings;

public class ReminderEvent extends AbstractUINotificationEvent<RemindNotification> {

	public ReminderEvent(Context context, Bundle notificationBody) {
		super(context, notificationBody);
	}

	@Override
	protected RemindNotification makeNotification(JSONObject notificationBody) {
		return new RemindNotification(notificationBody);
	}

	@Override
	protected void onExecute() {
		// No work on receipt; only the message and its click action matter for this type.
		return;
	}

	@Override
	protected int getUIMask() {
		return NotificationTypeSettings.NOTIFICATION_PROGRAM_REMINDER_TYPE.mask;
	}

	/**
	 * Only the channel id crosses the Parcel; the channel itself is looked up in ChannelsCache at
	 * click time, not when the notification was posted.
	 */
	private static class ClickListener implements ExplicitClickListener {
		private long mChannelId;

		public ClickListener(long channelId) {
			mChannelId = channelId;
		}

		private ClickListener(Parcel in) {
			mChannelId = in.readLong();
		}

		public static final Creator<ClickListener> CREATOR = new Creator<ClickListener>() {
			@Override
			public ClickListener createFromParcel(Parcel in) {
				return new ClickListener(in);
			}

			@Override
			public ClickListener[] newArray(int size) {
				return new ClickListener[size];
			}
		};

		@Override
		public void onClicked(GLListener glListener) {
			glListener.switchToRemindedChannel(ChannelsCache.getInstance().getChannel(mChannelId));
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(mChannelId);
		}
	}

	@Override
	protected ExplicitClickListener getClickListener() {
		// Captures the notification's channel id for the parcelled listener.
		return new ClickListener(getNotification().getCid());
	}

}

/*
 * Push event for news: it clears NewsCache when an activity exists. When its tray notification is
 * tapped, a parcelable click listener opens the news screen for the notification's sender.
 */
package tv.privara.frontstagesdk.controller.notify.events;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONObject;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.cache.NewsCache;
import tv.privara.frontstagesdk.controller.notify.notifications.NewsNotification;
import tv.privara.frontstagesdk.help.NotificationTypeSettings;

public class NewsNotificationEvent extends AbstractUINotificationEvent<NewsNotification> {

	public NewsNotificationEvent(Context context, Bundle notificationBody) {
		super(context, notificationBody);
	}

	@Override
	protected NewsNotification makeNotification(JSONObject notificationBody) {
		return new NewsNotification(notificationBody);
	}

	@Override
	protected void onExecute() {
		NewsCache.INSTANCE.clear();
	}

	@Override
	protected int getUIMask() {
		return NotificationTypeSettings.NOTIFICATION_NEWS_TYPE.mask;
	}

	/**
	 * Travels inside an intent extra, so its only state, the sender, is written to and read from
	 * the Parcel in the same order; any field added later must be handled in both places.
	 */
	private static class ClickListener implements ExplicitClickListener {
		private String mSender;

		public ClickListener(String sender) {
			mSender = sender;
		}

		private ClickListener(Parcel in) {
			mSender = in.readString();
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
			glListener.showNewsScreen(mSender);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(mSender);
		}
	}

	@Override
	protected ExplicitClickListener getClickListener() {
		// Called while the tray notification is built, and captures the sender parsed when the
		// event was constructed.
		return new ClickListener(getNotification().getSender());
	}

}

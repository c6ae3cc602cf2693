/*
 * Process-wide singleton that keeps the notifications waiting to be shown inside the running
 * activity, and clears system-tray notifications as activities come and go. Events add entries
 * through storeForInternal, which keeps them only while an activity set with setContext is still
 * alive. The observer is then told on the Gdx thread, and the UI drains entries with
 * popFirstNotification. Lifecycle callbacks track whether the held activity is paused, which
 * isForeground reports. Tray taps and dismissals come back through handleIntent and
 * ExplicitDeleteReceiver to drop the matching entries.
 */
package tv.privara.frontstagesdk.controller.notify;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.privara.frontstagesdk.SharedPrefs;
import tv.privara.frontstagesdk.SnowflakeActivity;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;

/**
 * Android notification controller
 */
public class NotificationController implements Application.ActivityLifecycleCallbacks {
	public interface NotificationsObserver {
		void onNotificationChanged();
	}

	/**
	 * Holder idiom: the JVM initialises INSTANCE once, on the first getInstance call.
	 */
	private static final class NotificationControllerHolder {
		private static final NotificationController INSTANCE = new NotificationController();
	}

	private NotificationsObserver mNotificationsObserver;

	/**
	 * Weak, so the long-lived singleton does not keep a finished activity alive; getContext
	 * returns null once the activity is collected.
	 */
	private WeakReference<SnowflakeActivity> mContextRef;

	private boolean mIsContextInBackground;
	/**
	 * Bit mask of the notification types allowed on screen; AbstractUINotificationEvent tests each
	 * type's mask against it with a bitwise AND.
	 */
	private int mAllowedUINotificationsMask;

	/**
	 * Copy-on-write, so the loops in the remove methods walk a snapshot and do not fail if another
	 * thread adds an entry meanwhile.
	 */
	private CopyOnWriteArrayList<Notification> mInternalDisplayNotifications = new CopyOnWriteArrayList<Notification>();

	/**
	 * Receives the delete intent attached to tray notifications when one is dismissed, and drops
	 * every stored entry of that group.
	 */
	public static class ExplicitDeleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			GroupType groupType = (GroupType) intent.getSerializableExtra(NotificationEvent.GROUP_ID_PARAM);
			Log.d(Log.CONTROLLER, "Delete notification group: ", groupType);
			NotificationController.getInstance().removeGroupNotification(groupType);
		}
	}

	private NotificationController() {
		Log.d(Log.CONTROLLER);
		mAllowedUINotificationsMask = SharedPrefs.getAllowedNotificationsMask();
	}

	public void registerObserver(NotificationsObserver notificationObserver) {
		mNotificationsObserver = notificationObserver;
	}

	public void unregisterObserver() {
		mNotificationsObserver = null;
	}

	/**
	 * Return application android notification controller object
	 */
	public static NotificationController getInstance() {
		return NotificationControllerHolder.INSTANCE;
	}

	/**
	 * Unregistering first keeps the callbacks from being registered twice on repeated calls; a
	 * null context leaves them unregistered and the tray untouched.
	 */
	public void setContext(SnowflakeActivity context) {
		TheApplication app = TheApplication.getApp();
		if (app != null) {
			app.unregisterActivityLifecycleCallbacks(this);
		}
		mContextRef = new WeakReference<SnowflakeActivity>(context);
		if (context != null) {
			Log.trace(Log.CONTROLLER);
			if (app != null) {
				app.registerActivityLifecycleCallbacks(this);
			}
			TheApplication.getNotificationManager().cancelAll();
		}
	}

	public boolean isNotificationsAvailable() {
		return !mInternalDisplayNotifications.isEmpty();
	}

	public void removeAllNotifications() {
		Log.trace(Log.CONTROLLER);
		TheApplication.getNotificationManager().cancelAll();
		mInternalDisplayNotifications.clear();
	}

	/**
	 * An intent without the id extra yields INVALID_UNIQUE_ID, which no issued id equals, so
	 * nothing is removed.
	 */
	public void handleIntent(Intent intent) {
		Log.trace(Log.CONTROLLER, intent);
		if (intent != null) {
			removeNotification(intent.getIntExtra(NotificationEvent.UNIQUE_NID_PARAM, Notification.INVALID_UNIQUE_ID));
		}
	}

	/**
	 * GroupType values are compared by identity, which holds for enum constants; the list of
	 * matches is only allocated once one is found.
	 */
	private void removeGroupNotification(GroupType groupId) {
		Log.trace(Log.CONTROLLER, "Try to remove notifications with groupId:", groupId);
		List<Notification> toDelete = null;
		for (Notification notification : mInternalDisplayNotifications) {
			if (notification.getGroupType() == groupId) {
				if (toDelete == null) {
					toDelete = new ArrayList<Notification>();
				}
				toDelete.add(notification);
			}
		}
		if (toDelete != null) {
			mInternalDisplayNotifications.removeAll(toDelete);
		}
	}

	private void removeNotification(int uniqueId) {
		Log.trace(Log.CONTROLLER, "Try to remove notification with qniqueId:", uniqueId);
		Notification target = null;
		for (Notification notification : mInternalDisplayNotifications) {
			if (notification.getUniqueId() == uniqueId) {
				target = notification;
				break;
			}
		}
		// If nothing matched, target is null and remove(null) returns false, leaving the list
		// unchanged.
		mInternalDisplayNotifications.remove(target);
	}

	/**
	 * Insert push notification into controller
	 */
	public void handlePushEvent(NotificationEvent pushEvent) {
		Log.trace(Log.CONTROLLER);
		if (pushEvent != null) {
			pushEvent.onReceived();
		}
	}

	/**
	 * Store notification for internal showing
	 */
	public void storeForInternal(Notification notification) {
		// With no live activity the notification is not kept at all, so stored entries exist only
		// while something can display them.
		if (getContext() != null) {
			mInternalDisplayNotifications.add(notification);
			notifyChanges();
		}
	}

	private void notifyChanges() {
		// The observer runs later on the Gdx thread, not on the caller's, and is read at that
		// time, so an observer unregistered meanwhile is not called.
		GdxHelper.runOnGdxThread(new Runnable() {
			@Override
			public void run() {
				if (mNotificationsObserver != null) {
					mNotificationsObserver.onNotificationChanged();
				}
			}
		});
	}

	/**
	 * Takes the head entry and cancels the tray notification under its group's ordinal, the id
	 * sendExternalNotification posts with, so the shown entry's group also leaves the tray;
	 * returns null when the list is empty.
	 */
	public Notification popFirstNotification() {
		if (!mInternalDisplayNotifications.isEmpty()) {
			Notification result = mInternalDisplayNotifications.get(0);
			mInternalDisplayNotifications.remove(result);
			TheApplication.getNotificationManager().cancel(null, result.getGroupType().ordinal());
			return result;
		}
		return null;
	}

	/**
	 * Check if context available and in foreground
	 */
	public boolean isForeground() {
		SnowflakeActivity context = getContext();
		// mIsContextInBackground only changes on callbacks for this same activity, so it reflects
		// the held one.
		return context != null && !context.isClosing() && !mIsContextInBackground;
	}

	/**
	 * Check if context available
	 */
	public boolean isContextAvailable() {
		SnowflakeActivity context = getContext();
		return context != null && !context.isClosing();
	}

	public void setAllowedUINotificationsMask(int allowedNotificationsMask) {
		mAllowedUINotificationsMask = allowedNotificationsMask;
	}

	public int getAllowedUINotificationsMask() {
		return mAllowedUINotificationsMask;
	}

	private SnowflakeActivity getContext() {
		return mContextRef != null ? mContextRef.get() : null;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Log.trace(Log.CONTROLLER);
		if (activity == getContext()) {
			mIsContextInBackground = false;
		}
		// Runs for any activity of the application, not only the held one, dropping both tray
		// notifications and stored entries.
		removeAllNotifications();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Log.trace(Log.CONTROLLER);
		if (activity == getContext()) {
			mIsContextInBackground = true;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Same full clear as on resume and destroy.
		removeAllNotifications();
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		removeAllNotifications();
	}
}

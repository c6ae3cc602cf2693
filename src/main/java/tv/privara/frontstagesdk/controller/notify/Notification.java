/*
 * Holds one push message's parsed JSON body with its type and group, and stamps each instance with
 * an id from a shared counter so that a tray intent can later name the exact entry to drop.
 * Subclasses supply the title and text.
 */
package tv.privara.frontstagesdk.controller.notify;

import org.json.JSONObject;

import tv.privara.frontstagesdk.util.Log;

public abstract class Notification {
	private final JSONObject mBody;
	private final NotificationType mNotificationType;
	private final GroupType mGroupType;
	private static int sUniqueId = 0;
	private int mUniqueId = getAndIncId();
	public static final int INVALID_UNIQUE_ID = -1;

	/**
	 * Returns the current counter and advances it; when the increment wraps past Integer.MAX_VALUE
	 * to a negative value, it restarts at 0, so an issued id is never INVALID_UNIQUE_ID.
	 */
	private static int getAndIncId() {
		int result = sUniqueId;
		++sUniqueId;
		if (sUniqueId < 0) {
			sUniqueId = 0;
		}
		return result;
	}

	protected Notification(NotificationType type, GroupType groupType, JSONObject body) {
		mBody = body;
		mNotificationType = type;
		mGroupType = groupType;
	}

	public final JSONObject getBody() {
		return mBody;
	}

	public final NotificationType getNotificationType() {
		return mNotificationType;
	}

	public abstract String getTitle();

	public abstract String getText(boolean contextExists);

	public boolean isExpired() {
		return false;
	}

	public final GroupType getGroupType() {
		return mGroupType;
	}

	public final int getUniqueId() {
		return mUniqueId;
	}

	@Override
	public String toString() {
		return Log.printRef(this);
	}

}

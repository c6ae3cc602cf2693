/*
 * Shows a notification with a fixed title and text about a user status change; its own methods
 * never read the body. Both strings are looked up in the stored locale on each call, so they
 * follow the current language, and any exception is logged and turned into "".
 */
package tv.privara.frontstagesdk.controller.notify.notifications;

import org.json.JSONObject;

import tv.privara.frontstagesdk.LanguageManager;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.controller.notify.GroupType;
import tv.privara.frontstagesdk.controller.notify.Notification;
import tv.privara.frontstagesdk.controller.notify.NotificationType;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;

public final class UserChangesNotification extends Notification {

    public UserChangesNotification(JSONObject body) {
        super(NotificationType.UserChanges, GroupType.Other, body);
    }

    @Override
    public String getTitle() {
        try {
            return TextHelper.getString(R.string.notify_user_status_changed_title, LanguageManager.getInstance().getStoredLocale());
        } catch (Exception e) {Log.e(Log.DATA_CACHE, e);}

        return "";
    }

    @Override
    public String getText(boolean fullVersion) {
        try {
            // fullVersion is ignored; the short and full text come from the same resource.
            return TextHelper.getString(R.string.notify_user_status_changed_text, LanguageManager.getInstance().getStoredLocale());
        } catch (Exception e) {Log.e(Log.DATA_CACHE, e);}

        return "";
    }
}

/*
 * Wraps a news notification whose title, message and sender are copied from the body keys
 * "header", "message" and "sender". Each is read once in the constructor, with "" as the default,
 * and then returned unchanged by the getters.
 */
package tv.privara.frontstagesdk.controller.notify.notifications;

import org.json.JSONObject;

import tv.privara.frontstagesdk.controller.notify.GroupType;
import tv.privara.frontstagesdk.controller.notify.Notification;
import tv.privara.frontstagesdk.controller.notify.NotificationType;
import tv.privara.frontstagesdk.util.MiscHelper;

public final class NewsNotification extends Notification {
    private final static String TITLE_KEY   = "header";
    private final static String TEXT_KEY    = "message";
    private final static String SENDER_KEY  = "sender";

    private String mTitle;
    private String mText;
    private String mSender;

    public NewsNotification(JSONObject body) {
        super(NotificationType.News, GroupType.News, body);

        mTitle  = MiscHelper.getStringFromJson(getBody(), TITLE_KEY,  "");
        mText   = MiscHelper.getStringFromJson(getBody(), TEXT_KEY,   "");
        mSender = MiscHelper.getStringFromJson(getBody(), SENDER_KEY, "");
    }

    @Override
    public String getText(boolean fullVersion) {
        // fullVersion is ignored, so the short and full texts are the same and equal getMessage().
        return mText;
    }

    public String getSender() {
        return mSender;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mText;
    }

}

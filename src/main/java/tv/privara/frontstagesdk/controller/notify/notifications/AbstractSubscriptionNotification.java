/*
 * Turns a subscription notification body into localized title and text. The constructor reads the
 * service id (default -1) and whether the "action" value equals "ADDED", ignoring case. getText
 * asks the subclass to resolve that id into a service and picks one of four subclass-supplied
 * string resources by two things: whether the action was an add, and whether a full version with
 * service details can be built.
 */
package tv.privara.frontstagesdk.controller.notify.notifications;

import java.util.Locale;

import org.json.JSONObject;

import tv.privara.frontstagesdk.LanguageManager;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.controller.notify.GroupType;
import tv.privara.frontstagesdk.controller.notify.Notification;
import tv.privara.frontstagesdk.controller.notify.NotificationType;
import tv.privara.frontstagesdk.model.ServiceModel;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;

public abstract class AbstractSubscriptionNotification extends Notification {
    private final static String ID_KEY = "id";
    private final static String ACTION_KEY = "action";
    private final static String ADDED_ACTION = "ADDED";

    /**
     * The locale is captured once when the object is built, so a later language change does not
     * affect this notification's title or text.
     */
    private final Locale mLocale = LanguageManager.getInstance().getStoredLocale();

    private final long mServiceId;
    private final boolean mAddedAction;

    public AbstractSubscriptionNotification(NotificationType notificationType, JSONObject body) {
        super(notificationType, GroupType.Other, body);
        mServiceId = MiscHelper.getLongFromJson(getBody(), ID_KEY, -1);
        // A missing "action" defaults to "", which never matches ADDED, so the notification is
        // then treated as an unsubscribe.
        mAddedAction = TextHelper.equalsIc(MiscHelper.getStringFromJson(getBody(), ACTION_KEY, ""), ADDED_ACTION);
    }

    @Override
    public String getTitle() {
        try {
            return TextHelper.getString(R.string.notify_subscription_title, mLocale);
        } catch (Exception e) {Log.e(Log.DATA_CACHE, e);}

        return "";
    }

    @Override
    public String getText(boolean fullVersion) {
        try {
        	// second condition - check service presence
        	ServiceModel service = getService(this.mServiceId); 
    		// The full text needs the service's name and price. When fullVersion is false or the
    		// service is not found, the short resource is used, and it takes no format arguments.
    		if (fullVersion && service != null) {
	    		String serviceName = service.name;
	            Double price = service.getDefaultSubscriptionPrice();

	            // The subscribe format receives name, default price and currency, in that order;
	            // the unsubscribe format receives only the name.
	            return mAddedAction ? TextHelper.getFmtString(mLocale, getSubscribeText(), serviceName, price, TextHelper.getCurrency())
            				        : TextHelper.getFmtString(mLocale, getUnsubscribeText(), serviceName);
    		}
    		else {
    			return mAddedAction ? TextHelper.getString(getSubscribeShortText(), mLocale)
    						        : TextHelper.getString(getUnsubscribeShortText(), mLocale);
    		}
        } catch (Exception e) {Log.e(Log.DATA_CACHE, e);}

        // Reached only when formatting or lookup throws; the exception is logged and an empty
        // string is shown instead.
        return "";
    }

	/**
	 * The id may be -1 when the body had no "id"; returning null here selects the short text.
	 */
	protected abstract ServiceModel getService(long id);
    protected abstract int getSubscribeText();
    protected abstract int getUnsubscribeText();
    protected abstract int getSubscribeShortText();
    protected abstract int getUnsubscribeShortText();
}

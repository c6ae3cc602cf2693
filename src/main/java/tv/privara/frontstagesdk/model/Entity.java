/*
 * Base for models identified by a long id, which it either reads from the JSON id key or takes
 * directly. It also shares key-name constants with its subclasses. Equality and hashing use only
 * the id and the exact runtime class.
 */
package tv.privara.frontstagesdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.util.Log;

public class Entity {

    protected final static String ACTIVATION_KEY = "Activation";
    protected final static String SUBSCRIPTION_KEY = "Subscription";
    protected final static String SIGN_KEY = "sign";
    protected final static String ID_KEY = "id";
    protected final static String TYPE_KEY = "type";
    protected final static String SPENDING_LIMIT_KEY = "spendingLimit";
    protected final static String SERVICE_PRICE_MAP_KEY = "servicePriceMap";
    protected final static String IS_SUBSCRIBED_KEY = "isSubscribed";
    protected final static String NAME_KEY = "name";
    protected final static String ALLOW_SUBSCRIPTION_KEY = "allowSubscription";
    protected final static String ALLOW_UNSUBSCRIBE_KEY = "allowUnsubscribe";
    protected final static String DEFAULT_FEE_TYPE_KEY = "defaultSubscriptionFeeType";
    protected final static String PARENT_CONTROL_LEVEL_KEY = "prLevel";
    protected final static String DESCRIPTION_KEY = "description";
    protected final static String PIN_KEY = "pin";
    protected final static String SERVICE_GROUPID_KEY = "serviceGroupId";
    protected final static String POSITION_KEY = "position";

    public static final int UNDEFINED_INT = Integer.MIN_VALUE;
    public static final long UNDEFINED_LONG = Long.MIN_VALUE;

    public final long id;

    /**
     * A missing or non-numeric id leaves UNDEFINED_LONG; the local variable is needed because the
     * final field may be assigned only once, after the try.
     */
    public Entity(JSONObject value) {
        long anId = UNDEFINED_LONG;
        try {
            if (value.has(ID_KEY)) {
                anId = value.getLong(ID_KEY);
            }
        } catch (JSONException e) {
            Log.e(Log.DATA_CACHE, e);
        }
        id = anId;
    }

    public Entity(long anId) {
        id = anId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof keeps a Member and a ChannelService with
        // the same id unequal.
        if (o == null || getClass() != o.getClass()) return false;

        Entity entity = (Entity) o;

        if (id != entity.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, as Long.hashCode does; for example, id 5
        // hashes to 5.
        return (int) (id ^ (id >>> 32));
    }
}

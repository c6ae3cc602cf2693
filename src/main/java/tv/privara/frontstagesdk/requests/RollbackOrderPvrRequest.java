/*
 * Asks the server to roll back a PVR order for one member and returns the server's "result"
 * string. The constructor stores both ids. buildUrl appends them after the parameters the base
 * class adds, and processJsonResponse reads the reply.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.util.UrlBuilder;

public class RollbackOrderPvrRequest extends SubscriberRequest<String> {

    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------

    public static final String NAME             = "rollbackOrderPvr";
    private static final String MEMBERID_KEY    = "memberId";
    private static final String ORDERID_KEY     = "orderId";

    // ------------------------------------------------------------------------
    // Private variables
    // ------------------------------------------------------------------------

    private final long mMemberId;
    private final long mOrderId;

    // ------------------------------------------------------------------------
    // Public constructors
    // ------------------------------------------------------------------------


    /**
     * Instantiates a new rollback order pvr request.
     *
     * @param orderId  The order id
     * @param memberId The member id
     */
    public RollbackOrderPvrRequest(long orderId, long memberId) {
        // The super constructor gets the name and then memberId before orderId, the reverse of
        // this constructor's parameter order.
        super(NAME, memberId, orderId);
        mMemberId = memberId;
        mOrderId = orderId;
    }

    // ------------------------------------------------------------------------
    // BaseRequest implementation
    // ------------------------------------------------------------------------

    @Override
    protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
        // Base parameters go first. The two ids are then appended as decimal strings, so 42
        // becomes "42".
        super.buildUrl(urlBuilder);
        urlBuilder.addParam(MEMBERID_KEY, Long.toString(mMemberId));
        urlBuilder.addParam(ORDERID_KEY, Long.toString(mOrderId));
    }

    @Override
    protected String processJsonResponse(JSONObject jsonData) throws Exception {
        // getString throws if "result" is absent, so that exception leaves this method instead of
        // a null being returned.
        return jsonData.getString("result");
    }
}

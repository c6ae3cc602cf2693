/*
 * Commits a PVR order for a member. The order and member ids are sent as URL parameters, and the
 * `result` object of the reply is turned into a `PvrOrderModel`.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.PvrOrderModel;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class CommitOrderPvrRequest extends SubscriberRequest<PvrOrderModel>{

	private static final String ORDERID_KEY = "orderId";
	private static final String MEMBERID_KEY = "memberId";
	public static final String NAME = "commitOrderPvr";
	
	private final long mOrderId;
	private final long mMemberId;
	
	public CommitOrderPvrRequest(long orderId, long memberId) {
		// The superclass gets the ids in member-then-order sequence. The fields keep the same
		// values for `buildUrl`.
		super(NAME, memberId, orderId);
		
		mMemberId = memberId;
		mOrderId = orderId;
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		// The superclass parameters are added first, then `orderId` and `memberId`.
		super.buildUrl(urlBuilder);
		urlBuilder.addParam(ORDERID_KEY, Long.toString(mOrderId));
		urlBuilder.addParam(MEMBERID_KEY, Long.toString(mMemberId));
	}

	@Override
	protected PvrOrderModel processJsonResponse(JSONObject responseJson) throws Exception {
		// `getJSONObject` throws if `result` is missing or is not an object, so the request fails
		// instead of returning null.
		return new PvrOrderModel(responseJson.getJSONObject("result"));
	}

}

/*
 * Confirms a VOD order for a member. The order and member ids are sent as URL parameters, and the
 * reply's `result` object is parsed into a `VODTicket`.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.VODTicket;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class ConfirmOrderVODRequest extends SubscriberRequest<VODTicket> {

	private final static String ORDERID_KEY = "orderId";
	private static final String MEMBERID_KEY = "memberId";
	public static final String NAME = "commitOrderVod";
	
	private final long mOrderId;
	private final long mMemberId;
	
	public ConfirmOrderVODRequest(long orderId, long memberId) {
		// The superclass receives the ids in order-then-member sequence. The fields keep the same
		// values for `buildUrl`.
		super(NAME, orderId, memberId);
		mMemberId = memberId;
		mOrderId = orderId;
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		// The superclass parameters go first, then `memberId` and `orderId`.
		super.buildUrl(urlBuilder);
		urlBuilder.addParam(MEMBERID_KEY, Long.toString(mMemberId));
		urlBuilder.addParam(ORDERID_KEY, Long.toString(mOrderId));
	}

	@Override
	protected VODTicket processJsonResponse(JSONObject responseJson) throws Exception {
		// Throws if `result` is absent or is not a JSON object.
		return new VODTicket(responseJson.getJSONObject("result"));
	}
}

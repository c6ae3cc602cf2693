/*
 * Sends an orderVod call for a VOD item, a member and a pricing matrix, and wraps the reply's
 * result object in a VODTicket.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.VODTicket;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class OrderVODRequest extends SubscriberRequest<VODTicket> {
	public static final String NAME = "orderVod";
	private static final String MEMBERID_KEY = "memberId";
	private static final String PRICINGID_KEY = "pricingMatrixId";
	private static final String VODID_KEY = "vodId";

	private final long mPricingMatrixId;
	private final long mMemberId;
	private final long mVodId;

	public OrderVODRequest(long vodId, long memberId, long pricingMatrixId) {
		// The superclass gets memberId, vodId and pricingMatrixId, which is not the order of the
		// constructor's own parameters.
		super(NAME, memberId, vodId, pricingMatrixId);
		mPricingMatrixId = pricingMatrixId;
		mMemberId = memberId;
		mVodId = vodId;
	}

	@Override
	protected void buildUrl(UrlBuilder urlb) throws Exception {
		super.buildUrl(urlb);
		urlb.addParam(PRICINGID_KEY, Long.toString(mPricingMatrixId));
		urlb.addParam(MEMBERID_KEY, Long.toString(mMemberId));
		urlb.addParam(VODID_KEY, Long.toString(mVodId));
	}

	@Override
	protected VODTicket processJsonResponse(JSONObject jresp) throws Exception {
		// A reply without a result object makes getJSONObject throw JSONException instead of
		// returning null.
		return new VODTicket(jresp.getJSONObject("result"));
	}
}

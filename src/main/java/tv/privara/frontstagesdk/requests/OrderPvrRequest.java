/*
 * Sends an orderPvr call for a program, a member and a service bkey, and builds a PvrOrderModel
 * from the reply's result object.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.PvrOrderModel;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class OrderPvrRequest extends SubscriberRequest<PvrOrderModel> {
	public static final String NAME = "orderPvr";
	private static final String MEMBERID_KEY = "memberId";
	private static final String PROGRAMID_KEY = "programId";
	private static final String SERVIKEB_KEY = "serviceBkey";

	private final long mMemberId;
	private final long mProgramId;
	private final String mServiceBkey;

	public OrderPvrRequest(long programId, long memberId, String serviceBkey) {
		// Callers pass programId first, but the superclass receives memberId, programId and
		// serviceBkey in that order.
		super(NAME, memberId, programId, serviceBkey);
		mMemberId = memberId;
		mProgramId = programId;
		mServiceBkey = serviceBkey;
	}

	@Override
	protected void buildUrl(UrlBuilder urlb) throws Exception {
		super.buildUrl(urlb);
		urlb.addParam(PROGRAMID_KEY, Long.toString(mProgramId));
		urlb.addParam(MEMBERID_KEY, Long.toString(mMemberId));
		urlb.addParam(SERVIKEB_KEY, mServiceBkey);
	}

	@Override
	protected PvrOrderModel processJsonResponse(JSONObject jresp) throws Exception {
		// getJSONObject throws JSONException when the reply has no result object, so such a reply
		// fails instead of yielding null.
		return new PvrOrderModel(jresp.getJSONObject("result"));
	}
}

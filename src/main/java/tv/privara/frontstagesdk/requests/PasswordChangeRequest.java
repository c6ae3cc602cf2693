/*
 * A package-private request that adds appKey and billingExternalId to the base URL and returns the
 * reply's result string.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.util.UrlBuilder;

class PasswordChangeRequest extends SubscriberRequest<String> {
	public static final String NAME = "requestPasswordChange";
	public static final String APP_KEY_KEY = "appKey";
	public static final String BILLING_EXTERNAL_ID_KEY = "billingExternalId";

	private final String mAppKey;
	private final String mBillingExternalId;

	/**
	 * The constructor takes billingExternalId before appKey, which is the reverse of the order in
	 * which buildUrl adds them.
	 */
	public PasswordChangeRequest(String billingExternalId, String appKey) {
		super(NAME);
		mAppKey = appKey;
		mBillingExternalId = billingExternalId;
	}

	@Override
	protected void buildUrl(UrlBuilder urlb) throws Exception {
		super.buildUrl(urlb);
		urlb.addParam(APP_KEY_KEY, mAppKey);
		urlb.addParam(BILLING_EXTERNAL_ID_KEY, mBillingExternalId);
	}

	@Override
	protected String processJsonResponse(JSONObject jresp) throws Exception {
		return getResultStringFrom(jresp);
	}
}

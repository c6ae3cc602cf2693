/*
 * Fetches the subscriber's balance as a `Double`.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

public class GetBalanceRequest extends SubscriberRequest<Double> {

	public final static String NAME = "getBalance";

	public GetBalanceRequest() {
		super(NAME);
	}
	
	@Override
	protected Double processJsonResponse(JSONObject responseJson) throws Exception {
		// Throws if `result` is absent or cannot be read as a number.
		return responseJson.getDouble("result");
	}

}

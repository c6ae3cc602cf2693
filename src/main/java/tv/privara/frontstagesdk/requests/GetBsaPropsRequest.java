/*
 * Returns the reply's `result` object directly as the analytics property set, without mapping it
 * to a model.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

public class GetBsaPropsRequest extends SubscriberRequest<JSONObject> {
	
	public static final String NAME = "getBsAnalyticsProperties";
	
	public GetBsaPropsRequest() {
		super(NAME);
	}

	@Override
	protected JSONObject processJsonResponse(JSONObject responseJson) throws Exception {
		return (JSONObject) responseJson.getJSONObject("result");
	}
}

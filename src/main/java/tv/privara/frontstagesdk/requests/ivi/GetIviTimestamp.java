/*
 * Asks the endpoint for a timestamp string. The body is a fixed unsigned call with empty params,
 * and the reply's "result" string is later passed to IVIContentRequest.setup for signing.
 */
package tv.privara.frontstagesdk.requests.ivi;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetIviTimestamp extends AbstractIVIRequest<String> {

	private static final String IVI_TIMESTAMP_METHOD = "da.timestamp.get";

	public GetIviTimestamp() {}

	@Override
	protected String getRequestBody() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(IVI_PARAMS_FIELD, new JSONArray());
			jsonObject.put(IVI_METHOD_FIELD, IVI_TIMESTAMP_METHOD);
		} catch(JSONException e) {
			// If building the body fails, the stack trace is printed and whatever was put so far
			// is still sent.
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	protected String processInputStream(InputStream inputStream, long inputSize) throws Exception {
		JSONObject object = new JSONObject(new String(toBytes(inputStream, inputSize)));
		// The reply is not checked for an "error" key, so an error reply without "result" fails
		// here with a JSONException.
		return object.getString(IVIContentRequest.RESPONSE_RESULT_KEY);
	}
}

/*
 * Sends the logout call with no extra parameters and returns the reply's result string.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

public class LogoutRequest extends AuthRequest<String> {
	public static final String NAME = "logout";

	public LogoutRequest() {
		super(NAME);
	}

	@Override
	protected String processJsonResponse(JSONObject jresp) throws Exception {
		return getResultStringFrom(jresp);
	}
}

/*
 * Sends the reLogin auth request and returns the result string that the base helper reads from the
 * JSON response.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

public class ReloginRequest extends AuthRequest<String> {

    public static final String NAME = "reLogin";

    public ReloginRequest() {
        super(NAME);
    }

    @Override
    protected String processJsonResponse(JSONObject response) throws Exception {
        return getResultStringFrom(response);
    }
}

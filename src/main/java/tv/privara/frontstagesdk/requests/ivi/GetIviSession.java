/*
 * Fetches a session through the subscriber request named getIviSession and wraps what
 * getResultFrom extracts from the JSON reply in an IviSession.
 */
package tv.privara.frontstagesdk.requests.ivi;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.ivi.IviSession;
import tv.privara.frontstagesdk.requests.SubscriberRequest;

public class GetIviSession extends SubscriberRequest<IviSession> {
	public static final String NAME = "getIviSession";

	public GetIviSession() {
		super(NAME);
	}

	@Override
	protected IviSession processJsonResponse(JSONObject jsonObject) throws Exception {
		return new IviSession(getResultFrom(jsonObject));
	}
}

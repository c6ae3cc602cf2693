/*
 * Fetches the current program list with gzip enabled. Each element of the reply's result is parsed
 * into a `CurrentProgram`.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.CurrentProgram;

public class GetCurrentProgramList extends SubscriberRequest<List<CurrentProgram>> {

	public static final String NAME = "getCurrentProgramList";

	public GetCurrentProgramList() {
		super(NAME);
		// Set in the constructor, before the request is built or sent.
		addGzipAccept();
	}

	@Override
	protected List<CurrentProgram> processJsonResponse(JSONObject responseJson) throws Exception {
		// Builds one `CurrentProgram` per result element through the factory.
		return getResultEntitesFrom(responseJson, new EntityFactory<CurrentProgram>() {

			@Override
			public CurrentProgram createByJson(JSONObject entityJson) {
				return new CurrentProgram(entityJson);
			}
		});
	}
}

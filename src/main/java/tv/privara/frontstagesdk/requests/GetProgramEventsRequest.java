/*
 * Fetches the subscriber's program events through "getProgramEvents" and builds one ProgramEvent
 * from each entity in the JSON result.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.ProgramEvent;

public class GetProgramEventsRequest extends SubscriberRequest<List<ProgramEvent>> {

	public static final String NAME = "getProgramEvents";

	public GetProgramEventsRequest() {
		super(NAME);
	}

	@Override
	protected List<ProgramEvent> processJsonResponse(JSONObject json) throws Exception {
		return getResultEntitesFrom(json, new EntityFactory<ProgramEvent>() {
			@Override
			public ProgramEvent createByJson(JSONObject json) {
				return new ProgramEvent(json);
			}
		});
	}
}

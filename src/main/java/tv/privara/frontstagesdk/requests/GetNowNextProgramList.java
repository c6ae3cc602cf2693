/*
 * Fetches the subscriber's now/next program list, asking for a gzip-encoded response, and maps
 * each result entity to a NowNextProgram.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.NowNextProgram;

public class GetNowNextProgramList extends SubscriberRequest<List<NowNextProgram>> {

	public static final String NAME = "getNowNextProgramList";

	public GetNowNextProgramList() {
		super(NAME);
		addGzipAccept();
	}

	@Override
	protected List<NowNextProgram> processJsonResponse(JSONObject json) throws Exception {
		return getResultEntitesFrom(json, new SubscriberRequest.EntityFactory<NowNextProgram>() {
			@Override
			public NowNextProgram createByJson(JSONObject json) {
				return new NowNextProgram(json);
			}
		});
	}
}

/*
 * Fetches programs for a list of ids in a single request, with descriptions left out, and maps
 * each result entity to a ProgramModel.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class GetProgramListByIdsRequest extends SubscriberRequest<List<ProgramModel>> {

	public static final String NAME = "getProgramListByIds";

	private static final String IDS_KEY = "ids";
	private static final String NO_DESCRIPTION_KEY = "noDescription";

	private final List<Long> mIds;

	public GetProgramListByIdsRequest(List<Long> ids) {
		super(NAME);
		mIds = ids;
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		super.buildUrl(urlBuilder);
		StringBuilder s = new StringBuilder();
		// Each id gets a trailing comma, and the last one is removed below, so [1, 2, 3] becomes
		// "1,2,3". An empty list sends an empty ids value. A null list throws a
		// NullPointerException here.
		for (Long l : mIds) {
			s.append(l).append(",");
		}
		if (s.length() > 0) {
			s.deleteCharAt(s.length() - 1);
		}
		urlBuilder.addParam(IDS_KEY, s.toString());
		urlBuilder.addParam(NO_DESCRIPTION_KEY, Boolean.toString(true));
	}

	@Override
	protected List<ProgramModel> processJsonResponse(JSONObject json) throws Exception {
		return getResultEntitesFrom(json, new EntityFactory<ProgramModel>() {
			@Override
			public ProgramModel createByJson(JSONObject json) {
				return new ProgramModel(json);
			}
		});
	}
}

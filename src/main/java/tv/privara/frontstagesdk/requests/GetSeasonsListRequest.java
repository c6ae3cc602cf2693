/*
 * Fetches the seasons of one VOD item, sending its id as vodId, and builds a Season from each JSON
 * object of the result.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.Season;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class GetSeasonsListRequest extends SubscriberRequest<List<Season>> {
	public static final String NAME = "getSeasonsList";
	private static final String VODID_KEY = "vodId";

	private final long mVodId;

	public GetSeasonsListRequest(long vodId) {
		// The id is not passed to the superclass constructor; it reaches the server only through
		// buildUrl.
		super(NAME);
		mVodId = vodId;
	}

	@Override
	protected void buildUrl(UrlBuilder urlb) throws Exception {
		super.buildUrl(urlb);
		urlb.addParam(VODID_KEY, Long.toString(mVodId));
	}

	@Override
	protected List<Season> processJsonResponse(JSONObject jresp) throws Exception {
		return getResultEntitesFrom(jresp, new EntityFactory<Season>() {
			@Override
			public Season createByJson(JSONObject jobj) {
				return new Season(jobj);
			}
		});
	}
}

/*
 * Fetches news items for one news service through "getItemInfo", with the category parameter fixed
 * at -1, and wraps them in a SenderGrouppedNews.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.privara.frontstagesdk.model.News;
import tv.privara.frontstagesdk.model.SenderGrouppedNews;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class GetNewsRequest extends SubscriberRequest<SenderGrouppedNews> {

	public static final String NAME = "getItemInfo";

	private static final String SERVICEID_KEY = "serviceId";
	private static final String CATEGORYID_KEY = "infoCategoryId";

	private final long mNewsServiceId;

	public GetNewsRequest(long newsServiceId) {
		super(NAME, newsServiceId, -1);
		mNewsServiceId = newsServiceId;
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		super.buildUrl(urlBuilder);
		urlBuilder.addParam(SERVICEID_KEY, Long.toString(mNewsServiceId));
		urlBuilder.addParam(CATEGORYID_KEY, Long.toString(-1L));
	}

	@Override
	protected SenderGrouppedNews processJsonResponse(JSONObject json) throws Exception {
		Object result = json.opt("result");
		// An array result becomes a list of News, one per element. Any other result is logged as a
		// warning and treated as a single news object.
		if (result instanceof JSONArray) {
			return new SenderGrouppedNews(getResultEntitesFrom((JSONArray)result, new EntityFactory<News>() {
				@Override
				public News createByJson(JSONObject json) {
					return new News(json);
				}
			}));
		}
		Log.w(Log.REQUEST, "Invalid server reply", result);
		// If "result" is present but is neither an array nor an object, for example a string, this
		// cast throws a ClassCastException.
		return new SenderGrouppedNews(new News((JSONObject) result));
	}
}

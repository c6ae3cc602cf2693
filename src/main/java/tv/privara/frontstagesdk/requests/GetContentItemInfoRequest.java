/*
 * Fetches details of one VOD item by id. One of two request names is chosen depending on whether
 * the item is a movie or a serial, and either reply is parsed into a `VODItemModel`.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class GetContentItemInfoRequest extends SubscriberRequest<VODItemModel> {

	public static final String NAME_MOVIE = "getVodItemInfo";
	public static final String NAME_SERIAL = "getSvodItemInfo";
	private static final String VODID_KEY = "vodId";

	private final long mVodId;

	public GetContentItemInfoRequest(long vodId, boolean isMovie) {
		// When `isMovie` is true the name is `getVodItemInfo`; when false it is `getSvodItemInfo`.
		// In both cases the id goes into the URL as `vodId`.
		super(isMovie ? NAME_MOVIE : NAME_SERIAL, vodId);
		
		mVodId = vodId;
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		super.buildUrl(urlBuilder);
		urlBuilder.addParam(VODID_KEY, Long.toString(mVodId));
	}

	@Override
	protected VODItemModel processJsonResponse(JSONObject responseJson) throws Exception {
		// Throws if `result` is missing or not an object.
		return new VODItemModel(responseJson.getJSONObject("result"));
	}
}

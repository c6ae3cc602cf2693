/*
 * Fetches the bookmark list for one VOD item. The item id is sent as `vodId`, and each result
 * element is parsed into a `Bookmark`.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.Bookmark;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class GetBookmarkList extends SubscriberRequest<List<Bookmark>> {

	private static final String NAME = "getBookmarkList";
	/**
	 * The constructor's id is sent under this key, so it must be a VOD id.
	 */
	private static final String ID = "vodId";
	
	private final long mId;

	public GetBookmarkList(long id) {
		// The id is both passed to the superclass and kept for the URL parameter.
		super(NAME, id);
		
		mId = id;
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		super.buildUrl(urlBuilder);
		urlBuilder.addParam(ID, Long.toString(mId));
	}

	@Override
	protected List<Bookmark> processJsonResponse(JSONObject responseJson) throws Exception {
		// Builds one `Bookmark` per element of the reply's result.
		return getResultEntitesFrom(responseJson, new EntityFactory<Bookmark>() {

			@Override
			public Bookmark createByJson(JSONObject elementJson) {
				return new Bookmark(elementJson);
			}
		});
	}

}

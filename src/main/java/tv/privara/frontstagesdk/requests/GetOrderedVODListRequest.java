/*
 * Fetches the subscriber's ordered VOD titles in the order given by a sort type and maps each
 * result entity to a VODShortItemModel.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class GetOrderedVODListRequest extends SubscriberRequest<List<VODShortItemModel>> {

	public static final String NAME = "getOrderedVodList";

	/**
	 * These are the sort values offered to callers. The constructor accepts any string and sends
	 * it unchanged as sortType.
	 */
	public static final String SORT_NAME = "vodName";
	public static final String SORT_LAST = "lastView";
	public static final String SORT_DATE = "orderDate";

	private static final String SORTTYPE_KEY = "sortType";

	private final String mSortType;

	public GetOrderedVODListRequest(String sortType) {
		super(NAME, sortType);
		mSortType = sortType;
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		super.buildUrl(urlBuilder);
		urlBuilder.addParam(SORTTYPE_KEY, mSortType);
	}

	@Override
	protected List<VODShortItemModel> processJsonResponse(JSONObject json) throws Exception {
		return getResultEntitesFrom(json, new EntityFactory<VODShortItemModel>() {
			@Override
			public VODShortItemModel createByJson(JSONObject json) {
				return new VODShortItemModel(json);
			}
		});
	}
}

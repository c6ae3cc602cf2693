/*
 * Fetches short VOD item entries for one or more categories. It can be limited to service keys and
 * to an index range. Results are always requested sorted by update date in reverse order, and each
 * element is parsed into a `VODShortItemModel`.
 */
package tv.privara.frontstagesdk.requests;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class GetContentShortItemsRequest extends SubscriberRequest<List<VODShortItemModel>> {

	public static final String NAME = "getAllContentShortList";

	private static final String CATEGORYIDS_KEY = "categoryIds";
	private static final String SORT_TYPE_KEY = "sortType";
	private static final String REVERSE_KEY = "reverse";
	private static final String START_INDEX_KEY = "startIndex";
	private static final String END_INDEX_KEY = "endIndex";

	private static final String SORT_TYPE_NONE = "none";
	private static final String SORT_TYPE_UPDATE_DATE = "updateDate";
	private static final String SERVICE_BKEYS = "serviceBKeys";
	private List<String> mServiceBKeys = null;
	/**
	 * The -1 defaults are overwritten by every constructor. -1 equals `INVALID_INDEX`, which means
	 * no range is requested.
	 */
	private int mStartIndex = -1;
	private int mEndIndex = -1;

	public static final int INVALID_INDEX = -1;

	private final List<Integer> mCategoryIds;

	public GetContentShortItemsRequest(int categoryId) {
		// Wraps the single category id in a one-element list.
		this(Arrays.asList(categoryId));
	}

	public GetContentShortItemsRequest(List<Integer> categoryIds) {
		// Applies no service-key filter and no index range.
		this(categoryIds, null, INVALID_INDEX, INVALID_INDEX);
	}

	public GetContentShortItemsRequest(List<Integer> categoryIds,
			List<String> serviceBKeys, int startIndex, int endIndex) {
		// The superclass receives the joined id and key strings plus both indices.
		super(NAME, join(categoryIds), join(serviceBKeys), startIndex, endIndex);
		mCategoryIds = categoryIds;
		mServiceBKeys = serviceBKeys;
		mStartIndex = startIndex;
		mEndIndex = endIndex;
	}

	private static <T> String join(List<T> array) {
		// For example, [3, 7] becomes "3,7", and a null list gives null.
		return array == null ? null : TextUtils.join(",", array);
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		super.buildUrl(urlBuilder);
		// A null or empty category list adds no `categoryIds` parameter at all.
		if ((mCategoryIds != null) && (!mCategoryIds.isEmpty())) {
			urlBuilder.addParam(CATEGORYIDS_KEY, join(mCategoryIds));
		}
		if ((mServiceBKeys != null) && (!mServiceBKeys.isEmpty())) {
			urlBuilder.addParam(SERVICE_BKEYS, join(mServiceBKeys));
		}
		// The sort type and reverse flag are fixed, so callers cannot change the ordering.
		urlBuilder.addParam(SORT_TYPE_KEY, SORT_TYPE_UPDATE_DATE);
		urlBuilder.addParam(REVERSE_KEY, Boolean.toString(true));
		// The range is sent only when both indices are non-negative. For example, 0 and 19 sends
		// both parameters, while 0 and -1 sends neither.
		if ((mStartIndex >= 0) && (mEndIndex >= 0)) {
			urlBuilder.addParam(START_INDEX_KEY, Integer.toString(mStartIndex));
			urlBuilder.addParam(END_INDEX_KEY, Integer.toString(mEndIndex));
		}
	}

	@Override
	protected List<VODShortItemModel> processJsonResponse(JSONObject responseJson) throws Exception {
		return getResultEntitesFrom(responseJson, new EntityFactory<VODShortItemModel>() {

			@Override
			public VODShortItemModel createByJson(JSONObject entityJson) {
				return new VODShortItemModel(entityJson);
			}
		});
	}
}

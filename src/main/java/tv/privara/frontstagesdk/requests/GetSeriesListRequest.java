/*
 * Fetches the series of one VOD container, either all of them or a slice bounded by start and end
 * indexes, and always sends vodId and includeBookmarks. A negative index means "not set": buildUrl
 * leaves it out, which is how the one-argument constructor asks for everything.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class GetSeriesListRequest extends SubscriberRequest<List<Series>> {
	public static final String NAME = "getSeriesList";
	private static final String END_INDEX_KEY = "endIndex";
	private static final String INCLUDE_BOOKMARKS_KEY = "includeBookmarks";
	private static final String START_INDEX_KEY = "startIndex";
	private static final String VODID_KEY = "vodId";

	private final boolean mIncludeBookmarks;
	private final int mEndIndex;
	private final int mStartIndex;
	private final long mVodId;

	/**
	 * get all
	 * @param vodId - container id
	 */
	public GetSeriesListRequest(long vodId) {
		this(vodId, true, -1, -1);
	}

	/**
	 * get one content item on desired position
	 * @param vodId - container id
	 * @param position - position of item we need
	 */
	public GetSeriesListRequest(long vodId, int position) {
		// Both bounds take the same position, so position 4 sends startIndex=4 and endIndex=4; a
		// negative position sends neither and behaves like the one-argument form.
		this(vodId, true, position, position);
	}

	public GetSeriesListRequest(long vodId, boolean includeBookmarks, int startIndex, int endIndex) {
		super(NAME);
		mVodId = vodId;
		mIncludeBookmarks = includeBookmarks;
		mStartIndex = startIndex;
		mEndIndex = endIndex;
	}

	@Override
	protected void buildUrl(UrlBuilder urlb) throws Exception {
		super.buildUrl(urlb);
		urlb.addParam(VODID_KEY, Long.toString(mVodId));
		urlb.addParam(INCLUDE_BOOKMARKS_KEY, Boolean.toString(mIncludeBookmarks));
		// Each bound is checked on its own, so (vodId, true, 2, -1) sends startIndex=2 and no
		// endIndex.
		if (mStartIndex >= 0) {
			urlb.addParam(START_INDEX_KEY, Integer.toString(mStartIndex));
		}
		if (mEndIndex >= 0) {
			urlb.addParam(END_INDEX_KEY, Integer.toString(mEndIndex));
		}
	}

	@Override
	protected List<Series> processJsonResponse(JSONObject jresp) throws Exception {
		return getResultEntitesFrom(jresp, new EntityFactory<Series>() {
			@Override
			public Series createByJson(JSONObject jobj) {
				return new Series(jobj);
			}
		});
	}
}

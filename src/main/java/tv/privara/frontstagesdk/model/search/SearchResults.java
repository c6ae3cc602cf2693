/*
 * Sorts the group objects of a search response by serviceGroupId into four lists (channels,
 * programs, VOD and SVOD) and flattens each kind into one item list on request. Each group becomes
 * its own SearchResult, so several groups with the same id are all kept and their items are
 * concatenated in response order.
 */
package tv.privara.frontstagesdk.model.search;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.util.Log;

public class SearchResults {
	private List<ChannelSearchResult> mChannelSearchResults = new ArrayList<ChannelSearchResult>();
	private List<ProgramSearchResult> mProgramSearchResults = new ArrayList<ProgramSearchResult>();
	private List<VodSvodSearchResult> mVodSearchResults = new ArrayList<VodSvodSearchResult>();
	private List<VodSvodSearchResult> mSVodSearchResults = new ArrayList<VodSvodSearchResult>();

	public SearchResults(JSONArray groupResults) {
		try {
			for (int i = 0, length = groupResults.length(); i < length; i++) {
				JSONObject groupResult = groupResults.getJSONObject(i);
				// getInt throws if either key is missing, which ends the whole loop through the
				// catch below; groups parsed before that point are kept.
				int serviceGroupId = groupResult.getInt("serviceGroupId");
				int quantity = groupResult.getInt("quantity");
				// Groups with an id outside 1 to 4, or with a quantity of zero or less, are
				// dropped before any of their items are parsed.
				if (serviceGroupId < 1 || serviceGroupId > 4 || quantity <= 0)
					continue;

				switch (serviceGroupId) {
				case 1:
					mChannelSearchResults.add(new ChannelSearchResult(groupResult));
					break;

				case 2:
					mProgramSearchResults.add(new ProgramSearchResult(groupResult));
					break;

				case 3:
					mVodSearchResults.add(new VodSvodSearchResult(groupResult, 3));
					break;

				case 4:
					mSVodSearchResults.add(new VodSvodSearchResult(groupResult, 4));
					break;

				default:
					break;
				}

			}
		} catch (JSONException e) {
			Log.e(Log.DATA_CACHE, e);
		}
	}

	/**
	 * Checks the group lists, not their items, so a kept group whose items were all filtered out
	 * still makes this return false.
	 */
	public boolean isEmpty() {
		return mChannelSearchResults.isEmpty() && mProgramSearchResults.isEmpty() && mVodSearchResults.isEmpty()
				&& mSVodSearchResults.isEmpty();
	}

	public List<ChannelModel> getChannelSearchResults() {
		return getCombinedResults(mChannelSearchResults);
	}

	public List<ProgramModel> getProgramSearchResults() {
		return getCombinedResults(mProgramSearchResults);
	}

	public List<VODShortItemModel> getVodSearchResults() {
		return getCombinedResults(mVodSearchResults);
	}

	public List<VODShortItemModel> getSVodSearchResults() {
		return getCombinedResults(mSVodSearchResults);
	}

	/**
	 * Builds a new list on each call; for example, channel groups with 2 and 3 kept items give 5
	 * channels, the first group's items first.
	 */
	private static <T> List<T> getCombinedResults(List<? extends SearchResult<T>> rawResults) {
		ArrayList<T> combinedResults = new ArrayList<T>();
		for (SearchResult<T> sr : rawResults)
			combinedResults.addAll(sr.getResults());
		return combinedResults;
	}
}

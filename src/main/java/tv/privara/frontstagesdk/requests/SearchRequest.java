/*
 * Runs a text search on the server, limited to one service group, and parses the reply into
 * SearchResults. The group codes are public constants that callers such as RequestManager.search
 * pass in. buildUrl adds the history flag, group and text after the base parameters, and
 * processJsonResponse wraps the "result" array.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.search.SearchResults;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class SearchRequest extends SubscriberRequest<SearchResults> {

    // ------------------------------------------------------------------------
    // Public constants
    // ------------------------------------------------------------------------

    public static final String NAME = "search";

    /**
     * Numeric group codes sent as serviceGroupId. 0 is GROUP_ALL and 4 is GROUP_SERIES, and
     * nothing in this class rejects other values.
     */
    public static final int GROUP_ALL       = 0;
    public static final int GROUP_CHANNEL   = 1;
    public static final int GROUP_TV        = 2;
    public static final int GROUP_MOVIE     = 3;
    public static final int GROUP_SERIES    = 4;

    // ------------------------------------------------------------------------
    // Private constants
    // ------------------------------------------------------------------------

    private static final String SAVE_IN_HISTORY_KEY     = "saveRequestInHistory";
    private static final String SERVICE_GROUPID_KEY     = "serviceGroupId";
    private static final String SEARCH_STRING_KEY       = "searchString";

    // ------------------------------------------------------------------------
    // Private variables
    // ------------------------------------------------------------------------

    private final int mGroupId;
    private final boolean mSaveInHistory;
    private final String mSearchString;

    // ------------------------------------------------------------------------
    // Public constructors
    // ------------------------------------------------------------------------

    public SearchRequest(int groupId, String searchString, boolean saveInHistory) {
        // The base constructor receives the same three values in the order groupId, saveInHistory,
        // searchString.
        super(NAME, groupId, saveInHistory, searchString);
        mGroupId = groupId;
        mSaveInHistory = saveInHistory;
        mSearchString = searchString;
    }

    // ------------------------------------------------------------------------
    // BaseRequest implementation
    // ------------------------------------------------------------------------

    @Override
    protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
        super.buildUrl(urlBuilder);
        // The flag is written as "true" or "false" and the group as a decimal, so GROUP_MOVIE
        // becomes "3". The search string is added as given, and a null is passed on to UrlBuilder
        // unchanged.
        urlBuilder.addParam(SAVE_IN_HISTORY_KEY, String.valueOf(mSaveInHistory));
        urlBuilder.addParam(SERVICE_GROUPID_KEY, Integer.toString(mGroupId));
        urlBuilder.addParam(SEARCH_STRING_KEY, mSearchString);
    }

    @Override
    protected SearchResults processJsonResponse(JSONObject jsonData) throws Exception {
        // getJSONArray throws if "result" is missing or not an array, so only an array reply
        // reaches the SearchResults constructor.
        return new SearchResults(jsonData.getJSONArray("result"));
    }
}

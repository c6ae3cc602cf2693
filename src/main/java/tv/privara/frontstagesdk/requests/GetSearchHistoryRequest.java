/*
 * Reads search history from the reply's result object, where each key is a number and its value is
 * an array of query strings, and builds one SearchHistory for each key.
 */
package tv.privara.frontstagesdk.requests;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.privara.frontstagesdk.model.search.SearchHistory;

public class GetSearchHistoryRequest extends SubscriberRequest<List<SearchHistory>> {
    public static final String NAME = "getSearchHistory";

    public GetSearchHistoryRequest() {
        super(NAME);
    }

    @Override
    protected List<SearchHistory> processJsonResponse(JSONObject jresp) throws Exception {
        final List<SearchHistory> resultList = new ArrayList<>();
        JSONObject resultObj = jresp.getJSONObject("result");
        // The list follows the JSONObject's own key iteration order, not the numeric order of the
        // keys.
        for (Iterator<String> iter = resultObj.keys(); iter.hasNext(); ) {
            final String key = iter.next();
            JSONArray array = resultObj.getJSONArray(key);
            final List<String> queries = new ArrayList<>();
            for (int i = 0; i < array.length(); ++i) {
                final String query = array.getString(i);
                queries.add(query);
            }
            // A key with an empty array adds nothing, so {"3": []} yields no entry.
            if (!queries.isEmpty()) {
                // A key that is not a decimal integer makes Integer.parseInt throw
                // NumberFormatException, which fails the whole response.
                resultList.add(new SearchHistory(Integer.parseInt(key), queries));
            }
        }
        return resultList;
    }
}

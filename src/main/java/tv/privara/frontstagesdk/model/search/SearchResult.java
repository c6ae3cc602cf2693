/*
 * Base for one group of search hits: the constructor calls initFilter once, then builds each
 * arrayOfObjects element with getResult and keeps those that shouldAddItem accepts.
 */
package tv.privara.frontstagesdk.model.search;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SearchResult<T> {

	public int groupId;
	public List<T> results = new ArrayList<T>();
	
	public SearchResult(JSONObject json, int groupId) {
		try {
			this.groupId = groupId;

			// Without this key the list stays empty and initFilter is not called; a JSONException
			// keeps the items already added.
			if (json.has("arrayOfObjects")) {
				JSONArray array = json.getJSONArray("arrayOfObjects");
				
				initFilter();
				
				for (int i = 0, length = array.length(); i < length; i++) {
					T result = getResult(array.getJSONObject(i));
					if (shouldAddItem(result))
						results.add(result);
				}
			}
	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<T> getResults() {
		return results;
	}
	
	protected abstract T getResult(JSONObject json);
	
	protected void initFilter() {}
	
	protected boolean shouldAddItem(T item) {
		return true;
	}
}

package tv.privara.frontstagesdk.model.search;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.VODShortItemModel;

/**
 * Search group of VOD (group 3) or SVOD (group 4) items; both parse the same way.
 */
public class VodSvodSearchResult extends SearchResult<VODShortItemModel> {

	public VodSvodSearchResult(JSONObject json, int groupId) {
		super(json, groupId);
	}

	@Override
	protected VODShortItemModel getResult(JSONObject json) {
		return new VODShortItemModel(json);
	}
}

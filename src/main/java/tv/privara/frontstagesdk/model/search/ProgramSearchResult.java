/*
 * Program search group: the base class is given group 2 and builds each entry as a ProgramModel
 * through getResult.
 */
package tv.privara.frontstagesdk.model.search;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.ProgramModel;

public class ProgramSearchResult extends SearchResult<ProgramModel> {

	public ProgramSearchResult(JSONObject json) {
		super(json, 2);
	}

	@Override
	protected ProgramModel getResult(JSONObject json) {
		return new ProgramModel(json);
	}
}

/*
 * Fetches the household through the `AuthRequest` base.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.Household;

public class GetHouseholdRequest extends AuthRequest<Household> {

	public static final String NAME = "getHousehold";

	public GetHouseholdRequest() {
		super(NAME);
	}

	@Override
	protected Household processJsonResponse(JSONObject responseJson) throws Exception {
		// Parsing uses the static `Household.fromJson` rather than a constructor. It throws if
		// `result` is not an object.
		return Household.fromJson(responseJson.getJSONObject("result"));
	}
}

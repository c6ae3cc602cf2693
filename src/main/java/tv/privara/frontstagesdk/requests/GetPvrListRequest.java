/*
 * Fetches the subscriber's PVR orders through "getPvrList" and builds one PvrOrderModel from each
 * entity in the JSON result.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.PvrOrderModel;

public class GetPvrListRequest extends SubscriberRequest<List<PvrOrderModel>> {

	public static final String NAME = "getPvrList";

	public GetPvrListRequest() {
		super(NAME);
	}

	@Override
	protected List<PvrOrderModel> processJsonResponse(JSONObject json) throws Exception {
		return getResultEntitesFrom(json, new EntityFactory<PvrOrderModel>() {
			@Override
			public PvrOrderModel createByJson(JSONObject json) {
				return new PvrOrderModel(json);
			}
		});
	}
}

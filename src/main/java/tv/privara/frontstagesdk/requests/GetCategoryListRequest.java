/*
 * Fetches the channel category list. Each element of the reply's result becomes a `CategoryModel`.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.CategoryModel;

public class GetCategoryListRequest extends SubscriberRequest<List<CategoryModel>> {

	public static String NAME = "getChannelCategoryList";

	public GetCategoryListRequest() {
		super(NAME);
	}

	@Override
	protected List<CategoryModel> processJsonResponse(JSONObject responseJson) throws Exception {
		// The anonymous factory maps each result element's JSON object to a new `CategoryModel`.
		return getResultEntitesFrom(responseJson, new EntityFactory<CategoryModel>() {
			
			@Override
			public CategoryModel createByJson(JSONObject entityJson) {
				return new CategoryModel(entityJson);
			}
		});
	}

}

/*
 * Fetches recommendations through "getRecommends". It sets up the base class to turn the reply
 * into a RecommendationsModel through Gson instead of overriding processJsonResponse.
 */
package tv.privara.frontstagesdk.requests;

import com.google.gson.reflect.TypeToken;

import tv.privara.frontstagesdk.model.RecommendationsModel;

public class GetRecommendsRequest extends SubscriberRequest<RecommendationsModel> {

	public static final String NAME = "getRecommends";

	public GetRecommendsRequest() {
		super(NAME);
		setGsonResultField("", new TypeToken<RecommendationsModel>() {
		});
	}
}

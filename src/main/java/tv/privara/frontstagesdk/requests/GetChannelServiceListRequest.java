/*
 * Fetches the channel services. Each element of the reply's result is mapped to a
 * `ChannelService`.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.ChannelService;

public class GetChannelServiceListRequest extends SubscriberRequest<List<ChannelService>>{

	public static final String NAME = "getChannelServices";
	
	public GetChannelServiceListRequest() {
		super(NAME);
	}

	@Override
	protected List<ChannelService> processJsonResponse(JSONObject responseJson) throws Exception {
		// The factory creates one `ChannelService` per element that `getResultEntitesFrom`
		// supplies.
		return getResultEntitesFrom(responseJson, new EntityFactory<ChannelService>() {
			
			@Override
			public ChannelService createByJson(JSONObject entityJson) {
				return new ChannelService(entityJson);
			}
		});
	}

}

/*
 * Fetches the channel list. Gzip is enabled for the reply, and each result element is parsed into
 * a `ChannelModel`.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.ChannelModel;

public class GetChannelListRequest extends SubscriberRequest<List<ChannelModel>> {

	public static final String NAME = "getChannelList";
	
	public GetChannelListRequest() {
		super(NAME);
		// Called in the constructor so it is in place before the request is built.
		addGzipAccept();
	}

	@Override
	protected List<ChannelModel> processJsonResponse(JSONObject responseJson) throws Exception {
		// Builds one `ChannelModel` per result element through the factory.
		return getResultEntitesFrom(responseJson, new EntityFactory<ChannelModel>() {

			@Override
			public ChannelModel createByJson(JSONObject entityJson) {
				return new ChannelModel(entityJson);
			}
		});
	}

}

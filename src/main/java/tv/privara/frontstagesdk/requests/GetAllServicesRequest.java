/*
 * Fetches every service group. Each element of the reply's result is turned into a
 * `ServiceGroupExtended`.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.ServiceGroupExtended;

public class GetAllServicesRequest extends SubscriberRequest<List<ServiceGroupExtended>> {

	public static final String NAME = "getServiceList";

	public GetAllServicesRequest() {
		super(NAME);
	}

	@Override
	protected List<ServiceGroupExtended> processJsonResponse(JSONObject responseJson) throws Exception {
		// `getResultEntitesFrom` applies the factory to each result element. The factory builds
		// one `ServiceGroupExtended` per element.
		return getResultEntitesFrom(responseJson, new EntityFactory<ServiceGroupExtended>() {
			
			@Override
			public ServiceGroupExtended createByJson(JSONObject entityJson) {
				return new ServiceGroupExtended(entityJson);
			}
		});
	}
}

/*
 * Requests the SVOD list for one service id and builds a VODShortItemModel from each JSON object
 * that the factory is handed, returning the results as MediaItemModel entries.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.MediaItemModel;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class GetSVODItemsRequest extends SubscriberRequest<List<MediaItemModel>> {
	public static final String NAME = "getSvodListByServiceId";
	private static final String SERVICEID_KEY = "serviceId";

	private final long mServiceId;

	public GetSVODItemsRequest(long serviceId) {
		// The service id goes to the superclass constructor and into mServiceId; buildUrl reads
		// only the field.
		super(NAME, serviceId);
		mServiceId = serviceId;
	}

	@Override
	protected void buildUrl(UrlBuilder urlb) throws Exception {
		super.buildUrl(urlb);
		urlb.addParam(SERVICEID_KEY, Long.toString(mServiceId));
	}

	@Override
	protected List<MediaItemModel> processJsonResponse(JSONObject jresp) throws Exception {
		return getResultEntitesFrom(jresp, new EntityFactory<MediaItemModel>() {
			@Override
			public MediaItemModel createByJson(JSONObject jobj) {
				return new VODShortItemModel(jobj);
			}
		});
	}
}

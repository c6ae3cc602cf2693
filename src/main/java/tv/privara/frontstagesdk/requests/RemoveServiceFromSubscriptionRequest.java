/*
 * Removes one service from the subscriber's subscription. The service id is sent as a URL
 * parameter. Each entity in the response result is turned into a ServiceModel through an anonymous
 * EntityFactory, giving the list the caller receives.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.ServiceModel;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class RemoveServiceFromSubscriptionRequest extends SubscriberRequest<List<ServiceModel>> {

    public static final String NAME = "removeServiceFromSubscription";

    private static final String SERVICEID_KEY = "serviceId";

    private final long mServiceId;

    public RemoveServiceFromSubscriptionRequest(long serviceId) {
        // The service id also goes to the base constructor, which receives the same value as the
        // URL parameter.
        super(NAME, serviceId);

        mServiceId = serviceId;
    }

    @Override
    protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
        super.buildUrl(urlBuilder);

        // For example, service id 7 adds serviceId "7" after the base parameters.
        urlBuilder.addParam(SERVICEID_KEY, Long.toString(mServiceId));
    }

    @Override
    protected List<ServiceModel> processJsonResponse(JSONObject response) throws Exception {
        // The factory builds a ServiceModel directly from each result object, without filtering.
        return getResultEntitesFrom(
                response,
                new EntityFactory<ServiceModel>() {
                    @Override
                    public ServiceModel createByJson(JSONObject jserv) {
                        return new ServiceModel(jserv);
                    }
                });
    }
}

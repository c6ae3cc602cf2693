/*
 * Builds the request that adds a service, by id, to the subscription and parses the reply's result
 * entries into ServiceModel objects. It uses an anonymous factory for the parsing. It also
 * overrides the read timeout to give the server longer to answer than the inherited value.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.ServiceModel;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class AddServiceToSubscriptionRequest extends SubscriberRequest<List<ServiceModel>>
{
    public static final String NAME = "addServiceToSubscription";
    private static final String SERVICEID_KEY = "serviceId";
    /**
     * 15 * 1000 gives 15000 milliseconds, which is returned by the read-timeout override below.
     */
    private static final int READ_TIMEOUT_MILLIS = 15 * 1000;

    private final long mServiceId;

    public AddServiceToSubscriptionRequest(final long serviceId)
    {
        super(NAME, serviceId);
        mServiceId = serviceId;
    }

    @Override
    protected void buildUrl(final UrlBuilder builder) throws Exception
    {
        super.buildUrl(builder);
        builder.addParam(SERVICEID_KEY, Long.toString(mServiceId));
    }

    @Override
    protected List<ServiceModel> processJsonResponse(final JSONObject json) throws Exception
    {
        // The anonymous factory turns each JSON object it is handed into a ServiceModel.
        return getResultEntitesFrom(json, new EntityFactory<ServiceModel>()
        {
            @Override
            public ServiceModel createByJson(final JSONObject json)
            {
                return new ServiceModel(json);
            }
        });
    }

    @Override
    protected int getReadTimeoutMillis()
    {
        return READ_TIMEOUT_MILLIS;
    }
}

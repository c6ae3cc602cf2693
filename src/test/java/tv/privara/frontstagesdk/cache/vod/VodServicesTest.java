/*
 * Checks, with the app's resources under Robolectric, that VodServices builds one service for each
 * key of the vod_services string array, in the array's order. Each built service must take its own
 * models from the lists given to setServiceList.
 */
package tv.privara.frontstagesdk.cache.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.cache.vod.services.CommonSvodServiceImpl;
import tv.privara.frontstagesdk.cache.vod.services.FrontstageServiceImpl;
import tv.privara.frontstagesdk.model.ServiceModel;

@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class)
public class VodServicesTest {

    /**
     * The sign doubles as the name, so one string identifies each test model.
     */
    private static ServiceModel service(long id, String sign) throws Exception {
        return new ServiceModel(new JSONObject().put("id", id).put("sign", sign).put("name", sign));
    }

    /**
     * Each key of vod_services (VOD, SVOD, then the providers) gets its service, in the array's order, and each takes
     * its own services from the service list.
     */
    @Test
    public void eachNamedServiceIsBuiltAndTakesItsServices() throws Exception {
        String[] keys = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.vod_services);
        VodServices vodServices = VodServices.getInstance();
        ServiceModel movies = service(10, "VOD");
        ServiceModel subscription = service(20, "SUBSCRIPTION_MOVIES");
        // The first list holds VOD (id 10) and BASIC (id 30). The second holds SUBSCRIPTION_MOVIES
        // (id 20), which the second service must return as its subscription service.
        vodServices.setServiceList(Arrays.asList(movies, service(30, "BASIC")), Arrays.asList(subscription));

        List<AbstractVodService> services = vodServices.getVodServices();
        // The keys must equal the array entry for entry and in the same order. Only positions 0
        // and 1 are then checked for their implementation classes.
        assertEquals(Arrays.asList(keys), services.stream().map(AbstractVodService::getKey).collect(Collectors.toList()));
        assertTrue(services.get(0) instanceof FrontstageServiceImpl);
        assertTrue(services.get(1) instanceof CommonSvodServiceImpl);
        // assertSame needs the very models passed in, not equal copies. Both built services must
        // also report themselves alive.
        assertSame(movies, services.get(0).getServiceById(10));
        assertSame(subscription, services.get(1).getSubscriptionService());
        assertTrue(services.get(0).isAlive() && services.get(1).isAlive());
    }
}

package tv.privara.frontstagesdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.util.Log;

/**
 * Service group from getServiceList: its id (1 channels, 2 PVR, 3 VOD, 4 SVOD, 8 info) and the
 * services of the group from the "services" array. A missing array leaves the list empty; a bad
 * entry stops the loop, and earlier services stay.
 */
public class ServiceGroupExtended extends Entity {

    private static final String SERVICES_KEY = "services";

    public final List<ServiceModel> services = new ArrayList<ServiceModel>();

    public ServiceGroupExtended(JSONObject json) {
        super(json);
        try {
            if (json.has(SERVICES_KEY)) {
                JSONArray array = json.getJSONArray(SERVICES_KEY);
                for (int i = 0; i < array.length(); i++) {
                    services.add(new ServiceModel(array.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            Log.e(Log.DATA_CACHE, e);
        }
    }
}

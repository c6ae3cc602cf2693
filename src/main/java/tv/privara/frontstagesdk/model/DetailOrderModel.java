package tv.privara.frontstagesdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.util.Log;

/**
 * One order of a month, from getOrderListByMonth. Names stay null when absent.
 */
public class DetailOrderModel {
    public String serviceName;
    public String memberName;

    public DetailOrderModel(JSONObject json) {
        try {
            if (json.has("serviceName"))
                serviceName = json.getString("serviceName");
            if (json.has("memberName"))
                memberName = json.getString("memberName");
        } catch (JSONException e) {
            Log.e(2048, e);
        }
    }
}

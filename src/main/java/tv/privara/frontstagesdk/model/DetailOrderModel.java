package tv.privara.frontstagesdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.util.Log;

/**
 * One order of a month, from getOrderListByMonth: names, amount and time (ms). Names stay null
 * when absent.
 */
public class DetailOrderModel {
    public String serviceName;
    public String memberName;
    public double amount;
    public long time;

    public DetailOrderModel(JSONObject json) {
        try {
            if (json.has("serviceName"))
                serviceName = json.getString("serviceName");
            if (json.has("memberName"))
                memberName = json.getString("memberName");
            if (json.has("amount"))
                amount = json.getDouble("amount");
            if (json.has("time"))
                time = json.getLong("time");
        } catch (JSONException e) {
            Log.e(Log.DATA_CACHE, e);
        }
    }
}

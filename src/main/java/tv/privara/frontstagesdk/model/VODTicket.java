package tv.privara.frontstagesdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.util.Log;

/**
 * Order of a VOD item, from orderVod and commitOrderVod. endVal is the end of the rental in epoch
 * milliseconds. Absent fields stay 0.
 */
public class VODTicket {
    public long orderId;
    public long endVal;

    public VODTicket(JSONObject json) {
        try {
            if (json.has("orderId"))
                orderId = json.getLong("orderId");
            if (json.has("endVal"))
                endVal = json.getLong("endVal");
        } catch (JSONException e) {
            Log.e(Log.DATA_CACHE, e);
        }
    }
}

/*
 * Parses one month's spending from JSON, leaving month and amount at 0 when their keys are absent.
 */
package tv.privara.frontstagesdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.util.Log;

/**
 * Spending of one month, from getOrderByYear. month is 1-based (1 = January).
 */
public class OrderByYearModel {
    public int month;
    public double amount;

    public OrderByYearModel(JSONObject json) {
        // A value of the wrong type ends parsing and is only logged, so a bad month also leaves
        // amount at 0.
        try {
            if (json.has("month"))
                month = json.getInt("month");
            if (json.has("amount"))
                amount = json.getDouble("amount");
        } catch (JSONException e) {
            Log.e(Log.DATA_CACHE, e);
        }
    }
}

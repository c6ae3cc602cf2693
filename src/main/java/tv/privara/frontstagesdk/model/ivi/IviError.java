package tv.privara.frontstagesdk.model.ivi;

import org.json.JSONObject;

/**
 * Error object of an IVI API reply. Absent or unreadable fields leave code at 0 and message at
 * null.
 */
public class IviError {

    private int mCode;
    private String mMessage;

    public IviError(JSONObject obj) {
        try {
            if (obj.has("code")) {
                mCode = obj.getInt("code");
            }
            if (obj.has("message")) {
                mMessage = obj.getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}

/*
 * Holds an ivi user id and session string read from JSON; absent keys leave 0 and null, and any
 * parsing exception is printed and leaves the remaining field at its default.
 */
package tv.privara.frontstagesdk.model.ivi;

import org.json.JSONObject;

public class IviSession {

    private long mUserId;
    private String mSession;

    public IviSession(JSONObject obj) {
        try {
            if (obj.has("userId")) {
                mUserId = obj.getLong("userId");
            }
            if (obj.has("session")) {
                mSession = obj.getString("session");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getUserId() {
        return mUserId;
    }

    public String getSession() {
        return mSession;
    }

    @Override
    public String toString() {
        return "IviSession{" +
                "mUserId=" + mUserId +
                ", mSession='" + mSession + '\'' +
                '}';
    }
}

package tv.privara.frontstagesdk.requests;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.model.Household;

/**
 * The discovery broadcast: {"hello": householdId}. Set-top boxes on the local network answer it
 * with their own hello, which StbController receives.
 */
public class UdpHelloMessage extends UdpMessage {

    private static final String HELLO_KEY = "hello";

    public UdpHelloMessage() {
        super(makeHello());
    }

    private static String makeHello() {
        Household user = TheApplication.getAuthManager().getUser();
        try {
            return new JSONObject().put(HELLO_KEY, user != null ? user.getId() : 0).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

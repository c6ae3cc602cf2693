/*
 * Sends diagnostic data to the subscriber API as a POST. The form-encoded body carries two
 * parameters: a short text describing the app, the OS and the signed-in household, and the
 * caller's data string. The URL and the response handling come from SubscriberRequest, which
 * checks the errorCode and returns the result string.
 */
package tv.privara.frontstagesdk.requests;

import android.os.Build;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.model.Household;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class SendDataByEmail extends SubscriberRequest<String> {

    private static final String HOUSEHOLD = "Household";
    private static final String ANDROID = "Android";
    private static final String UNKNOWN = "unknown";
    private static final String MESSAGE_KEY = "message";
    private static final String DATE_KEY = "data";

    public static final String NAME = "sendDataByEmail";
    private final String mData;

    /**
     * Builds three newline-separated lines: the app name with its version and epoch, the word
     * Android with the OS release, and Household with the current user name, or unknown when no
     * user is signed in.
     */
    private static String buildMessage() {
        StringBuilder buff = new StringBuilder();
        buff.append(TextHelper.getString(R.string.app_name))
                .append(' ').append(MiscHelper.getAppVerAndEpoch(null)).append("\n")
                .append(ANDROID).append(' ').append(Build.VERSION.RELEASE).append("\n");
        Household user = TheApplication.getAuthManager().getUser();
        buff.append(HOUSEHOLD).append(' ').append(user != null ? user.getUserName() : UNKNOWN);
        return buff.toString();
    }

    public SendDataByEmail(final String data) {
        super(NAME);
        mData = data;
    }

    @Override
    public byte[] getBody() {

        UrlBuilder builder = new UrlBuilder();
        try {
            builder.addParam(MESSAGE_KEY, buildMessage());
            builder.addParam(DATE_KEY, mData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The body is the encoded parameter string turned into bytes with the platform default
        // charset.
        return builder.toString().getBytes();
    }

    @Override
    public Method getHttpMethod() {
        return Method.POST;
    }

    @Override
    protected String processJsonResponse(final JSONObject json) throws Exception {
        return getResultStringFrom(json);
    }
}

/*
 * Asks the subscriber API to assign a number to a channel, sending the number and the channel id
 * as URL parameters after the base API URL and request name. The server's result string is
 * returned. The fallback value is never sent and is only kept for callers to read back.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.util.UrlBuilder;

public class SetChannelNumberRequest extends SubscriberRequest<String> {

    public static final String NAME = "setChannelNumber";

    private static final String CHANNEL_KEY = "channelId";
    private static final String NUMBER_KEY = "number";

    private long mChannelId;
    private int mNumber;
    private int mFallback;

    public SetChannelNumberRequest(long channelId, int number, int fallbackValue) {
        super(NAME, channelId);

        mChannelId = channelId;
        mNumber = number;
        mFallback = fallbackValue;
    }

    public long getChannelId() {
        return mChannelId;
    }

    public int getFallbackValue() {
        return mFallback;
    }

    @Override
    protected void buildUrl(UrlBuilder builder) throws Exception {
        super.buildUrl(builder);
        // The parameters follow the base path built by SubscriberRequest, so super.buildUrl must
        // run first.
        builder.addParam(NUMBER_KEY, String.valueOf(mNumber));
        builder.addParam(CHANNEL_KEY, String.valueOf(mChannelId));
    }

    @Override
    protected String processJsonResponse(JSONObject json) throws Exception {
        return getResultStringFrom(json);
    }
}

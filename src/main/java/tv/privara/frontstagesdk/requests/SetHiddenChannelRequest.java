package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.util.UrlBuilder;

/**
 * Hides or shows a channel through the setChannelProperty call, sending channelId and isHidden as
 * URL parameters and returning the server's result string. String.valueOf writes the flag as true
 * or false. The getters let callers match a completed request to its channel and the state it
 * asked for.
 */
public class SetHiddenChannelRequest extends SubscriberRequest<String> {

    public static final String NAME = "setChannelProperty";

    private static final String CHANNEL_KEY = "channelId";
    private static final String IS_HIDDEN_KEY = "isHidden";

    private long mChannelId;
    private boolean mIsHidden;

    public SetHiddenChannelRequest(long channelId, boolean isHidden) {
        super(NAME, channelId);

        mChannelId = channelId;
        mIsHidden = isHidden;
    }

    public long getChannelId() {
        return mChannelId;
    }

    public boolean isHidden() {
        return mIsHidden;
    }

    @Override
    protected void buildUrl(UrlBuilder builder) throws Exception {
        super.buildUrl(builder);
        builder.addParam(CHANNEL_KEY, String.valueOf(mChannelId));
        builder.addParam(IS_HIDDEN_KEY, String.valueOf(mIsHidden));
    }

    @Override
    protected String processJsonResponse(JSONObject json) throws Exception {
        return getResultStringFrom(json);
    }
}

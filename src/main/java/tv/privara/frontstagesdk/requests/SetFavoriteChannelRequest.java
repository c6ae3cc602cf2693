/*
 * Marks or unmarks a channel as a favourite through the setChannelProperty call, sending channelId
 * and isFavorite as URL parameters and returning the server's result string. String.valueOf writes
 * the flag as true or false. The getters let callers see which channel and which state the request
 * carried once it completes.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.util.UrlBuilder;

public class SetFavoriteChannelRequest extends SubscriberRequest<String> {

    public static final String NAME = "setChannelProperty";

    private static final String CHANNEL_KEY = "channelId";
    private static final String ISFAVORITE_KEY = "isFavorite";

    private long mChannelId;
    private boolean mIsFavorite;

    public SetFavoriteChannelRequest(long channelId, boolean isFavorite) {
        super(NAME, channelId);

        mChannelId = channelId;
        mIsFavorite = isFavorite;
    }

    public long getChannelId() {
        return mChannelId;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    @Override
    protected void buildUrl(UrlBuilder builder) throws Exception {
        super.buildUrl(builder);
        builder.addParam(CHANNEL_KEY, String.valueOf(mChannelId));
        builder.addParam(ISFAVORITE_KEY, String.valueOf(mIsFavorite));
    }

    @Override
    protected String processJsonResponse(JSONObject json) throws Exception {
        return getResultStringFrom(json);
    }
}

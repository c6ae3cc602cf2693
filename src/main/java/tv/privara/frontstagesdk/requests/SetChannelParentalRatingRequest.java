/*
 * Sets a channel's content rating through the subscriber API, sending the channel id as contentId
 * and the rating level as contentRatingId, and returns the server's result string. Only the
 * request name goes to the base constructor. The fallback value is stored for callers and is not
 * sent.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.util.UrlBuilder;

public class SetChannelParentalRatingRequest extends SubscriberRequest<String> {

    public static final String NAME = "setContentRating";

    private static final String CONTENT_ID_KEY = "contentId";
    private static final String CONTENT_RATING_KEY = "contentRatingId";

    private long mChannelId;
    /**
     * Sent as contentRatingId with no range check here, so whatever the caller passes reaches the
     * server.
     */
    private int mPRLevel;
    private int mFallback;

    public SetChannelParentalRatingRequest(long channelId, int prLevel, int fallbackValue) {
        super(NAME);

        mChannelId = channelId;
        mPRLevel = prLevel;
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
        builder.addParam(CONTENT_ID_KEY, String.valueOf(mChannelId));
        builder.addParam(CONTENT_RATING_KEY, String.valueOf(mPRLevel));
    }

    @Override
    protected String processJsonResponse(JSONObject json) throws Exception {
        return getResultStringFrom(json);
    }
}

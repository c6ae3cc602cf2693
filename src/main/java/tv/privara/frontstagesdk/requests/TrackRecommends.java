/*
 * Reports a user event on a recommendation to the subscriber API, sending the recommendation id,
 * the event name and, when relevant, a content id. The response body is returned as raw text,
 * which skips the errorCode check and the JSON parsing done in SubscriberRequest.
 */
package tv.privara.frontstagesdk.requests;

import java.io.InputStream;

import tv.privara.frontstagesdk.util.UrlBuilder;

public class TrackRecommends extends SubscriberRequest<String> {

    public static final String NAME = "trackRecommends";

    private static final String CONTENT_KEY = "contentId";
    private static final String RECOMMENDATION_KEY = "recommendationId";
    private static final String EVENT_KEY = "event";

    /**
     * Marks that no content id was given; the two-argument constructor passes it.
     */
    public static final long NO_ID = -1;

    private final long mContentId;
    private final String mRecommendationId;
    private final TrackRecommends.Event mEvent;

    public static enum Event {
        METADATA_WATCHED("metadata_watched"),
        CONTENT_WATCHED("content_watched"),
        SUBSCRIBED("subscribed"),
        RENT("rent"),
        RECOMMENDATION_CLOSED("recommendation_closed");

        private final String mEventName;

        Event(String eventName) {
            mEventName = eventName;
        }

        public String getName() {
            return mEventName;
        }
    }

    public TrackRecommends(final String recommendationId, final TrackRecommends.Event event) {
        this(NO_ID, recommendationId, event);
    }

    public TrackRecommends(long contentId, final String recommendationId, TrackRecommends.Event event) {
        super(NAME);
        mContentId = contentId;
        mRecommendationId = recommendationId;
        mEvent = event;
    }

    @Override
    protected void buildUrl(UrlBuilder builder) throws Exception {
        super.buildUrl(builder);
        // contentId is left out when no id was given or the event is RECOMMENDATION_CLOSED. For
        // example, a CONTENT_WATCHED event with content id 42 sends the id, while a closed event
        // with 42 does not.
        if (mContentId != NO_ID && mEvent != Event.RECOMMENDATION_CLOSED) {
            builder.addParam(CONTENT_KEY, String.valueOf(mContentId));
        }
        builder.addParam(RECOMMENDATION_KEY, mRecommendationId);
        builder.addParam(EVENT_KEY, mEvent.getName());
    }

    @Override
    protected String processInputStream(InputStream source, long length) throws Exception {
        return new String(toBytes(source, length));
    }
}

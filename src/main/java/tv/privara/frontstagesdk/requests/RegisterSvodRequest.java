/*
 * Sends a registerSvod call that carries the id under the mfId parameter and returns the reply's
 * result string.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.util.UrlBuilder;

/**
 * Register series (svod)
 */
public class RegisterSvodRequest extends SubscriberRequest<String> {
    public static final String NAME = "registerSvod";
    public static final String SERIES_ID = "mfId";
    private final long mSeriesId;

    public RegisterSvodRequest(long seriesId) {
        // The id is also passed to the superclass constructor; buildUrl reads only the field.
        super(NAME, seriesId);
        mSeriesId = seriesId;
    }

    @Override
    protected void buildUrl(UrlBuilder urlb) throws Exception {
        super.buildUrl(urlb);
        urlb.addParam(SERIES_ID, Long.toString(mSeriesId));
    }

    @Override
    protected String processJsonResponse(JSONObject jresp) throws Exception {
        return getResultStringFrom(jresp);
    }
}

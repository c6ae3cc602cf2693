/*
 * Reads a program id and, from a nested tag object, a price, a URL, a description and a thumbnail
 * URL, and exposes them through getters. Missing keys leave fields at null or zero.
 */
package tv.privara.frontstagesdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.util.Log;

public class ProgramEvent {
    private static final String PROGRAMID_KEY = "programId";
    private static final String TAG_KEY = "tag";
    private static final String DESCRIPTION_KEY = "description";
    private static final String ECOMURL_KEY = "e-com_url";
    private static final String PRICE_KEY = "price";
    private static final String THUMBNAIL_KEY = "thumbnail";

    private long mProgramId;
    private double mPrice;
    private String mEComUrl;
    private String mDescription;
    private String mThumbnailUrl;
    public ProgramEvent(JSONObject json) {
        try {
            if (json.has(PROGRAMID_KEY)) {
                mProgramId = json.getLong(PROGRAMID_KEY);
            }

            // getJSONObject throws when the tag value is not an object; the exception is logged
            // here and the tag fields stay unset.
            if (json.has(TAG_KEY)) {
                onTag(json.getJSONObject(TAG_KEY));
            }
        } catch (JSONException e) {
            Log.e(Log.DATA_CACHE, e);
        }
    }

    /**
     * Reads price, URL, description and thumbnail in that order; a type error on one stops the
     * rest and propagates to the constructor's handler.
     */
    private void onTag(JSONObject json) throws JSONException {
        if (json.has(PRICE_KEY))
            mPrice = json.getDouble(PRICE_KEY);

        if (json.has(ECOMURL_KEY))
            mEComUrl = json.getString(ECOMURL_KEY);

        if (json.has(DESCRIPTION_KEY))
            mDescription = json.getString(DESCRIPTION_KEY);

        if (json.has(THUMBNAIL_KEY))
            mThumbnailUrl = json.getString(THUMBNAIL_KEY);
    }


    public long getProgramId() {
        return mProgramId;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getEComUrl() {
        return mEComUrl;
    }

    /**
     * Returns 0 when the tag carried no price.
     */
    public double getPrice() {
        return mPrice;
    }
}

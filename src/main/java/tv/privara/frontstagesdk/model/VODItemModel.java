/*
 * Extends the short VOD model with detail fields parsed from the same JSON object, plus helpers
 * that turn the trailer length and the availability end into display strings. The superclass
 * constructor parses the shared keys first, then this one reads each detail key only if present,
 * so absent keys keep Java defaults (null, 0, false). getBookmarkPosition replaces the
 * superclass's constant 0 with the parsed lastBookmarkPosition.
 */
package tv.privara.frontstagesdk.model;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.util.TimeHelper;

public class VODItemModel extends VODShortItemModel {

    public boolean free;
    public String country;
    public String director;
    public String description;
    public String[] mainActorList;
    public ArrayList<PricingMatrix> pricingMatrixList;
    public String srcTrailerFile;
    public int trailerDuration;
    public int amountSimilarAssets;
    public long[] serviceIds;
    public long lastBookmarkPosition;

    /**
     * Set only from the first entry of purchaseTypes when it names a ServiceModel.PurchaseType
     * constant; otherwise it stays null.
     */
    private ServiceModel.PurchaseType mPurchaseType;

    public VODItemModel(JSONObject obj) {
        // Runs the superclass parsing first; a JSONException there is logged there and does not
        // stop the parsing below.
        super(obj);
        try {
            if (obj.has("country")) {
                country = obj.getString("country");
            }
            if (obj.has("director")) {
                director = obj.getString("director");
            }
            if (obj.has("description")) {
                description = obj.getString("description");
            }
            if (obj.has("mainActorList")) {
                JSONArray actorsJson = obj.getJSONArray("mainActorList");
                mainActorList = new String[actorsJson.length()];
                for (int i = 0; i < actorsJson.length(); i++) {
                    mainActorList[i] = actorsJson.get(i).toString();
                }
            }
            if (obj.has("pricingMatrixList")) {
                JSONArray pricingMatrixListJson = obj.getJSONArray("pricingMatrixList");
                pricingMatrixList = new ArrayList<>();
                for (int i = 0; i < pricingMatrixListJson.length(); i++) {
                    pricingMatrixList.add(new PricingMatrix(pricingMatrixListJson.getJSONObject(i)));
                }
            }
            if (obj.has("srcTrailerFile")) {
                srcTrailerFile = obj.getString("srcTrailerFile");
            }
            if (obj.has("amountSimilarAssets")) {
                amountSimilarAssets = obj.getInt("amountSimilarAssets");
            }
            if (obj.has("serviceIds")) {
                JSONArray servicesJson = obj.getJSONArray("serviceIds");
                serviceIds = new long[servicesJson.length()];
                for (int i = 0; i < servicesJson.length(); i++) {
                    // Each entry goes through toString and Long.parseLong, so both JSON numbers
                    // and numeric strings are accepted; a non-numeric entry throws
                    // NumberFormatException, which the JSONException handler below does not catch.
                    serviceIds[i] = Long.parseLong(servicesJson.get(i).toString());
                }
            }
            if (obj.has("lastBookmarkPosition")) {
                lastBookmarkPosition = obj.getLong("lastBookmarkPosition");
            }
            if (obj.has("free")) {
                free = obj.getBoolean("free");
            }
            if (obj.has("trailerDuration")) {
                trailerDuration = obj.getInt("trailerDuration");
            }
            if (obj.has("purchaseTypes")) {
                JSONArray purchaseTypesJson = obj.getJSONArray("purchaseTypes");
                if (purchaseTypesJson.length() > 0) {
                    // Only the first listed purchase type is kept; an empty array leaves
                    // mPurchaseType null.
                    String purchaseTypeStr = purchaseTypesJson.getString(0);
                    try {
                        // valueOf needs an exact constant name, so a name outside the enum is
                        // logged and skipped without throwing out of the constructor.
                        mPurchaseType = ServiceModel.PurchaseType.valueOf(purchaseTypeStr);
                    } catch (IllegalArgumentException e) {
                        Log.w(Log.APP, "Unknown purchase type: ", purchaseTypeStr);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException stops parsing at the failing key, and every field after it keeps its
            // default.
            e.printStackTrace();
        }
    }

    public boolean hasTrailer() {
        return !TextUtils.isEmpty(srcTrailerFile);
    }

    /**
     * Seconds left over after whole minutes are dropped: 3725 gives min 62, so h 1 and m 2 with
     * the full format, while 90 gives min 1 and the short format with only m.
     */
    public String formatTrailerDuration() {
        int min = trailerDuration / 60;
        long h = min / 60;
        long m = min % 60;
        if (h > 0) {
            return TextHelper.getFmtString(R.string.full_time_format, new Object[]{h, m});
        } else {
            return TextHelper.getFmtString(R.string.short_time_format, new Object[]{m});
        }
    }

    public String formatAvailableUntil(@Nullable PricingMatrix pricingMatrix) {
        long availableUntil;
        // A nonzero endVal on a non-free item is used as is; otherwise a pricing matrix gives now
        // plus its rentalPeriod in hours, e.g. 48 hours adds 172,800,000 ms. With neither, -1
        // makes the method return null.
        if (endVal != 0 && !free) {
            availableUntil = endVal;
        } else if (pricingMatrix != null) {
            availableUntil = System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(pricingMatrix.rentalPeriod, TimeUnit.HOURS);
        } else {
            availableUntil = -1;
        }
        if (availableUntil >= 0) {
            // The time is formatted as a date string, inserted into the vod_available text, and
            // the whole result is upper-cased.
            return TextHelper.getFmtString(R.string.vod_available,
                    new Object[]{TimeHelper.getDateFormatter_d__MMMM__yyyy_HH__mm().format(availableUntil)}).toUpperCase();
        } else {
            return null;
        }
    }

    public ServiceModel.PurchaseType getPurchaseType() {
        return mPurchaseType;
    }

    @Override
    public long getBookmarkPosition() {
        return lastBookmarkPosition;
    }
}

/*
 * Holds the compact form of a VOD catalogue entry, a film or a series, parsed from JSON, and
 * exposes it as a track and playable model. The type key decides movie, which switches
 * formatDuration between hours and minutes and a series count, and switches isSubscribed between
 * endVal and the isSubscribed flag. Track queries delegate to a holder built from the same JSON
 * object.
 */
package tv.privara.frontstagesdk.model;

import android.support.annotation.Nullable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;

public class VODShortItemModel extends MediaItemModel implements TrackModel, PlayableModel {

    public static String FILM_TYPE = "FILM";
    public static String SERIES_TYPE = "SERIES";
    public static String EXTERNAL_FILM_TYPE = "EXTERNAL_VIDEO";
    public static String EXTERNAL_SERIES_TYPE = "EXTERNAL_SERIES";

    /**
     * Indexed by the last decimal digit of qtySeries to choose the word form: digit 1 picks
     * count1, 2 to 4 pick count2, and 0 and 5 to 9 pick count3.
     */
    private static final int[] SERIES_PLURALS = new int[] {
            R.string.vod_series_count3, R.string.vod_series_count1, R.string.vod_series_count2,
            R.string.vod_series_count2, R.string.vod_series_count2, R.string.vod_series_count3,
            R.string.vod_series_count3, R.string.vod_series_count3, R.string.vod_series_count3,
            R.string.vod_series_count3
    };

    public long id;
    public int prLevel;
    public int isHD;
    public int duration;
    public String srcAssetFile;
    public int year;
    public int qtySeries;
    public int isSubscribed;
    public ArrayList<Integer> categoryIds;
    public String contentProvider;
    /**
     * The JSON constructor replaces this only when serviceIds is present, otherwise it stays null,
     * while the id/name constructor starts it empty.
     */
    private ArrayList<Integer> servicesIds;

    public boolean movie;
    /**
     * A positive value marks a movie as subscribed, and VODItemModel formats a nonzero value as
     * the availability end date.
     */
    public long endVal;
    public String mNetworkType;
    private Tracks.Holder mTracksHolder;

    /**
     * Builds a minimal entry without JSON; only the JSON constructor sets the tracks holder that
     * getTracks and hasTracks use.
     */
    public VODShortItemModel(long id, String name, boolean isMovie) {
        this.id = id;
        this.name = name;
        movie = isMovie;
        servicesIds = new ArrayList<>();
    }

    public VODShortItemModel(JSONObject obj) {
        try {
            if (obj.has("id")) {
                id = obj.getLong("id");
            }
            if (obj.has("name")) {
                name = obj.getString("name");
            }
            if (obj.has("prLevel")) {
                prLevel = obj.getInt("prLevel");
            }
            if (obj.has("isHD")) {
                isHD = obj.getInt("isHD");
            }
            if (obj.has("duration")) {
                duration = obj.getInt("duration");
            }
            if (obj.has("srcAssetFile")) {
                srcAssetFile = obj.getString("srcAssetFile");
            }
            if (obj.has("endVal")) {
                endVal = obj.getLong("endVal");
            }
            if (obj.has("year")) {
                year = obj.getInt("year");
            }
            if (obj.has("qtySeries")) {
                qtySeries = obj.getInt("qtySeries");
            }
            if (obj.has("isSubscribed")) {
                isSubscribed = obj.getInt("isSubscribed");
            }
            if (obj.has("categoryIds")) {
                JSONArray categoryIdsJson = obj.getJSONArray("categoryIds");
                int size = categoryIdsJson.length();
                categoryIds = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    categoryIds.add(categoryIdsJson.getInt(i));
                }
            }
            if (obj.has("serviceIds")) {
                JSONArray categoryIdsJson = obj.getJSONArray("serviceIds");
                int size = categoryIdsJson.length();
                servicesIds = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    servicesIds.add(categoryIdsJson.getInt(i));
                }
            }
            if (obj.has("srcImgFile")) {
                srcImgFile = obj.getString("srcImgFile");
            }
            if (obj.has("contentProvider")) {
                // intern makes equal provider strings across many items share one instance.
                contentProvider = obj.getString("contentProvider").intern();
            }
            // Track information is taken from the whole JSON object; this step is reached only if
            // no earlier key threw.
            mTracksHolder = TrackModelHelper.getTracksHolderForVod(obj);
            if (obj.has("networkType")) {
                mNetworkType = obj.getString("networkType").intern();
            }
            if (obj.has("type")) {
                String type = obj.getString("type");
                // Only FILM and EXTERNAL_VIDEO, in any case, mark a movie; SERIES, EXTERNAL_SERIES
                // and any other value give false, and a missing type keeps false.
                movie = type.equalsIgnoreCase(FILM_TYPE) || type.equalsIgnoreCase(EXTERNAL_FILM_TYPE);
            }
        } catch (JSONException e) {
            Log.e(Log.DATA_CACHE, e);
        }
    }

    public String formatDuration() {
        // Movie durations are seconds shown as hours and minutes, e.g. 5400 gives min 90, h 1, m
        // 30; series show the count instead, e.g. 23 picks index 3 and count2.
        if (movie) {
            int min = duration / 60;
            long h = min / 60;
            long m = min % 60;
            if (h > 0) {
                return TextHelper.getFmtString(R.string.full_time_format, new Object[]{h, m});
            } else {
                return TextHelper.getFmtString(R.string.short_time_format, new Object[]{m});
            }
        } else {
            return TextHelper.getFmtString(SERIES_PLURALS[qtySeries % 10], new Object[]{qtySeries});
        }
    }

    public boolean isSubscribed() {
        // Movies count as subscribed when endVal is positive, series when the isSubscribed flag is
        // positive.
        return movie ? endVal > 0 : isSubscribed > 0;
    }

    @Override
    public Tracks getTracks(TrackType trackType) {
        return mTracksHolder.getTracks(trackType);
    }

    @Override
    public boolean hasTracks(TrackType trackType, @Nullable CurrentContent currentContent) {
        return mTracksHolder.hasTracks(trackType, currentContent);
    }

    public boolean isBlocked() {
        // Any prLevel other than -1 counts as blocked, including the default 0 when prLevel is
        // absent.
        return prLevel != -1;
    }

    public ArrayList<Integer> getServicesIds() {
        return servicesIds;
    }

    @Override
    public long getDuration() {
        // duration is in seconds, so 5400 becomes 5,400,000 ms.
        return duration * 1000; //in millis
    }

    @Override
    public long getBookmarkPosition() {
        // Short items carry no bookmark; VODItemModel overrides this with its parsed position.
        return 0;
    }
}

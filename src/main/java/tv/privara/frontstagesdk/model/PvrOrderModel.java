/*
 * Holds one order for a program on a channel, parsed from JSON, and turns its times into display
 * strings. Exact checks on the service key tell which kind of order it is. formatDuration,
 * formatStart and getDescription combine the stored times with the current clock and localized
 * string resources. ProgramModel has a constructor that copies its program fields.
 */
package tv.privara.frontstagesdk.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.util.TimeHelper;

public class PvrOrderModel extends MediaItemModel {
    public long orderId;
    public long programId;
    public long channelId;

    public long genreId;
    public String description = "";
    public int prLevel;

    public long startTime;
    public long endTime;
    /**
     * Read as seconds by formatDuration, unlike startTime and endTime, which are used as epoch
     * milliseconds.
     */
    public long duration;

    public long expiryTime;
    public long price;

    public int isPaid;

    public String srcAssetFile;

    public long memberId;
    public String serviceBkey;
    public long lastBookmarkPosition; // last position in program where viewing stopped

    /**
     * Each key is optional; a type error on one key stops reading the keys after it, which keep
     * their defaults, so description stays an empty string.
     */
    public PvrOrderModel(JSONObject json) {
        try {
            if (json.has("programId")) programId = json.getLong("programId");

            if (json.has("channelId")) channelId = json.getLong("channelId");

            if (json.has("name")) name = json.getString("name");

            if (json.has("prLevel")) prLevel = json.getInt("prLevel");

            if (json.has("startTime")) startTime = json.getLong("startTime");

            if (json.has("endTime")) endTime = json.getLong("endTime");

            if (json.has("duration")) duration = json.getLong("duration");

            if (json.has("expiryTime")) expiryTime = json.getLong("expiryTime");

            if (json.has("isPaid")) isPaid = json.getInt("isPaid");

            if (json.has("srcAssetFile")) srcAssetFile = json.getString("srcAssetFile");

            if (json.has("srcImgFile")) srcImgFile = json.getString("srcImgFile");

            if (json.has("memberId")) memberId = json.getLong("memberId");

            if (json.has("serviceBkey")) serviceBkey = json.getString("serviceBkey");

            if (json.has("orderId")) orderId = json.getLong("orderId");

            if (json.has("price")) price = json.getLong("price");

            if (json.has("genreId")) genreId = json.getLong("genreId");

            if (json.has("lastBookmarkPosition"))
                lastBookmarkPosition = json.getLong("lastBookmarkPosition");

            if (json.has("programDescription")) description = json.getString("programDescription");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the checks below compare serviceBkey exactly and case-sensitively; a null key makes
     * all of them false.
     */
    public boolean isPVR() {
        return TextUtils.equals(serviceBkey, "PVR");
    }

    public boolean isStratOver() {
        return TextUtils.equals(serviceBkey, "SO");
    }

    public boolean isLXDTV() {
        return TextUtils.equals(serviceBkey, "LXDTV");
    }

    public boolean isTSTV() {
        return TextUtils.equals(serviceBkey, "TSTV");
    }

    /**
     * Logs the main fields at verbose level through the platform logger, not the SDK's Log class.
     */
    public void print() {
        Log.v("NetworkModule", "---------------PvrOrderModel--------------");
        Log.v("NetworkModule", "id = " + orderId + ", name = " + getName());

        Log.v("NetworkModule", "pid = " + programId + ", cid = " + channelId);
        Log.v("NetworkModule", "srcAssetFile = " + srcAssetFile);
        Log.v("NetworkModule", "Time: " + startTime + " - " + endTime);
        Log.v("NetworkModule", "duration = " + duration);
        Log.v("NetworkModule", "price = " + price + ", isPaid = " + isPaid);
        Log.v("NetworkModule", "--------------------End-------------------");
    }

    /**
     * Example: 5400 seconds gives 90 minutes, so hr 1 and min 30 use the full format. 2700 seconds
     * gives 0 hours and uses the short format with 45. Under 60 seconds shows 0 minutes.
     */
    public String formatDuration() {
        long minutes = duration / 60;
        long hr = minutes / 60;
        long min = minutes % 60;

        if (hr > 0)
            return String.format(TextHelper.getString(R.string.full_time_format), hr, min);

        return String.format(TextHelper.getString(R.string.short_time_format), min);
    }

    public String formatStart() {
        // Midnight of the current day in the default time zone. A start after it is shown as a
        // time of day, an earlier start as day of month plus TextHelper.monthInParent of the
        // zero-based month.
        Date today = new Date(System.currentTimeMillis());
        today.setHours(0);
        today.setMinutes(0);
        today.setSeconds(0);

        Date start = new Date(startTime);

        return start.after(today) ?
                TextHelper.getFmtString(R.string.pvr_view_was_time, new Object[]{TimeHelper.getDateFormatter_HHmm().format(start)})
                :
                TextHelper.getFmtString(R.string.pvr_view_was_date, new Object[]{start.getDate(), TextHelper.monthInParent(start.getMonth())});
    }

    /**
     * Picks one of three phrasings from the clock: the will strings before startTime, the now
     * string from startTime to endTime inclusive, and afterwards the duration followed by the was
     * strings. In every case the time or date shown is endTime, not startTime.
     */
    public String getDescription() {
        String text;

        long now = System.currentTimeMillis();

        Date today = new Date(now);
        today.setHours(0);
        today.setMinutes(0);
        today.setSeconds(0);

        Date endOfRecord = new Date(endTime);

        if (now < startTime) {
            // An endTime after today's midnight shows only a time; otherwise the day and month are
            // shown.
            text = endOfRecord.after(today) ?
                    TextHelper.getFmtString(R.string.pvr_view_will_time, new Object[]{TimeHelper.getDateFormatter_HHmm().format(endOfRecord)})
                    :
                    TextHelper.getFmtString(R.string.pvr_view_will_date, new Object[]{endOfRecord.getDate(), TextHelper.monthInParent(endOfRecord.getMonth())});

        } else if (now >= startTime && now <= endTime)
            text = TextHelper.getFmtString(R.string.pvr_view_now, new Object[]{TimeHelper.getDateFormatter_HHmm().format(endOfRecord)});
        else {
            String date = (endOfRecord.after(today)) ?
                    TextHelper.getFmtString(R.string.pvr_view_was_time, new Object[]{TimeHelper.getDateFormatter_HHmm().format(endOfRecord)})
                    :
                    TextHelper.getFmtString(R.string.pvr_view_was_date, new Object[]{endOfRecord.getDate(), TextHelper.monthInParent(endOfRecord.getMonth())});

            // Example: a finished 5400-second order yields the full-format duration, a period and
            // a space, then the was string.
            text = formatDuration() + ". " + date;
        }
        return text;
    }

    public boolean isFree() {
        // Zero or a negative price counts as free; price here is a whole number, unlike
        // ProgramModel's double costs.
        return price <= 0;
    }
}

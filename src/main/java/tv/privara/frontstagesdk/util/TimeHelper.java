/*
 * Date and time formatting helpers. Each fixed pattern lives in a small holder class, so its
 * SimpleDateFormat is created on first use and then that same instance is returned to every
 * caller. Most formatters use the default locale and time zone, and one formats in UTC. The other
 * methods compute local day boundaries and build a day label for a listing start time, taking
 * label text from TextHelper's resources.
 */
package tv.privara.frontstagesdk.util;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import tv.privara.frontstagesdk.R;

public final class TimeHelper {

    /**
     * Used by getFmtTimeRange to tell tomorrow apart from later days.
     */
    public static final long TWO_DAYS_MILLIS = 2 * DateUtils.DAY_IN_MILLIS;

    /**
     * The holder class is loaded, and its formatter built, only when getDateFormatter_ddMM first
     * reads INSTANCE.
     */
    private static final class DateFormatter_dd__MM_Holder {
        private static final DateFormat INSTANCE = new SimpleDateFormat("dd.MM");
    }

    public static DateFormat getDateFormatter_ddMM() {
        return DateFormatter_dd__MM_Holder.INSTANCE;
    }

    private static final class DateFormatter_dd__MMMM_Holder {
        private static final DateFormat INSTANCE = new SimpleDateFormat("dd MMMM");
    }

    public static DateFormat getDateFormatter_ddMMМММ() {
        return DateFormatter_dd__MMMM_Holder.INSTANCE;
    }

    private static final class DateFormatter_HH_mm_Holder {
        private static final DateFormat INSTANCE = new SimpleDateFormat("HH:mm");
    }

    public static DateFormat getDateFormatter_HHmm() {
        return DateFormatter_HH_mm_Holder.INSTANCE;
    }

    private static final class DateFormatter__dd_MM_Holder {
        /**
         * The two leading spaces separate the date from the day label that it is appended to in
         * getFmtTimeRange.
         */
        private static final DateFormat INSTANCE = new SimpleDateFormat("  dd.MM");
    }

    public static DateFormat getDateFormatter___ddMM() {
        return DateFormatter__dd_MM_Holder.INSTANCE;
    }

    private static final class DateFormatter_dd_MM_yyyy_Holder {
        private static final DateFormat INSTANCE = new SimpleDateFormat("dd.MM.yyyy");
    }

    public static DateFormat getDateFormatter_ddMMyyyy() {
        return DateFormatter_dd_MM_yyyy_Holder.INSTANCE;
    }

    private static final class DateFormatter_H__mm__ss_Holder {
        private static final DateFormat INSTANCE = new SimpleDateFormat("H : mm : ss");
    }

    public static DateFormat getDateFormatter_H__mm__ss() {
        return DateFormatter_H__mm__ss_Holder.INSTANCE;
    }

    private static final class DateFormatter_d__MMMM__yyyy_HH__mm_Holder {
        private static final DateFormat INSTANCE = new SimpleDateFormat("d MMMM yyyy HH:mm");
    }

    /**
     * Formats a millisecond timestamp directly with the shared instance, in the default time zone.
     */
    public static String format_d__MMMM__yyyy_HH__mm(long timeInMillis) {
        return DateFormatter_d__MMMM__yyyy_HH__mm_Holder.INSTANCE.format(timeInMillis);
    }

    public static DateFormat getDateFormatter_d__MMMM__yyyy_HH__mm() {
        return DateFormatter_d__MMMM__yyyy_HH__mm_Holder.INSTANCE;
    }

    /**
     * Sets the time zone to UTC in the constructor, so every format or parse with this instance
     * ignores the device time zone.
     */
    private static final class UtcEpochFormat extends SimpleDateFormat {
        public UtcEpochFormat(String pattern) {
            super(pattern);

            setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }

    private static final class UtcEpochFormatterHolder {
        private static final DateFormat INSTANCE = new UtcEpochFormat("dd.MM.yyyy HH:mm:ss");
    }

    public static DateFormat getUtcEpochFormatter() {
        return UtcEpochFormatterHolder.INSTANCE;
    }

    /*  Returns time in millis of start of tomorrow.
    */
    public static final long getStartOfTomorrow() {
        // Uses the default time zone. It moves one day ahead and then clears the time of day,
        // giving the next local midnight.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    /**
     * Returns time in millis of end of yesterday
     */
    public static final long getEndOfYesterday() {
        // The last millisecond of the previous local day, which is 1 ms before today's midnight.
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);

        return cal.getTimeInMillis();
    }

    // Builds a day label for the range start: day of week or
    // tomorrow/yesterday with date, now with the current time, or today with the start time
    public static String getFmtTimeRange(long start, long end) {
        // Current time
        final long nowtime = System.currentTimeMillis();
        // Correct  nowtime & start according current time zone
        final long tzoffset = TimeZone.getDefault().getRawOffset();
        // getRawOffset is the zone's standard offset without daylight saving. Shifting start and
        // now by it lets whole-day division by DAY_IN_MILLIS find local day boundaries.
        start += tzoffset;
        final long compare_nowtime = nowtime + tzoffset;
        // clear time, left only days
        long start_day_mills = (compare_nowtime / DateUtils.DAY_IN_MILLIS) *
                DateUtils.DAY_IN_MILLIS;

        // The cases are checked from latest to earliest, so each later test only sees starts
        // before the previous bound. For example, with now at 10:00 local, a start at 20:00
        // tomorrow falls in [midnight + 1 day, midnight + 2 days) and gets the tomorrow label.
        if (start >= (start_day_mills + TimeHelper.TWO_DAYS_MILLIS)) {
            // Beyond tomorrow
            Date date = new Date(start - tzoffset);
            // Date.getDay returns 0 for Sunday through 6 for Saturday, so the array must list
            // weekdays in that order. Subtracting the offset turns the shifted value back into a
            // real instant.
            StringBuilder res = new StringBuilder(TextHelper.getStringArray(R.array.tv_list_days_of_week)[date.getDay()]);
            res.append(getDateFormatter___ddMM().format(date));

            return res.toString();
        }

        if (start >= (start_day_mills + DateUtils.DAY_IN_MILLIS)) {
            // Tomorrow
            Date date = new Date(start - tzoffset);
            StringBuilder res = new StringBuilder(TextHelper.getString(R.string.listings_tomorrow));
            res.append(getDateFormatter___ddMM().format(date));

            return res.toString();
        }

        if (start >= start_day_mills) {
            // Today
            Date date = new Date(nowtime);

            // Start and end are compared in the shifted scale. A show that has begun and not yet
            // ended is labelled now with the current clock time, not its start time.
            if (start <= compare_nowtime && compare_nowtime < (end + tzoffset)) {
                // Now
                StringBuilder res = new StringBuilder(TextHelper.getString(R.string.listings_now));
                res.append("  ").append(getDateFormatter_HHmm().format(date));

                return res.toString();
            } else {
                // Today, not running now
                StringBuilder res = new StringBuilder(TextHelper.getString(R.string.listings_today));
                // A show later today, or one already over, shows its own start time.
                res.append("  ").append(getDateFormatter_HHmm().format(new Date(start - tzoffset)));

                return res.toString();
            }
        }

        // Starts within the day before today get the yesterday label.
        if (start >= (start_day_mills - DateUtils.DAY_IN_MILLIS)) {
            // Yesterday
            Date date = new Date(start - tzoffset);
            StringBuilder res = new StringBuilder(TextHelper.getString(R.string.listings_yesterday));
            res.append(getDateFormatter___ddMM().format(date));

            return res.toString();
        }

        // Anything earlier than yesterday falls back to the weekday name and date.
        Date date = new Date(start - tzoffset);
        StringBuilder res = new StringBuilder(TextHelper.getStringArray(R.array.tv_list_days_of_week)[date.getDay()]);
        res.append(getDateFormatter___ddMM().format(date));

        return res.toString();
    }
}

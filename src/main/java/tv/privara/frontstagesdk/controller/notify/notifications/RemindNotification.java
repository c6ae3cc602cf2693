/*
 * Builds a program-start reminder from a JSON body holding program and channel names, description,
 * poster and start time in epoch milliseconds. The constructor reads these once and also decides
 * once whether the program starts within ten minutes. That flag chooses between a time-only text
 * and a date-and-time text. isExpired instead checks the clock on every call, and the cid and pid
 * values are parsed from the body each time they are requested.
 */
package tv.privara.frontstagesdk.controller.notify.notifications;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import tv.privara.frontstagesdk.LanguageManager;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.controller.notify.GroupType;
import tv.privara.frontstagesdk.controller.notify.Notification;
import tv.privara.frontstagesdk.controller.notify.NotificationType;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.util.TimeHelper;

public final class RemindNotification extends Notification {

	private final static String CID_KEY           = "cid";
    private final static String PID_KEY           = "pid";
    private final static String PROGRAM_NAME_KEY  = "programName";
    private final static String CHANNEL_NAME_KEY = "channelName";
    private final static String DESCRIPTION_KEY   = "description";
    private final static String POSTER_KEY        = "poster";
    private final static String START_TIME_KEY    = "startTime";

    /**
     * 10 × 60 × 1000 = 600,000 ms.
     */
    private final static long TEN_MIN_IN_MILLIS = 10 * 60 * 1000;

    private String mProgramName;
    private String mChannelName;
    private String mDescription;
    private String mPosterUrl;
    private long mProgramStartTime = 0;

    private boolean mStartsVerySoon = false;

    public RemindNotification(JSONObject body) {
        super(NotificationType.Remind, GroupType.Reminders, body);

        mProgramName      = MiscHelper.getStringFromJson(getBody(), PROGRAM_NAME_KEY,  "");
        mChannelName      = MiscHelper.getStringFromJson(getBody(), CHANNEL_NAME_KEY, "");
        mDescription      = MiscHelper.getStringFromJson(getBody(), DESCRIPTION_KEY,  "");
        mPosterUrl        = MiscHelper.getStringFromJson(getBody(), POSTER_KEY,       "");
        // A missing startTime gives 0. The program then counts as starting very soon and as
        // already expired.
        mProgramStartTime = MiscHelper.getLongFromJson(getBody(), START_TIME_KEY, 0);
        
        // Computed only here, so the flag is not refreshed as time passes. It is also true for
        // programs that have already started, because their difference is negative. Example: a
        // start 5 minutes ahead gives 300,000 ≤ 600,000, so true; a start 20 minutes ahead gives
        // 1,200,000, so false.
        mStartsVerySoon = mProgramStartTime - System.currentTimeMillis() <= TEN_MIN_IN_MILLIS;
    }

	@Override
	public boolean isExpired() {		
		// Checked against the current clock on each call, so the reminder expires once the start
		// time has passed. A difference of exactly 0 is not yet expired.
		return mProgramStartTime - System.currentTimeMillis() < 0;
	}
	
    @Override
    public String getText(boolean fullVersion) {
    	// fullVersion is ignored; both versions produce the same reminder sentence.
    	return getMinsRemindedText();
    }
    
    private String getMinsRemindedText() {
        try {
            Locale locale = LanguageManager.getInstance().getStoredLocale();
            Date time = new Date(mProgramStartTime);
			String channelName = getChannelName();

            // The soon variant gets program name, HH:mm time and channel. The other variant
            // inserts the day-month date before the time, so its format takes four arguments.
            return mStartsVerySoon ? TextHelper.getFmtString(locale, R.string.notify_program_starts_text_time,
                                                        	 getProgramName(), TimeHelper.getDateFormatter_HHmm().format(time), channelName)
                               : TextHelper.getFmtString(locale, R.string.notify_program_starts_text_date_time, getProgramName(),
                                                        	 TimeHelper.getDateFormatter_ddMMМММ().format(time),
                                                        	 TimeHelper.getDateFormatter_HHmm().format(time), channelName);

        } catch (Exception e) {Log.e(Log.DATA_CACHE, e);}

        // Reached only when the resource lookup or formatting throws; the error is logged and an
        // empty string is returned.
        return "";
	}

    @Override
    public String getTitle() {
        try {
            return TextHelper.getString(R.string.program_remainder, LanguageManager.getInstance().getStoredLocale());
        } catch (Exception e) {Log.e(Log.DATA_CACHE, e);}

        return "";
    }

    public long getCid() {
        // Parsed from the body on every call, returning -1 when the key is missing; getPid works
        // the same way.
        return MiscHelper.getLongFromJson(getBody(), CID_KEY, -1);
    }

    public long getPid() {
        return MiscHelper.getLongFromJson(getBody(), PID_KEY, -1);
    }

    public String getProgramName() {
        return mProgramName;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPosterUrl() {
        return mPosterUrl;
    }

    /**
     * Returns the ten-minute flag computed in the constructor, not a fresh check against the
     * clock.
     */
    public boolean isStartDuringFiveMin() {
        return mStartsVerySoon;
    }

	@Override
	public String toString() {
		// Starts with the object reference from Log.printRef, then appends cid, pid, program and
		// channel separated by '|'.
		return new StringBuilder(Log.printRef(this))
					   .append('(').append("cid:").append(getCid())
					   .append('|').append("pid:").append(getPid())
					   .append('|').append("program:").append(getProgramName())
					   .append('|').append("channel:").append(mChannelName)
							.append(')').toString();
	}

}

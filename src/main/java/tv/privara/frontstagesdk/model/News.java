/*
 * Holds one news message read from a JSON object, with defaults for any missing key, and can write
 * it back to JSON so that reading the result restores the same values. A looser comparison matches
 * messages by sender, title and text alone.
 */
package tv.privara.frontstagesdk.model;

import android.text.TextUtils;

import org.json.JSONObject;

import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TimeHelper;

public class News {

    private String mDate;
    private String mTitle = "";
    private String mText = "";
    private String mSender = "";
    /**
     * Defaults to 1, so a message without the isIndividual key counts as individual; only an
     * explicit 0 makes it common.
     */
    private int mIsIndividual = 1;
    private int mPriority;

    public News(JSONObject json) {
        // Keys are read in the order shown. If one has the wrong type, the JSON exception skips
        // every later key, which keeps its default; for example, a non-numeric priority leaves
        // sender as an empty string.
        try {
            if (json.has("date"     )) mDate       =       json.getString ("date"     );
            if (json.has("title"    )) mTitle      =       json.getString ("title"    );
            if (json.has("text"     )) mText       =       json.getString ("text"     );
            if (json.has("isIndividual")) mIsIndividual  =       json.getInt ("isIndividual");
            if (json.has("priority" )) mPriority   =       json.getInt    ("priority" );
            if (json.has("sender"   )) mSender     =       json.getString ("sender"   );
        }
        catch (Exception e) {
            Log.e(Log.DATA_CACHE, e);
        }
    }

    public boolean isCommon() {
        return mIsIndividual == 0;
    }

    public boolean isIndividual() {
        return mIsIndividual != 0;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public String getSender() {
        return mSender;
    }

    public String getFmtDate() {
        try {
            // Parses mDate with one helper formatter and reformats it with the other; any
            // exception from parsing or formatting is logged and an empty string is returned.
            return TimeHelper.getDateFormatter_ddMM().format(TimeHelper.getDateFormatter_ddMMyyyy().parse(mDate));
        }
        catch (Exception e) {
            Log.e(Log.DATA_CACHE, e);
        }
        return "";
    }

    /**
     * Omits the date when it is unset and each text field when it is empty, but always writes
     * priority and isIndividual. The omitted values equal the constructor defaults, so passing the
     * result back to the constructor yields the same fields. Returns null if building fails.
     */
    public JSONObject getJSON() {
        try {
            JSONObject json = new JSONObject();

            if (mDate != null)
                json.put("date", mDate);

            if (!mTitle.isEmpty())
                json.put("title", mTitle);

            if (!mText.isEmpty())
                json.put("text", mText);

            if (!mSender.isEmpty())
                json.put("sender", mSender);

            json.put("priority", mPriority);

            json.put("isIndividual", mIsIndividual);
            return json;
        }
        catch (Exception e) {
            Log.e(Log.DATA_CACHE, e);
        }
        return null;
    }


    /**
     * Date, priority and isIndividual are ignored, so copies of one message with different dates
     * still match; TextUtils.equals compares with null tolerated.
     */
    public boolean isWeakEquals(Object object) {
        boolean ret = false;

        if (this == object) {
            ret = true;
        }
        else if (object instanceof News) {
            News other = (News) object;
            ret = TextUtils.equals(mSender, other.mSender) &&
                  TextUtils.equals(mTitle , other.mTitle ) &&
                  TextUtils.equals(mText  , other.mText  );
        }
        return ret;
    }
}

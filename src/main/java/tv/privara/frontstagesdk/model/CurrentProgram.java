/*
 * Holds the previous, current and next programme of one channel, read from a JSON object with
 * prev, now and next entries.
 */
package tv.privara.frontstagesdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.util.Log;

public class CurrentProgram {

    private long mChannelId;
    private ProgramModel mPrevProgram;
    private ProgramModel mNowProgram;
    private ProgramModel mNextProgram;

    /**
     * Each slot is filled only when its key holds a JSON object, so null or missing entries leave
     * it null. Any exception is logged and leaves the remaining slots null. The channel id stays 0
     * when absent.
     */
    public CurrentProgram(JSONObject value) {
        super();
        try {
            if (value.has("channelId"))
                mChannelId = value.getLong("channelId");
            if (value.has("prev")) {
                JSONObject propValue = value.optJSONObject("prev");
                if (propValue != null)
                    mPrevProgram = new ProgramModel(propValue);
            }
            if (value.has("now")) {
                JSONObject propValue = value.optJSONObject("now");
                if (propValue != null)
                    mNowProgram = new ProgramModel(propValue);
            }
            if (value.has("next")) {
                JSONObject propValue = value.optJSONObject("next");
                if (propValue != null)
                    mNextProgram = new ProgramModel(propValue);
            }
        } catch (Exception e) {
            Log.e(Log.DATA_CACHE, e);
        }
    }

    public long getChannelId() {
        return mChannelId;
    }

    public ProgramModel getNowProgram() {
        return mNowProgram;
    }

    public ProgramModel getPrevProgram() {
        return mPrevProgram;
    }

    public ProgramModel getNextProgram() {
        return mNextProgram;
    }

    /**
     * Returns the present programmes in the order prev, now, next, skipping nulls; with only now
     * set the list has one element, and with none it is empty.
     */
    public List<ProgramModel> getPrograms() {
        ArrayList<ProgramModel> result = new ArrayList<ProgramModel>(3);
        if (mPrevProgram != null)
            result.add(mPrevProgram);
        if (mNowProgram != null)
            result.add(mNowProgram);
        if (mNextProgram != null)
            result.add(mNextProgram);
        return result;
    }
}

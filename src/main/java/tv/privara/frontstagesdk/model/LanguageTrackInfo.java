package tv.privara.frontstagesdk.model;

import org.json.JSONObject;

/**
 * One audio or subtitle track of a channel or VOD item. Read from the JSON keys "pid",
 * "iso6391Code", "iso6393Code" and "name"; an absent key leaves its field null. Tracks are matched
 * with the player's tracks by mIso6393Code, and mName is the title shown in the track list.
 */
public class LanguageTrackInfo {
    public final String mPid;
    public final String mIso6391Code;
    public final String mIso6393Code;
    public final String mName;

    public LanguageTrackInfo(String pid, String iso6391Code, String iso6393Code, String name) {
        mPid = pid;
        mIso6391Code = iso6391Code;
        mIso6393Code = iso6393Code;
        mName = name;
    }

    public LanguageTrackInfo(JSONObject json) {
        this(json.optString("pid", null), json.optString("iso6391Code", null),
                json.optString("iso6393Code", null), json.optString("name", null));
    }
}

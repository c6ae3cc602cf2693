package tv.privara.frontstagesdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.util.Log;

/**
 * Playback bookmark of a VOD item or a series episode, as the server returns it from addBookmark
 * and getBookmarkList. The position is in milliseconds and stays 0 when absent.
 */
public class Bookmark extends Entity {

    /**
     * Sent as the contentType parameter of addBookmark, by name.
     */
    public enum ContentType {VOD, SERIES}

    private long mPosition;

    public Bookmark(JSONObject json) {
        super(json);
        try {
            if (json.has(POSITION_KEY))
                mPosition = json.getLong(POSITION_KEY);
        } catch (JSONException e) {
            Log.e(Log.DATA_CACHE, e);
        }
    }

    public long getPosition() {
        return mPosition;
    }
}

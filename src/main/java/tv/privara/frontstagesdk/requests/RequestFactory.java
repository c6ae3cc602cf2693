/*
 * Creates the login request and the GetMggVideoUrlCommand for a video id. It also builds the JSON
 * text of a cast-to-STB command from a media type, ids and a position.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.controller.auth.Creds;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.util.Log;

public class RequestFactory {

    /**
     * These are the keys of the cast JSON object assembled in createStbCastRequest.
     */
    protected static final String STB_CAST_MEDIA_KEY = "play";
    protected static final String STB_CAST_MEDIA_ID_KEY = "id";
    protected static final String STB_CAST_MEDIA_ITEM_KEY = "item";
    protected static final String STB_CAST_MEDIA_POS_KEY = "pos";

    public RequestFactory() {
        Log.trace(Log.CONTROLLER, this);
    }

    public LoginRequest createLoginRequest(Creds creds) {
        return new LoginRequest(creds);
    }

    public BaseRequest<?> getMegogoVideoUrlRequest(long videoId) {
        return new GetMggVideoUrlCommand(videoId);
    }

     /**
      * Returns null if building the JSON throws, after logging the exception. For example, vod
      * with pId 5, eId -1 and pos 30 yields play, id 5 and pos 30, with no item key.
      */
     public String createStbCastRequest(StbCastMediaType mediaType, long pId, long eId, long pos) {
        try {
            JSONObject data = new JSONObject();
            data.put(STB_CAST_MEDIA_KEY, mediaType);
            data.put(STB_CAST_MEDIA_ID_KEY, pId);
            // An episode id of -1 means no item, so the key is left out rather than sent as -1.
            if (eId != -1) data.put(STB_CAST_MEDIA_ITEM_KEY, eId);
            data.put(STB_CAST_MEDIA_POS_KEY, pos);

            return data.toString();
        }
        catch (Exception e) {
            Log.e(Log.CONTROLLER, e);
        }

        return null;
    }

    public enum StbCastMediaType {
        live, pvr, vod, svod
    }
}

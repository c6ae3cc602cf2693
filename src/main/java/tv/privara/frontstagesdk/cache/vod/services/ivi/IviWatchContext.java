/*
 * Holds what one ivi url lookup returned: content id, playback url, watch id and session. Its
 * fields are set only in the constructor. The service takes the url from it, and analytics
 * requests pass it whole.
 */
package tv.privara.frontstagesdk.cache.vod.services.ivi;

import tv.privara.frontstagesdk.model.ivi.IviSession;

public class IviWatchContext {
    private String mContentId;
    private String mUrl;
    private String mWatchId;
    private IviSession mIviSession;

    public IviWatchContext(String contentId, String url, String watchId, IviSession iviSession) {
        mContentId = contentId;
        mUrl = url;
        mWatchId = watchId;
        mIviSession = iviSession;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getWatchId() {
        return mWatchId;
    }

    public IviSession getIviSession() {
        return mIviSession;
    }
}

/*
 * Ivi video-on-demand service: it names its menu entry and signs, and resolves playback urls for
 * movies, trailers and series episodes. A numeric content id triggers an ivi video url request.
 * Its result becomes the current watch context and supplies the url. Any other id is handed back
 * as the url itself, with the context cleared. Every analytics session built by this service reads
 * the stored context when it sends requests, so those requests follow the most recent url outcome.
 */
package tv.privara.frontstagesdk.cache.vod.services.ivi;

import java.util.Arrays;
import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.cache.vod.services.UIVodServiceInfo;
import tv.privara.frontstagesdk.cache.vod.services.analytics.VodServiceAnalytics;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxRequestResultReceiver2;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.watching.WatchingController;

public class IviServiceImpl extends AbstractVodService {
    private static final String IVI_VOD_SIGN = "IVI_VOD";
    private static final String IVI_SVOD_SIGN = "IVI_SVOD";
    private static final String[] IVI_SIGNS = { IVI_VOD_SIGN, IVI_SVOD_SIGN };

    private IviWatchContext mIviWatchContext = null;

    public IviServiceImpl(String serviceName) {
        super(serviceName, new UIVodServiceInfo(R.string.hubmenu_item_ivi, R.drawable.hub_icon_ivi, R.drawable.special_hub_icon_ivi, true));
    }

    @Override
    protected String getSubscriptionServiceSign() {
        // Same value as IVI_VOD_SIGN.
        return "IVI_VOD";
    }

    @Override
    public List<String> getServiceSigns(boolean isCurrentMode) {
        // The flag is ignored and both signs are returned. Arrays.asList gives a fixed-size list
        // backed by the shared static array, so callers cannot add or remove entries.
        return Arrays.asList(IVI_SIGNS);
    }

    @Override
    public String getLibraryDescription(VODShortItemModel vodContent) {
        // Non-movie items get an empty description instead of the inherited one.
        if (vodContent.movie) {
            return super.getLibraryDescription(vodContent);
        } else {
            return "";
        }
    }

    @Override
    public void provideUrl(VODItemModel vodContent, boolean trailer, final UrlCallback callback) {
        getIviUrl(trailer ? vodContent.srcTrailerFile : vodContent.srcAssetFile, trailer, callback);
    }

    @Override
    public void provideUrl(Series series, final UrlCallback callback) {
        // Series always request the full asset, never a trailer.
        getIviUrl(series.srcAssetFile, false, callback);
    }

    private void getIviUrl(final String contentId, final boolean trailer, final UrlCallback callback) {
        try {
            // only numeric ids are ivi content; anything else is used as the url directly
            Long.parseLong(contentId);
            RequestManager.getIviVideoUrl(contentId, trailer, new GdxRequestResultReceiver2() {
                @Override
                public void onGdxRequestFinished(BaseRequest<?> baseRequest, String requestId, Object result, long arg1, int arg2) {
                    // The cast expects the request's result to be a watch context; this is the
                    // only place a non-null context is stored.
                    mIviWatchContext = (IviWatchContext) result;
                    callback.onReceived(mIviWatchContext.getUrl());
                }

                @Override
                public void onGdxRequestError(BaseRequest<?> baseRequest, String requestId, ExceptionWithErrorCode error, long arg1, int arg2) {
                    // A failed lookup clears the context, so later analytics requests are passed
                    // null as their context.
                    mIviWatchContext = null;
                    callback.onError(error);
                }
            }, this);
        } catch (NumberFormatException e) {
            Log.w(Log.GL, "Can't parse ivi content id");
            // The watch context is cleared here, as the url does not come from ivi.
            mIviWatchContext = null;
            callback.onReceived(contentId);
        }
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && getSubscriptionService() != null;
    }

    @Override
    public VodServiceAnalytics createVodServiceAnalyticsSession(WatchingController watchingController) {
        // Each call builds a new session with its own commands and counters, all reading this
        // service's shared watch context.
        return new IviServiceAnalytics(this, watchingController);
    }

    public IviWatchContext getIviWatchContext() {
        return mIviWatchContext;
    }
}

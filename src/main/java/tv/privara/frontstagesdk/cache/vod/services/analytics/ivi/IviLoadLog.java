/*
 * Sends the one-time load report when the video is first prepared. On the first call, if bandwidth
 * is not OK and a watch context exists, the content is marked as watched, with a receiver that
 * only logs failures. The load request then goes out. Later calls do nothing, because the done
 * flag is set at the end of the first call.
 */
package tv.privara.frontstagesdk.cache.vod.services.analytics.ivi;

import tv.privara.frontstagesdk.cache.vod.services.ivi.IviServiceAnalytics;
import tv.privara.frontstagesdk.cache.vod.services.ivi.IviServiceImpl;
import tv.privara.frontstagesdk.cache.vod.services.ivi.IviWatchContext;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.watching.WatchingController;

public class IviLoadLog extends IviLog {

    public IviLoadLog(IviServiceImpl iviService, IviServiceAnalytics iviServiceAnalytics, WatchingController watchingController) {
        super(iviService, iviServiceAnalytics, watchingController);
    }

    @Override
    public void onAct() {
        //nothing to do
    }

    @Override
    public void onVideoPrepared(boolean isDeviceBandwidthOk) {
        if (!isDone()) {
            IviWatchContext iviWatchContext  = getIviWatchContext();

            // The null check applies only to the watched call; the load request below receives the
            // context even when it is null.
            if (!isDeviceBandwidthOk && iviWatchContext != null) {
                RequestManager.setIviWatched(iviWatchContext, new RequestResultReceiver() {
                    @Override
                    public void onRequestFinished(BaseRequest<?> request, String response, Object result, long time, int requestCode) {
                    }

                    @Override
                    public void onRequestError(BaseRequest<?> request, String response, ExceptionWithErrorCode e,
                            long time, int reqCode) {
                        Log.e(Log.GL, "Can't setIviWatched: ", e);
                    }
                }, this);
            }
            // Sent whether or not bandwidth was OK, with the whole seconds since the session built
            // its commands as the load time.
            RequestManager.iviLoadRequest(getTimeLinePosition(), getTotalSecond(), getTimeFromStart() / 1000, iviWatchContext, this);
        }
        setDone();
    }
}

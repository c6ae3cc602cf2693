/*
 * Reports buffering episodes. A buffering start sends a buffering request flagged true with zero
 * buffer time. A buffering stop sends one flagged false with the elapsed seconds. Both carry the
 * timeline position, total seconds and current watch context.
 */
package tv.privara.frontstagesdk.cache.vod.services.analytics.ivi;

import tv.privara.frontstagesdk.cache.vod.services.ivi.IviServiceAnalytics;
import tv.privara.frontstagesdk.cache.vod.services.ivi.IviServiceImpl;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.watching.WatchingController;

public class IviBufferingLog extends IviLog {

    /**
     * Set at each buffering start; the stop event reads it, so a start must come first.
     */
    private long mBufStartTime = 0;

    public IviBufferingLog(IviServiceImpl iviService, IviServiceAnalytics iviServiceAnalytics, WatchingController watchingController) {
        super(iviService, iviServiceAnalytics, watchingController);
    }

    @Override
    public void onAct() {
        //nothing to do
    }

    @Override
    public void onBufferingStarted() {
        super.onBufferingStarted();
        mBufStartTime = System.currentTimeMillis();
        RequestManager.iviBufferingRequest(true, getTimeLinePosition(), getTotalSecond(), 0, getIviWatchContext(), this);
    }

    @Override
    public void onBufferingStopped() {
        super.onBufferingStopped();
        // Integer division drops the remainder: a start at 10000 ms and a stop at 12700 ms report
        // 2.
        long bufTime = (System.currentTimeMillis() - mBufStartTime) / 1000;
        RequestManager.iviBufferingRequest(false, getTimeLinePosition(), getTotalSecond(), bufTime, getIviWatchContext(), this);
    }
}

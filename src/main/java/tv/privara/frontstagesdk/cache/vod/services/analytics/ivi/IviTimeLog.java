/*
 * Sends a time report as soon as the video is prepared. It then sends one every sixty ticks while
 * the session reports the video as prepared. Each carries the timeline position, total seconds and
 * watch context.
 */
package tv.privara.frontstagesdk.cache.vod.services.analytics.ivi;

import tv.privara.frontstagesdk.cache.vod.services.ivi.IviServiceAnalytics;
import tv.privara.frontstagesdk.cache.vod.services.ivi.IviServiceImpl;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.watching.WatchingController;

public class IviTimeLog extends IviLog {

    private static final int MINUTE = 60;
    private long mTotatTime = 0;

    public IviTimeLog(IviServiceImpl iviService, IviServiceAnalytics iviServiceAnalytics, WatchingController watchingController) {
        super(iviService, iviServiceAnalytics, watchingController);
    }

    @Override
    public void onAct() {
        // Only the prepared flag is checked, so ticks during buffering also count; the sixtieth
        // counted tick sends a report and restarts the count at zero.
        if (mIviServiceAnalytics.isVideoPrepared()) {
            mTotatTime++;
            if (mTotatTime >= MINUTE) {
                mTotatTime = 0;
                RequestManager.iviTimeRequest(getTimeLinePosition(), getTotalSecond(), getIviWatchContext(), this);
            }
        }
    }

    @Override
    public void onVideoPrepared(boolean isDeviceBandwidthOk) {
        RequestManager.iviTimeRequest(getTimeLinePosition(), getTotalSecond(), getIviWatchContext(), this);
    }
}

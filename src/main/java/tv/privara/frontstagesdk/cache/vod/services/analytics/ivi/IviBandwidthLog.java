package tv.privara.frontstagesdk.cache.vod.services.analytics.ivi;

import tv.privara.frontstagesdk.cache.vod.services.ivi.IviServiceAnalytics;
import tv.privara.frontstagesdk.cache.vod.services.ivi.IviServiceImpl;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.watching.WatchingController;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;

/**
 * Reports the player's current bitrate as the connection speed on every 60th tick after the video
 * is prepared. Ticks without a known bitrate send nothing.
 */
public class IviBandwidthLog extends IviLog {

    private static final int MINUTE = 60;
    private long mTicks = 0;

    public IviBandwidthLog(IviServiceImpl iviService, IviServiceAnalytics iviServiceAnalytics, WatchingController watchingController) {
        super(iviService, iviServiceAnalytics, watchingController);
    }

    @Override
    public void onAct() {
        if (mIviServiceAnalytics.isVideoPrepared() && ++mTicks >= MINUTE) {
            mTicks = 0;
            long bitrate = mWatchingController instanceof WatchingControllerImpl
                    ? ((WatchingControllerImpl) mWatchingController).getPlayerController().getCurrentBitrate() : 0;
            if (bitrate > 0) {
                RequestManager.iviBandwidthRequest(bitrate, getIviWatchContext(), this);
            }
        }
    }
}

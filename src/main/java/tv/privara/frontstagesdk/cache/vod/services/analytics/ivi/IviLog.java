/*
 * Base for the ivi analytics commands. It holds the ivi service, the analytics session and the
 * watching controller. Its helpers read the timeline position, total seconds and watch context
 * fresh on each call. The session forwards ticks and player events to it; the event hooks do
 * nothing unless overridden, while onAct must be provided.
 */
package tv.privara.frontstagesdk.cache.vod.services.analytics.ivi;

import tv.privara.frontstagesdk.cache.vod.services.ivi.IviServiceAnalytics;
import tv.privara.frontstagesdk.cache.vod.services.ivi.IviServiceImpl;
import tv.privara.frontstagesdk.cache.vod.services.ivi.IviWatchContext;
import tv.privara.frontstagesdk.watching.WatchingController;

public abstract class IviLog {

    protected final IviServiceAnalytics mIviServiceAnalytics;
    protected final IviServiceImpl mIviService;
    protected final WatchingController mWatchingController;
    /**
     * Taken at construction, so time from start counts from when the session built its commands.
     */
    protected final long mCommandStartTime;

    /**
     * One-way flag: once set, nothing in this class clears it.
     */
    private boolean mIsDone = false;

    public IviLog(IviServiceImpl iviService, IviServiceAnalytics iviServiceAnalytics, WatchingController watchingController) {
        mIviService = iviService;
        mIviServiceAnalytics = iviServiceAnalytics;
        mWatchingController = watchingController;
        mCommandStartTime = System.currentTimeMillis();
    }

    protected boolean isDone() {
        return mIsDone;
    }

    protected void setDone() {
        mIsDone = true;
    }

    protected long getSystemTime() {
        return System.currentTimeMillis();
    }

    protected long getTimeFromStart() {
        return getSystemTime() - mCommandStartTime;
    }

    protected long getTimeLinePosition() {
        // The content position is integer-divided by 1000 on every read, so it is never cached.
        return mWatchingController.getCurrentContent().getPosition() / 1000;
    }

    protected long getTotalSecond() {
        return mIviServiceAnalytics.getTotalSeconds();
    }

    protected IviWatchContext getIviWatchContext() {
        return mIviService.getIviWatchContext();
    }

    public void onVideoPrepared(boolean isBandwidthDeviceOk) {
    }

    public void onBufferingStarted() {
    }

    public void onBufferingStopped() {
    }

    public abstract void onAct();
}

/*
 * Runs one analytics session for ivi playback. It builds four log commands (bandwidth, load, time,
 * buffering) and forwards each tick, prepared event and buffering event to them in that order. It
 * updates its own state before forwarding, so the commands already see the new prepared flag, the
 * new buffering flag and the incremented total. Error codes are not forwarded; they go straight
 * out as an ivi error request with the current watch context.
 */
package tv.privara.frontstagesdk.cache.vod.services.ivi;

import java.util.ArrayList;

import tv.privara.frontstagesdk.cache.vod.services.analytics.VodServiceAnalytics;
import tv.privara.frontstagesdk.cache.vod.services.analytics.ivi.IviBandwidthLog;
import tv.privara.frontstagesdk.cache.vod.services.analytics.ivi.IviBufferingLog;
import tv.privara.frontstagesdk.cache.vod.services.analytics.ivi.IviLoadLog;
import tv.privara.frontstagesdk.cache.vod.services.analytics.ivi.IviLog;
import tv.privara.frontstagesdk.cache.vod.services.analytics.ivi.IviTimeLog;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.watching.WatchingController;

public class IviServiceAnalytics implements VodServiceAnalytics {

    /**
     * The order of adding here is the order in which every event reaches the commands; each
     * command reads this session back through the reference passed in.
     */
    private ArrayList<IviLog> mIviLogCommands = new ArrayList<IviLog>();
    private boolean mVideoPrepared = false;
    /**
     * Counts only ticks that arrive while not buffering; ten ticks with three of them during
     * buffering leave seven.
     */
    private long mTotalSeconds = 0;
    private boolean mIsBuffering = false;
    private IviServiceImpl mIviService;

    public IviServiceAnalytics(IviServiceImpl iviService, WatchingController watchingController) {
        mIviService = iviService;
        mIviLogCommands.add(new IviBandwidthLog(iviService, this, watchingController));
        mIviLogCommands.add(new IviLoadLog(iviService, this, watchingController));
        mIviLogCommands.add(new IviTimeLog(iviService, this, watchingController));
        mIviLogCommands.add(new IviBufferingLog(iviService, this, watchingController));
    }

    @Override
    public void onAct() {
        if (!mIsBuffering) {
            mTotalSeconds++;
        }
        // The size is read once; the list is filled only in the constructor, so it cannot change
        // during a loop.
        int size = mIviLogCommands.size();
        for (int i = 0; i < size; i++) {
            mIviLogCommands.get(i).onAct();
        }
    }

    public long getTotalSeconds() {
        return mTotalSeconds;
    }

    public boolean isVideoPrepared(){
        return mVideoPrepared;
    }

    @Override
    public void onVideoPrepared(boolean isDeviceBandwidthOk) {
        mVideoPrepared = true;
        int size = mIviLogCommands.size();
        for (int i = 0; i < size; i++) {
            mIviLogCommands.get(i).onVideoPrepared(isDeviceBandwidthOk);
        }
    }

    @Override
    public void onBufferingStarted() {
        mIsBuffering = true;
        int size = mIviLogCommands.size();
        for (int i = 0; i < size; i++) {
            mIviLogCommands.get(i).onBufferingStarted();
        }
    }

    @Override
    public void onBufferingStopped() {
        mIsBuffering = false;
        int size = mIviLogCommands.size();
        for (int i = 0; i < size; i++) {
            mIviLogCommands.get(i).onBufferingStopped();
        }
    }

    @Override
    public void onHandleErrorCodes(String response, int requestCode, int exceptionCode) {
        RequestManager.iviErrorRequest(requestCode, exceptionCode, mIviService.getIviWatchContext(), this);
    }
}

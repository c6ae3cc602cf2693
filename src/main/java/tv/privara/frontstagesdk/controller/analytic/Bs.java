/*
 * Collects playback analytics events and reports them in batches through one background handler
 * thread. The public entry points post messages to a lazily created EventHandler. Playback states
 * go into pooled BsEvent objects, which are written to a BsDbProvider store on that thread and
 * then recycled. After a write or an app resume, a delayed report is scheduled, timed from the
 * last finished report; pause and logout send one at once. The request result, whether success or
 * error, posts MSG_REPORT_SENT, which stamps the send time and schedules the next report if
 * qualifying media remain.
 */
package tv.privara.frontstagesdk.controller.analytic;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.List;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.pool.PoolEntity;
import tv.privara.frontstagesdk.watching.content.refactoring.bshelper.PlaybackState;

public class Bs {

    private static final int EVENT_POOL_SIZE = 2;

    /**
     * 24L << 10 is 24 × 1024 = 24576, used by getReportLimit whenever the configured limit falls
     * outside the 8192 to 65536 range set by the next two constants.
     */
    private static final long DEF_REPORT_LIMIT = 24L <<10;

    private static final long MIN_REPORT_LIMIT = 8L <<10;

    private static final long MAX_REPORT_LIMIT = 64L <<10;

    /**
     * Applied in onLooperPrepared only if the thread started with a different priority.
     */
    private static final int EVENT_THREAD_PRIORITY = 4;

    private static final String EVENT_THREAD_NAME = "bsa";

    /**
     * Message codes dispatched by EventHandler.handleMessage; only their distinctness matters to
     * the switch.
     */
    static final int MSG_START_SESSION = 0;

    static final int MSG_WRITE_EVENT = 1;

    static final int MSG_APP_RESUMED = 2;
    static final int MSG_APP_PAUSED = 3;

    static final int MSG_REPORT_SENT = 4;
    static final int MSG_SEND_REPORT = 5;

    static final int MSG_USER_LOGOUT = 6;

    public static void onStartSession() {
        getEventHandler().sendEmptyMessage(MSG_START_SESSION);
    }

    public static void onPlayback(PlaybackState state) {
        // Null states and states failing any validity check are dropped silently, and a null from
        // obtainEvent (initialize failed) also means nothing is written.
        if (state != null && state.isValid() && state.isAssetIdValid() && state.isStartEpochValid()) {
            BsEvent event = obtainEvent();
            if (event != null)
                getEventHandler().write(event.set(state));
        }
    }

    public static void onAppResume() {
        getEventHandler().sendEmptyMessage(MSG_APP_RESUMED);
    }

    public static void onAppPause() {
        getEventHandler().sendEmptyMessage(MSG_APP_PAUSED);
    }

    public static void onUserLogout() {
        getEventHandler().sendEmptyMessage(MSG_USER_LOGOUT);
    }

    private static void onReportSent() {
        Log.trace(Log.CONTROLLER);
        getEventHandler().sendEmptyMessage(MSG_REPORT_SENT);
    }

    /**
     * Reads report rows bounded by getReportLimit; any exception is logged and turns into null, so
     * callers must handle a null list.
     */
    public static List<BsReport> generateReport() {
        try {
            return getDataSource().getMediaReport(getReportLimit(), true);
        } catch (Exception e) {
            Log.e(Log.CONTROLLER, e);
            return null;
        }
    }

    public static void removeEvents(BsReport report) {
        try {
            getDataSource().removeEvents(report);
        } catch (Exception e) {
            Log.e(Log.CONTROLLER, e);
        }
    }

    public static void removeBadEvents() {
        try {
            getDataSource().removeBadMediaEvents();
        } catch (Exception e) {
            Log.e(Log.CONTROLLER, e);
        }
    }

    private static RequestResultReceiver getResultReceiver() {
        return ResultReceiverHolder.INSTANCE;
    }

    private static PoolEntity.Pool<BsEvent> getEventPool() {
        return EventPoolHolder.INSTANCE;
    }

    private static EventHandler getEventHandler() {
        return EventHandlerHolder.INSTANCE;
    }


    private static BsDbProvider getDataSource() {
        return DataSourceHolder.INSTANCE;
    }

    /**
     * Falls back to the default rather than clamping to the nearest bound: a configured 4096 or
     * 100000 both yield 24576, while 16384 is kept.
     */
    private static long getReportLimit() {
        long limit = TheApplication.getConfigManager().getBsaReportLim();
        return MIN_REPORT_LIMIT <= limit && limit <= MAX_REPORT_LIMIT
                ? limit
                : DEF_REPORT_LIMIT;
    }

    //------------------------------------------------------------------------------------------

    private static BsEvent obtainEvent() {
        // If initialize fails, the instance goes straight back to the pool so it is not lost to
        // the pool.
        BsEvent event = getEventPool().obtain();
        if (event.initialize())
            return event;

        recycle(event);
        return null;
    }

    private static void recycle(BsEvent event) {
        if (event != null)
            getEventPool().recycle(event);
    }

    /**
     * Runs on the event thread; finally returns the event to the pool whether or not the write
     * throws, so the event must not be used after this call.
     */
    private static void write(BsEvent event) {
        try {
            getDataSource().writeMedia(event);
        } catch (Exception e) {
            Log.e(Log.CONTROLLER, e);
        } finally {
            recycle(event);
        }
    }

    private static boolean haveMediaEvents() {
        return getDataSource().hasMedia(true);
    }

    private static void sendReport() {
        Log.trace(Log.CONTROLLER);

        // When no media row passes the constraint, no request is made, so no MSG_REPORT_SENT
        // follows and nothing is rescheduled from this path.
        if (haveMediaEvents())
            RequestManager.bsaReport(getResultReceiver(), null);
    }

    private Bs() {}

    private static final class ResultReceiverHolder
    {
        /**
         * Success and error are handled alike: both post MSG_REPORT_SENT, so a failed request also
         * resets mSentReportEpoch and the next attempt waits a full send delay.
         */
        private static final RequestResultReceiver INSTANCE = new RequestResultReceiver() {
            @Override public void onRequestFinished(BaseRequest<?> request, String requestId
                    , Object result, long actionId, int commandId) {
                onReportSent();
            }

            @Override public void onRequestError(BaseRequest<?> request, String requestId
                    , ExceptionWithErrorCode error, long actionId, int commandId) {
                onReportSent();
            }
        };
    }

    private static final class EventHandlerHolder
    {
        /**
         * The EventThread constructor starts the thread, so getLooper can hand back its looper;
         * every message, and with it the handler's database work, runs on that one thread in
         * order.
         */
        private static final EventHandler INSTANCE = new EventHandler(new EventThread().getLooper());
    }

    private static final class EventThread extends HandlerThread
    {
        private EventThread() {
            super(EVENT_THREAD_NAME);
            start();
        }

        @Override protected void onLooperPrepared() {
            super.onLooperPrepared();
            if (getPriority() != EVENT_THREAD_PRIORITY) {
                setPriority(EVENT_THREAD_PRIORITY);
                Log.trace(Log.CONTROLLER, this);
            }
        }
    }

    private static final class DataSourceHolder
    {
        private static final BsDbProvider INSTANCE = new BsDbProvider();
    }

    private static final class EventPoolHolder
    {
        /**
         * newEntity supplies the BsEvent instances this pool of size EVENT_POOL_SIZE hands out.
         */
        private static final PoolEntity.Pool<BsEvent> INSTANCE = new PoolEntity.Pool<BsEvent>(EVENT_POOL_SIZE, true) {
            @Override public BsEvent newEntity() {
                return new BsEvent();
            }
        };
    }

    private static final class EventHandler extends Handler {

        /**
         * Wall-clock time of the last finished report request; it is zero until then, so the first
         * computed delay is already elapsed and clamps to 0.
         */
        private long mSentReportEpoch;

        private EventHandler(Looper looper) {
            super(looper);
        }

        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_SESSION:
                    removeBadEvents();
                    break;
                // The write is followed by the resume path, which schedules a report only if
                // qualifying media exist after it.
                case MSG_WRITE_EVENT:
                    Bs.write((BsEvent) msg.obj);
                    // falls through: schedule a report after writing
                case MSG_APP_RESUMED:
                    if (haveMediaEvents())
                        postReport();
                    break;
                case MSG_REPORT_SENT:
                    updateSentReportEpoch();
                    if (haveMediaEvents())
                        postReport();
                    break;
                case MSG_SEND_REPORT:
                    Bs.sendReport();
                    break;
                // Pause and logout skip the delay: sendReport drops any pending delayed report and
                // queues one immediately.
                case MSG_APP_PAUSED:
                case MSG_USER_LOGOUT:
                    if (haveMediaEvents())
                        sendReport();
                    break;
                default:super.handleMessage(msg);
            }
        }

        public void write(BsEvent event) {
            sendMessage(obtainMessage(MSG_WRITE_EVENT, event));
        }

        private void updateSentReportEpoch() { mSentReportEpoch = System.currentTimeMillis(); }

        /**
         * @return report delay in millis
         */
        @SuppressWarnings("WeakerAccess")
        public long getSendReportDelay() {
            int delay = TheApplication.getConfigManager().getBsaSendDelay();
            long delayMillis = delay * 60000L;
            // With a 5 minute setting, delayMillis is 300000; if the last report finished 120000
            // ms ago the result is 180000, and after more than 300000 ms the negative value is
            // clamped to 0.
            long reportDelay = mSentReportEpoch + delayMillis - System.currentTimeMillis();
            return Math.max(0, reportDelay);
        }

        public void sendReport() {
            Log.trace(Log.CONTROLLER, "Send bsa report");
            removeMessages(MSG_SEND_REPORT);
            sendEmptyMessage(MSG_SEND_REPORT);
        }

        public void postReport() {
            // A report already scheduled is left as it is, so repeated writes don't push its send
            // time back.
            if (!hasMessages(MSG_SEND_REPORT)) {
                long timeoutMillis = getSendReportDelay();
                Log.trace(Log.CONTROLLER, "Send bsa report in", timeoutMillis, "millis");
                sendEmptyMessageDelayed(MSG_SEND_REPORT, timeoutMillis);
            }
        }
    }
}

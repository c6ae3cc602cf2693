/*
 * Places and rolls back PVR orders through RequestManager and reports each outcome.
 * switchRecording shows one shared non-cancelable spinner and looks the program up in PvrCache to
 * choose between a new order and a rollback. It then hands the request a RecResultReceiver wrapped
 * in GdxRequestResultReceiver. That receiver updates PvrCache, hides the spinner, and may show a
 * timed, tagged popup. It also posts MESSAGE_PVR_ORDERS_CHANGED and the listener callback to the
 * GDX thread. justRecord always orders, shows no spinner and passes its receiver unwrapped.
 */
package tv.privara.frontstagesdk.util;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.orders.PvrCache;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.PvrOrderModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;
import tv.privara.frontstagesdk.widget.popupcontrols.popups.SpinnerPopup;

/** Хелпер для работы с записью и отменой записи программ. **/
public class RecordHelper {

    /**
     * Display time in milliseconds for both success and error popups.
     */
    private static final long MSG_TIMEOUT = 2000;
    /**
     * Every result popup carries this tag and first hides earlier ones with it, so only the latest
     * result stays on screen.
     */
    private static final String MSG_TAG = RecordHelper.class.getSimpleName();

    /**
     * The success popup is always requested here, and the receiver it creates still calls
     * hideSpinnerPopup when it finishes.
     */
    public static void justRecord(GLListener glListener, long programId, RecordingListener recordingListener) {
        RequestManager.orderPvr(programId, "PVR", new RecResultReceiver(glListener, true, true, null, recordingListener), glListener);
    }

    /**
     * Same as the four-argument form with the result popup enabled.
     */
    public static void switchRecording(GLListener glListener, ProgramModel program, RecordingListener recordingListener) {
        switchRecording(glListener, program, recordingListener, true);
    }

    /**
     * Toggles recording. If the cache holds an order for the program, that order is rolled back;
     * otherwise a new one is placed. The spinner shown here is hidden by the receiver, on the GL
     * thread, on both success and error.
     */
    public static void switchRecording(GLListener glListener, ProgramModel program, RecordingListener recordingListener, boolean showPopupMessage) {
        showSpinnerPopup();

        // The found order is kept in the receiver, so after a rollback exactly that object is
        // removed from the cache.
        PvrOrderModel order = PvrCache.getInstance().getPvrOrder(program);
        if (order != null)
            RequestManager.rollbackOrderPvr(order.orderId, order.memberId, new GdxRequestResultReceiver(new RecResultReceiver(glListener, showPopupMessage, false, order, recordingListener)), glListener);
        else
            RequestManager.orderPvr(program.id, "PVR", new GdxRequestResultReceiver(new RecResultReceiver(glListener, showPopupMessage, true, null, recordingListener)), glListener);
    }

    /**
     * At most one spinner is tracked at a time; it is shared by all callers and cleared to null
     * once dismissed.
     */
    private static SpinnerPopup mProgressPopup;

    private static void showSpinnerPopup() {
        // A spinner left by an earlier call is dismissed first, so no popup stays on screen
        // without a reference to close it.
        hideSpinnerPopup();

        mProgressPopup = new SpinnerPopup();
        mProgressPopup.show();
        // The user cannot dismiss the spinner; it goes away only when the receiver reports success
        // or error.
        mProgressPopup.setCancelable(false);
    }

    private static void hideSpinnerPopup() {
        if (mProgressPopup != null) {
            mProgressPopup.dismiss();
            mProgressPopup = null;
        }
    }

    public static interface RecordingListener {
        void onResult(RecordResult recordResult);
    }

    public static enum RecordResult {
        RECORDING,
        CANCELED,
        ERROR
    }

    /**
     * mRec chooses between adding and removing a cache entry; mOrder is only read on rollback and
     * is null when recording.
     */
    private static class RecResultReceiver implements RequestResultReceiver {
        private final GLListener mGLListener;
        private final boolean mShowResultMessage;
        private final PvrOrderModel mOrder;
        private final boolean mRec;
        private final RecordingListener mRecordingListener;

        public RecResultReceiver(GLListener glListener, boolean showResultMessage, boolean rec, PvrOrderModel order,
                                 RecordingListener recordingListener) {
            mGLListener = glListener;
            mShowResultMessage = showResultMessage;
            mRec = rec;
            mOrder = order;
            mRecordingListener = recordingListener;
        }

        @Override
        public void onRequestFinished(BaseRequest<?> request, String method, Object result, long cacheTime, int total) {
            hideSpinnerPopup();

            if (mRec) {
                // The order request's result must be a PvrOrderModel; caching it lets a later
                // switchRecording find and roll back this order.
                PvrCache.getInstance().addPvrOrder((PvrOrderModel) result);
                notifyGdx(RecordResult.RECORDING);
            } else {
                PvrCache.getInstance().removePvrOrder(mOrder);
                notifyGdx(RecordResult.CANCELED);
            }

            // Only the success popup is optional; the error path always shows its popup.
            if (mShowResultMessage) {
                PopupMessagesController.hideAllTags(MSG_TAG);
                PopupMessagesController.show(PopupMessage.getBuilder().setHeaderText(TextHelper.getString(mRec ? R.string.record_view_sign_success : R.string.record_view_unsign_success))
                        .setTimeoutMs(MSG_TIMEOUT).setPopupType(PopupMessage.PopupType.SCREEN).setTag(MSG_TAG).build());
            }
        }

        @Override
        public void onRequestError(BaseRequest<?> request, String method, ExceptionWithErrorCode exception, long cacheTime, int total) {
            Log.e(Log.GL, exception);
            hideSpinnerPopup();
            notifyGdx(RecordResult.ERROR);

            PopupMessagesController.hideAllTags(MSG_TAG);
            PopupMessagesController.show(exception, PopupMessage.PopupType.SCREEN, MSG_TAG, MSG_TIMEOUT);
        }

        /**
         * Both callers update the cache before this runs, so code reacting to the message or the
         * listener sees the new PvrCache state.
         */
        private void notifyGdx(final RecordResult result) {
            GdxHelper.runOnGdxThread(new Runnable() {
                @Override
                public void run() {
                    mGLListener.propagateMessage(GLListener.MESSAGE_PVR_ORDERS_CHANGED);
                    if (mRecordingListener != null)
                        mRecordingListener.onResult(result);
                }
            });
        }
    }
}

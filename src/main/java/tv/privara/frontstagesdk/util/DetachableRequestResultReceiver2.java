package tv.privara.frontstagesdk.util;

import java.lang.ref.WeakReference;

import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver2;

/** Try prevent dead-reference in end users code when using callbacks in requests */
public class DetachableRequestResultReceiver2 implements RequestResultReceiver2 {
    
    /**
     * Same rule as DetachableRequestResultReceiver: keep a strong reference to the receiver
     * elsewhere, or every callback is dropped.
     */
    private WeakReference<RequestResultReceiver2> mReceiverRef;
    
    public DetachableRequestResultReceiver2(RequestResultReceiver2 receiver) {
        this.mReceiverRef = new WeakReference<>(receiver);
    }

    /**
     * Submit, finish and error callbacks are all dropped for canceled requests or a collected
     * receiver.
     */
    @Override
    public void onRequestSubmit(BaseRequest<?> request, String tag, long execTime, int crrPoolSize) {
        // check if request was canceled?
        if (!request.isCanceled()) {
            // request is not canceled, invoke callback if it still exist
            RequestResultReceiver2 receiver = mReceiverRef.get();
            if (receiver != null) {
                receiver.onRequestSubmit(request, tag, execTime, crrPoolSize);
            }
        }
    }

    /**
     * RequestResultReceiver2 is assignable to RequestResultReceiver here, so the finish and error
     * calls go through the base interface.
     */
    @Override
    public void onRequestFinished(BaseRequest<?> request, String tag, Object object, long execTime, int crrPoolSize) {
        // check if request was canceled?
        if (!request.isCanceled()) {
            // request is not canceled, invoke callback if it still exist
            RequestResultReceiver receiver = mReceiverRef.get();
            if (receiver != null) {
                receiver.onRequestFinished(request, tag, object, execTime, crrPoolSize);
            }
        }
    }

    @Override
    public void onRequestError(BaseRequest<?> request, String tag, ExceptionWithErrorCode exception, long execTime, int crrPoolSize) {
        // check if request was canceled?
        if (!request.isCanceled()) {
            // request is not canceled, invoke callback if it still exist
            RequestResultReceiver receiver = mReceiverRef.get();
            if (receiver != null) {
                receiver.onRequestError(request, tag, exception, execTime, crrPoolSize);
            }
        }
    }
    
    /**
     * Take the referent before clear(). The owner passed to cancelRequestsByOwner is the wrapped
     * receiver, not this wrapper.
     */
    public void destroy() {
        // clear and cancel
        RequestResultReceiver receiver = mReceiverRef.get();
        mReceiverRef.clear();
        if (receiver != null) {
            RequestManager.cancelRequestsByOwner(receiver);
        }
    } 
}

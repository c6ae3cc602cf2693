package tv.privara.frontstagesdk.util;

import java.lang.ref.WeakReference;

import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;

/** Try prevent dead-reference in end users code when using callbacks in requests */
public class DetachableRequestResultReceiver implements RequestResultReceiver {
    
    /**
     * Held weakly, so the caller must keep its own strong reference to the receiver. Once the
     * receiver is collected, results are silently dropped.
     */
    private final WeakReference<RequestResultReceiver> mReceiverRef;
    
    public DetachableRequestResultReceiver(RequestResultReceiver receiver) {
        this.mReceiverRef = new WeakReference<RequestResultReceiver>(receiver);
    }

    /**
     * Results of canceled requests are never forwarded.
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
     * The referent is read before clear() because get() returns null afterwards. Requests are
     * canceled with the wrapped receiver as owner, not this wrapper, and later callbacks are
     * ignored.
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

/*
 * Base class for receivers whose handling must run on the libGDX thread. Subclasses implement the
 * two onGdx callbacks, and the interface methods post them through GdxHelper, skipping any request
 * already canceled when its result arrives.
 */
package tv.privara.frontstagesdk.util;

import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;

public abstract class GdxRequestResultReceiver2 implements RequestResultReceiver {
   public abstract void onGdxRequestFinished(BaseRequest<?> request, String requestId,
                                             Object result, long requestNumber, int responseCode);

   public abstract void onGdxRequestError(BaseRequest<?> request, String requestId,
                                          ExceptionWithErrorCode e, long requestNumber, int responseCode);

   @Override
   public void onRequestFinished(final BaseRequest<?> request, final String requestId,
                                 final Object result, final long requestNumber, final int responseCode) {
      // Cancellation is checked on the calling thread before posting, so a request canceled after
      // that point still reaches onGdxRequestFinished.
      if(!request.isCanceled()) {
         GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
               onGdxRequestFinished(request, requestId, result, requestNumber, responseCode);
            }
         });
      }
   }

   @Override
   public void onRequestError(final BaseRequest<?> request, final String requestId,
                              final ExceptionWithErrorCode e, final long requestNumber, final int responseCode) {
      // The same cancellation rule applies to errors, so a canceled request reports nothing.
      if(!request.isCanceled()) {
         GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
               onGdxRequestError(request, requestId, e, requestNumber, responseCode);
            }
         });
      }
   }
}

/*
 * Forwards request results and errors to the wrapped receiver on the libGDX thread, by posting the
 * superclass handling as a Runnable through GdxHelper. Nothing is delivered if there is no running
 * application.
 */
package tv.privara.frontstagesdk.util;

import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;

public class GdxRequestResultReceiver extends DetachableRequestResultReceiver {
   public GdxRequestResultReceiver(RequestResultReceiver resultReceiver) {
      super(resultReceiver);
   }

   @Override
   public void onRequestFinished(final BaseRequest<?> request, final String requestId,
                                 final Object result, final long requestNumber, final int responseCode) {
      // The super call runs inside run(), so it happens later on the GDX thread rather than on the
      // thread that finished the request; the parameters are final so the Runnable can capture
      // them.
      GdxHelper.runOnGdxThread(new Runnable() {
         @Override
         public void run() {
            GdxRequestResultReceiver.super.onRequestFinished(request, requestId, result, requestNumber, responseCode);
         }
      });
   }

   @Override
   public void onRequestError(final BaseRequest<?> request, final String requestId,
                              final ExceptionWithErrorCode e, final long requestNumber, final int responseCode) {
      GdxHelper.runOnGdxThread(new Runnable() {
         @Override
         public void run() {
            GdxRequestResultReceiver.super.onRequestError(request, requestId, e, requestNumber, responseCode);
         }
      });
   }
}

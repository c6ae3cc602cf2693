/*
 * Asks RequestManager for a program's playback link at an offset set back from now by a buffering
 * time, and passes the string result or the error on to the caller's Callback.
 */
package tv.privara.frontstagesdk.watching.content.refactoring;

import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxRequestResultReceiver2;

public class PvrLinkRetriever {

	public interface Callback {
		void onRetrieved(String link);

		void onError(ExceptionWithErrorCode e);
	}

	public void getLink(final long bufferingTimeMillis, final ProgramModel programModel, final Callback callback) {
		final long currentTimeMillis = System.currentTimeMillis();
		final long timeInPastMillis = currentTimeMillis - programModel.startTime;
		// Clamps the offset to the range 0 to the elapsed time. For example, a program that
		// started 600000 ms ago with 5000 ms of buffering gives 595000, while 700000 ms of
		// buffering gives 0.
		final long programTimeMillis = Math.min(Math.max(timeInPastMillis - bufferingTimeMillis, 0), timeInPastMillis);
		getProgramLink(programModel, programTimeMillis, new GdxRequestResultReceiver2() {

			@Override
			public void onGdxRequestFinished(BaseRequest<?> request, String restMethod, Object result, long reqId, int reqType) {
				// The result is cast to String, so a result of any other type throws
				// ClassCastException here.
				callback.onRetrieved((String) result);
			}

			@Override
			public void onGdxRequestError(BaseRequest<?> request, String restMethod, ExceptionWithErrorCode e, long reqId, int reqType) {
				callback.onError(e);
			}
		});
	}

	private void getProgramLink(ProgramModel programModel, long buffer, GdxRequestResultReceiver2 resultReceiver) {
		RequestManager.getPVRLink(programModel.id, buffer, resultReceiver, this);
	}
}

/*
 * Delivers request finish and error callbacks on the UI thread by posting a Runnable through
 * MiscHelper.runOnUiThread that calls the parent class's handler with the same arguments.
 */
package tv.privara.frontstagesdk.util;

import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;

public class UiRequestResultReceiver extends DetachableRequestResultReceiver {
	public UiRequestResultReceiver(RequestResultReceiver targetRequestResultReceiver) {
		super(targetRequestResultReceiver);
	}
	
	@Override
	public void onRequestFinished(final BaseRequest<?> request, final String id, final Object rawResult, final long totalRequestTimeMillis, final int attemptsCount) {
		MiscHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The qualified super reaches the parent's implementation; a bare call would
				// re-enter this override or resolve against Runnable's Object.
				UiRequestResultReceiver.super.onRequestFinished(request, id, rawResult, totalRequestTimeMillis, attemptsCount);
			}
		});
	}
	
	@Override
	public void onRequestError(final BaseRequest<?> request, final String id, final ExceptionWithErrorCode e, final long totalRequestTimeMillis, final int attemptsCount) {
		MiscHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UiRequestResultReceiver.super.onRequestError(request, id, e, totalRequestTimeMillis, attemptsCount);
			}
		});
	}
}

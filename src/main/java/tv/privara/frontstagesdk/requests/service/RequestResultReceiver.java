package tv.privara.frontstagesdk.requests.service;

import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;

/**
 * Receives the outcome of a request queued in <code>RequestService</code>. Exactly one of the two
 * methods is called per executed request, on the worker thread that ran it.
 * @see RequestService
 */
public interface RequestResultReceiver {

	/**
	 * The request finished and returned a result.
	 * 
	 * @param request the request
	 * @param requestId id given by <code>RequestService.addRequest</code>
	 * @param requestResult what <code>execute</code> returned
	 * @param arg1 first argument given with the request
	 * @param arg2 second argument given with the request
	 */
	void onRequestFinished(BaseRequest<?> request, String requestId, Object requestResult, 
			long arg1, int arg2);

	/**
	 * The request failed.
	 * 
	 * @param request the request
	 * @param requestId id given by <code>RequestService.addRequest</code>
	 * @param error the failure
	 * @param arg1 first argument given with the request
	 * @param arg2 second argument given with the request
	 */
	void onRequestError(BaseRequest<?> request, String requestId, ExceptionWithErrorCode error, 
			long arg1, int arg2);
}

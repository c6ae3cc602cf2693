package tv.privara.frontstagesdk.requests.service;

/**
 * A receiver that also hears when its request is submitted, before it can finish or fail.
 */
public interface RequestResultReceiver2 extends RequestResultReceiver {

	/**
	 * The request was accepted into the queue under requestId.
	 */
	void onRequestSubmit(BaseRequest<?> request, String requestId, long arg1, int arg2);
}

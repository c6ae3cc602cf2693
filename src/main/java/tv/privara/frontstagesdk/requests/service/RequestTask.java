/*
 * Runnable pool entry that carries one request through RequestService. A delay above zero marks it
 * pending: the service posts it to the UI thread, run skips execute, and onCompleted hands it back
 * so the service can reset the delay and submit it to the executor. The second pass runs execute
 * and reports the result or error to the receiver unless the task was canceled, and the service
 * then removes and recycles the task.
 */
package tv.privara.frontstagesdk.requests.service;

import java.lang.ref.WeakReference;
import java.util.concurrent.CancellationException;

import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.pool.PoolEntity;

final class RequestTask extends PoolEntity<RequestTask> implements Runnable {
	
	public void set(RequestService requestService, String ownerId, String requestId, 
			BaseRequest<?> request, RequestResultReceiver receiver, 
			long arg1, int arg2) 
	{
		// Held weakly; if the service is gone, onCompleted skips handing the task back.
		mServiceRef = new WeakReference<RequestService>(requestService);
		mIsCanceled = false;
		mDelay = 0;
		mRequestId = requestId;
		mOwnerId = ownerId;
		mReceiver = receiver;
		mRequest = request;
		mArg2 = arg2;
		mArg1 = arg1;
	}

	@Override
	protected void recycle() {
		mServiceRef = null;
		mIsCanceled = false;
		mDelay = 0;
		mRequestId = null;
		mOwnerId = null;
		mReceiver = null;
		mRequest = null;
		mArg1 = 0;
		mArg2 = 0;
	
		super.recycle();
	}
	
	/**
	 * Also cancels the request, so an execute that calls throwIfCanceled can stop early.
	 */
	void cancel() {
		Log.w(Log.CONTROLLER, this);
		mIsCanceled = true;
		
		BaseRequest<?> request = mRequest;
		if (request != null) {
			request.cancel();
		}
	}
	
	boolean isCanceled() {
		return mIsCanceled;
	}
	
	/**
	 * Running means no delay remains, so the next run executes the request.
	 */
	boolean isRunning() {
		return !isPending();
	}
	
	boolean isPending() {
		return mDelay > 0;
	}
	
	void setDelay(long delay) {
		mDelay = delay;
	}
	
	long getDelay() {
		return mDelay;
	}
	
	void onSubmit() {
		Log.wIf(Log.CONTROLLER, isCanceled(), this, "canceled");
		
		RequestResultReceiver receiver = mReceiver;
		if (receiver instanceof RequestResultReceiver2) {
			try {
				((RequestResultReceiver2)receiver).onRequestSubmit(mRequest, mRequestId, mArg1, mArg2);
			}
			catch (Throwable e) { Log.e(Log.CONTROLLER, e); }
		}
	}
	
	@Override
	public void run() {
		Log.wIf(Log.CONTROLLER, isCanceled(), this, "canceled");
		
		Object result = null;
		ExceptionWithErrorCode error = null;
		// A pending pass or a canceled task skips execute, leaving result and error null.
		if (!isRunning() || isCanceled()) {
			/* 
			 * NOP
			 */
		}
		else {
			try {
				result = mRequest.execute();
			}
			catch (CancellationException e) { 
				/*
				 * NOP
				 */
			}
			catch (ExceptionWithErrorCode e) { 
				error = e; 
			}
			catch (Throwable e) { 
				Log.e(Log.CONTROLLER, e);
				// Other failures are wrapped so the receiver always gets an
				// ExceptionWithErrorCode.
				error = new ExceptionWithErrorCode(e);
			}
		}
		
		onCompleted(result, error);
	}
	
	@SuppressWarnings("unchecked")
	private void onCompleted(Object result, ExceptionWithErrorCode error) {
		// Fields are copied first because service.onCompleted may recycle this task, clearing
		// them, or reset the delay.
		WeakReference<RequestService> serviceRef = mServiceRef;
		RequestService service = serviceRef != null ? serviceRef.get() : null;
		boolean isPending = isPending();
		boolean isCanceled = isCanceled();
		int arg2 = mArg2;
		long arg1 = mArg1;
		String requestId = mRequestId;
		BaseRequest<Object> request = (BaseRequest<Object>) mRequest;
		RequestResultReceiver receiver = mReceiver;
		
		Log.traceIf(Log.CONTROLLER, isCanceled, this, "canceled");
		Log.traceIf(Log.CONTROLLER, isPending, this, "delay done", getDelay());
		
		if (service != null) {
			service.onCompleted(this);
		}
		
		// Nothing is reported for the delay pass, for canceled tasks, or when there is no
		// receiver.
		if (isPending || isCanceled || receiver == null) {
			/*
			 * NOP
			 */
		}
		else  {
			try {
				if (error == null) {
					receiver.onRequestFinished(request, requestId, result, arg1, arg2);
				}
				else {
					receiver.onRequestError(request, requestId, error, arg1, arg2);
				}
			}
			catch (Throwable e) { Log.e(Log.CONTROLLER, e); }
		}
	}
	
	@Override
	public String toString() {
		return new StringBuilder(Log.printRef(this))
			.append(mRequest).append(' ')
			.append(mRequestId).toString();
	}
	
	
	String mRequestId;
	String mOwnerId;
	RequestResultReceiver mReceiver;
	BaseRequest<?> mRequest;
	int mArg2;
	long mArg1;
	
	volatile boolean mIsCanceled;
	volatile WeakReference<RequestService> mServiceRef;
	
	/**
	 * Milliseconds to wait on the UI thread before execution; zero means execute directly.
	 */
	long mDelay;
}

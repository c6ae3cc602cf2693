/*
 * Creates the non-daemon threads for the request executor, all named "RequestService", in the
 * creating thread's group and with one fixed priority.
 */
package tv.privara.frontstagesdk.requests.service;

import java.util.concurrent.ThreadFactory;

class RequestServiceThreadFactory implements ThreadFactory {
	
	RequestServiceThreadFactory(int threadPriority) {
		mThreadPriority = threadPriority;
		mThreadGroup = Thread.currentThread().getThreadGroup();
	}
	
	@Override
	public Thread newThread(Runnable r) {
		// A stack size of 0 lets the VM choose its default.
		Thread thread = new Thread(mThreadGroup, r, "RequestService", 0);
		if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
		if (thread.getPriority() != mThreadPriority) {
			thread.setPriority(mThreadPriority);   
		}
		return thread;
	}
	
	private final int mThreadPriority;
	private final ThreadGroup mThreadGroup;
}

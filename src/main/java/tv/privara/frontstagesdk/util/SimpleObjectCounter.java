/*
 * Keeps an approximate count of added objects that are still reachable. addObject registers each
 * object through a weak reference tied to mRefQueue. A daemon thread started by the constructor
 * drops references as the garbage collector enqueues them. After each wait it copies the list size
 * into the volatile mLiveCount, so getLiveCount can lag by about a second.
 */
package tv.privara.frontstagesdk.util;

import android.os.Process;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleObjectCounter<T> {

    private ReferenceQueue<T> mRefQueue = new ReferenceQueue<T>();
    private volatile int mLiveCount = 0;
    private CopyOnWriteArrayList<Reference<? extends T>> mObjectRefs = new CopyOnWriteArrayList<Reference<? extends T>>();

    public SimpleObjectCounter() {
        // The task gets the counter only through a WeakReference, and newCountTask is static so
        // the Runnable captures no outer instance; the thread therefore does not keep the counter
        // alive and stops once it is collected.
        Thread counterThread = new Thread(newCountTask(mRefQueue, mObjectRefs,
                new WeakReference<SimpleObjectCounter<T>>(this)));
        counterThread.setDaemon(true);
        counterThread.start();
    }

    private static <T> Runnable newCountTask(final ReferenceQueue<T> refQueue,
            final CopyOnWriteArrayList<Reference<? extends T>> objectRefs,
            final WeakReference<SimpleObjectCounter<T>> counterRef) {
        return new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                while (true) {
                    try {
                        // Waits at most 1000 ms; on timeout ref is null, but the count is still
                        // refreshed below, which is how newly added objects get counted.
                        Reference<? extends T> ref = refQueue.remove(1000);
                        if (ref != null) {
                            // Removal matches by equals, so the enqueued reference must compare
                            // equal to its stored entry.
                            objectRefs.remove(ref);
                        }
                        SimpleObjectCounter<T> counter = counterRef.get();
                        if (counter == null) {
                            return;
                        }
                        counter.mLiveCount = objectRefs.size();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
    }

    public int getLiveCount() {
        return mLiveCount;
    }

    public void addObject(T object) {
        EquatableWeakReference<T> ref = new EquatableWeakReference<T>(object, mRefQueue);
        // Whether an entry already exists is decided by EquatableWeakReference's equals; when one
        // does, the new reference is not stored.
        if (!mObjectRefs.contains(ref)) {
            mObjectRefs.add(ref);
        }
    }
}

/*
 * Base class for caches that hold one value loaded by a request. update() starts at most one
 * request at a time, and the answer arrives through a DetachableRequestResultReceiver wrapping
 * this object. A success stores the value and posts it to observers on the Gdx thread. An error is
 * posted to them without touching the stored value. Observers are held by weak references, and
 * entries whose observer was collected are dropped while posting. reset detaches the wrapper,
 * cancels requests owned by this cache and clears the value so a new update can start.
 */
package tv.privara.frontstagesdk.cache;

import com.badlogic.gdx.Gdx;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.DetachableRequestResultReceiver;
import tv.privara.frontstagesdk.util.EquatableWeakReference;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;

public abstract class ResponseCache<T> implements RequestResultReceiver {

  private DetachableRequestResultReceiver mResultReceiver;

  /**
   * Not synchronized, and the posted runnables iterate it on the Gdx thread, so observers should
   * be added and removed on that thread too.
   */
  private Set<EquatableWeakReference<Observer<T>>> mObserversRefs;

  /**
   * Volatile because the request answer writes it while other threads read it.
   */
  protected volatile T mCachedValue;

  private volatile boolean mUpdateStarted;

  public ResponseCache() {
    mObserversRefs = new HashSet<>();
    mUpdateStarted = false;
  }

  public T getValue() {
    return mCachedValue;
  }

  public void setValue(T value) {
    mCachedValue = value;
  }

  protected abstract void update(RequestResultReceiver resultReceiver);

  public void update() {
    // A call while a request is pending does nothing; the flag is cleared by the success or error
    // callback, or by reset.
    if (!mUpdateStarted) {
      mUpdateStarted = true;
      update(getResultReceiver());
    }
  }

  /**
   * Returns true whenever the value is null at call time, even if a pending request means no new
   * one was started.
   */
  public boolean updateIfEmpty() {
    boolean updated = mCachedValue == null;
    if (updated) {
      update();
    }
    return updated;
  }

  public void reset() {
    // The wrapper is dropped so the next getResultReceiver builds a fresh one for the next update.
    clearResultReceiver();
    RequestManager.cancelRequestsByOwner(this);
    mUpdateStarted = false;
    clear();
  }

  public void clear() {
    mCachedValue = null;
  }

  /**
   * Creates one wrapper lazily under a lock and reuses it for every update until reset.
   */
  protected RequestResultReceiver getResultReceiver() {
    if (mResultReceiver == null) {
      synchronized (this) {
        if (mResultReceiver == null) {
          mResultReceiver = new DetachableRequestResultReceiver(this);
        }
      }
    }
    return mResultReceiver;
  }

  private void clearResultReceiver() {
    DetachableRequestResultReceiver resultReceiver = mResultReceiver;
    mResultReceiver = null;
    if (resultReceiver != null) {
      resultReceiver.destroy();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onRequestFinished(BaseRequest<?> request, String actionExtra,
      Object result, long packageId, int responseCode) {
    mUpdateStarted = false;
    // The cast is unchecked, so the request must yield a T. A null result stores null, and
    // tryPostValue then notifies no one.
    setValue((T) result);
    tryPostValue();
  }

  @Override
  public void onRequestError(BaseRequest<?> request, String actionExtra,
      ExceptionWithErrorCode error, long packageId, int responseCode) {
    mUpdateStarted = false;
    postError(error);
  }

  public void observeOnGdxThread(Observer<T> observer) {
    // Only an observer not yet in the set gets the current value, synchronously; a value that is
    // still null is not sent.
    if (mObserversRefs.add(new EquatableWeakReference<>(observer))) {
      T value = mCachedValue;
      if (value != null) {
        observer.onNext(value);
      }
    }
  }

  public void removeObserver(Observer<T> observer) {
    mObserversRefs.remove(new EquatableWeakReference<>(observer));
  }

  private void tryPostValue() {
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        // Read when the runnable runs rather than when posted, so a newer value, or null after
        // clear, is what observers see.
        T value = mCachedValue;
        if (value != null) {
          Iterator<EquatableWeakReference<Observer<T>>> iterator = mObserversRefs.iterator();
          while (iterator.hasNext()) {
            Observer<T> observer = iterator.next().get();
            if (observer != null) {
              observer.onNext(value);
            } else {
              // A collected observer's entry is pruned here.
              iterator.remove();
            }
          }
        }
      }
    });
  }

  private void postError(final ExceptionWithErrorCode error) {
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        Iterator<EquatableWeakReference<Observer<T>>> iterator = mObserversRefs.iterator();
        while (iterator.hasNext()) {
          Observer<T> observer = iterator.next().get();
          if (observer != null) {
            observer.onError(error);
          } else {
            iterator.remove();
          }
        }
      }
    });
  }

  public interface Observer<T> {

    void onNext(T value);

    void onError(ExceptionWithErrorCode error);

  }

}

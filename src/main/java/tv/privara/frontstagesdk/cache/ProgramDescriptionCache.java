/*
 * Keeps program descriptions by program id and shares one String instance among equal
 * descriptions. put fills both maps and get reads only the id map. The callback form of get
 * answers at once on the caller's thread when the id is present. Otherwise it asks RequestManager
 * for the program and, once that request ends, rereads the map and hands the answer to the Gdx
 * thread. setText routes a model's asynchronous description into a text widget.
 */
package tv.privara.frontstagesdk.cache;

import java.util.concurrent.ConcurrentHashMap;

import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.widget.Spinner;
import tv.privara.frontstagesdk.widget.TextActor;

public class ProgramDescriptionCache {

  private static final int INITIAL_CAPACITY = 5000;

  /**
   * Created eagerly when the class loads; the constructor is public, so other, independent
   * instances can still be made.
   */
  private static ProgramDescriptionCache sInstance = new ProgramDescriptionCache();

  private final ConcurrentHashMap<Long, String> cache;

  private final ConcurrentHashMap<String, String> canonicalMap;

  public ProgramDescriptionCache() {
    cache = new ConcurrentHashMap<>(INITIAL_CAPACITY);
    // Sized at half the id map, as many programs are expected to share the same description text.
    canonicalMap = new ConcurrentHashMap<>(INITIAL_CAPACITY / 2);
  }

  public static ProgramDescriptionCache getInstance() {
    return sInstance;
  }

  public static void setText(final ProgramModel model, final TextActor widget,
      final Spinner spinner) {
    model.getAsyncDescription(new DescriptionCallback() {
      @Override
      public void onReceived(long id, String description) {
        widget.setText(description);
        if (spinner != null) {
          spinner.setVisibility(3);
        }
      }
    });
  }

  public String get(long id) {
    return cache.get(id);
  }

  /**
   * A null callback makes this a no-op, with no lookup and no request. A cache hit calls back
   * synchronously; a miss calls back later on the Gdx thread.
   */
  public void get(final long id, final DescriptionCallback callback) {
    if (callback != null) {
      String description = get(id);
      if (description != null) {
        callback.onReceived(id, description);
      } else {
        RequestManager.getProgramById(id, new RequestResultReceiver() {
          @Override
          public void onRequestFinished(BaseRequest<?> request, String tag, Object result, long packageId, int responseCode) {
            // The request result is ignored and the map is read again, so the callback gets null
            // unless put stored a description for this id by then.
            notifyDescription(callback, id, get(id));
          }

          @Override
          public void onRequestError(BaseRequest<?> request, String tag, ExceptionWithErrorCode error, long packageId, int responseCode) {
            Log.e(Log.HTTP, error);
            // Errors are logged and still answered, with null, so every caller gets exactly one
            // callback on a miss.
            notifyDescription(callback, id, null);
          }
        }, this);
      }
    }
  }

  private void notifyDescription(final DescriptionCallback callback, final long id,
      final String description) {
    GdxHelper.runOnGdxThread(new Runnable() {
      @Override
      public void run() {
        callback.onReceived(id, description);
      }
    });
  }

  /**
   * The description must not be null, because ConcurrentHashMap.get rejects a null key with a
   * NullPointerException.
   */
  public void put(long id, String description) {
    // Share one instance among equal description strings
    String canonicalDescr = canonicalMap.get(description);
    if (canonicalDescr == null) {
      canonicalDescr = description;
      canonicalMap.put(description, description);
    }
    // Example: put(7, "News") then put(9, "News") stores the first "News" object under both 7 and
    // 9.
    cache.put(id, canonicalDescr);
  }

  public void clear() {
    cache.clear();
    canonicalMap.clear();
  }

  public interface DescriptionCallback {

    void onReceived(long id, String description);

  }

}

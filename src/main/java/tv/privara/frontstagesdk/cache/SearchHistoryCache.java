package tv.privara.frontstagesdk.cache;

import java.util.List;

import tv.privara.frontstagesdk.model.search.SearchHistory;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;

/**
 * Singleton cache for the search history list; each update asks RequestManager for it, and
 * storage, observers and reset come from ResponseCache.
 */
public class SearchHistoryCache extends ResponseCache<List<SearchHistory>> {

  private static final SearchHistoryCache SEARCH_HISTORY_CACHE = new SearchHistoryCache();

  @Override
  protected void update(RequestResultReceiver resultReceiver) {
    RequestManager.getSearchHistory(resultReceiver, this);
  }

  public static SearchHistoryCache getInstance() {
    return SEARCH_HISTORY_CACHE;
  }

}

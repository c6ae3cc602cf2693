/*
 * Holds the latest RecommendationsModel as a singleton ResponseCache and fetches it through
 * RequestManager only while enabled. Every read goes through getValue, so before the first
 * response or after clear the accessors give null, an empty list or 0. Asset-type entries match
 * VOD items and program-type entries match programs, both by id. It owns the single tracker, whose
 * event methods check isEnabled first.
 */
package tv.privara.frontstagesdk.cache;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.Recommendation;
import tv.privara.frontstagesdk.model.RecommendationsModel;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;

public class RecommendationsCache extends ResponseCache<RecommendationsModel> {

  private static final RecommendationsCache INSTANCE = new RecommendationsCache();

  private RecommendationTracker mRecommendationTracker;

  /**
   * Starts true; turning it off stops new fetches and tracking events but keeps any cached value.
   */
  private boolean mEnabled;

  private RecommendationsCache() {
    mRecommendationTracker = new RecommendationTracker();
    mEnabled = true;
  }

  public static RecommendationsCache getInstance() {
    return INSTANCE;
  }

  public void setEnabled(boolean enabled) {
    mEnabled = enabled;
  }

  /**
   * Returns the index of the first asset-type entry with the item's id, or -1 for a null list or
   * no match. Example: entries [program 5, asset 5] and item id 5 give 1.
   */
  public static int findIndex(List<Recommendation> recommendations, VODShortItemModel item) {
    if (recommendations != null) {
      int N = recommendations.size();
      for (int i = 0; i < N; ++i) {
        Recommendation recommendation = recommendations.get(i);
        if (recommendation.isAssetType() && recommendation.getId() == item.id) {
          return i;
        }
      }
    }
    return -1;
  }

  public String getId() {
    RecommendationsModel recommendations = getValue();
    return recommendations != null ? recommendations.getId() : null;
  }

  public List<Recommendation> getRecommendations() {
    RecommendationsModel recommendations = getValue();
    return recommendations != null ? recommendations.getRecommendations() : null;
  }

  /**
   * Returns a new list, empty when nothing is cached, keeping the original order.
   */
  public List<Recommendation> getRecommendationAssets() {
    List<Recommendation> recommendations = getRecommendations();
    List<Recommendation> assets = new ArrayList<>();
    if (recommendations != null) {
      for (Recommendation recommendation : recommendations) {
        if (recommendation.isAssetType()) {
          assets.add(recommendation);
        }
      }
    }
    return assets;
  }

  /**
   * Package-private so the tracker can read it.
   */
  boolean isEnabled() {
    return mEnabled;
  }

  @Override
  protected void update(RequestResultReceiver resultReceiver) {
    // When disabled, no request is made, yet the base update() has already set its started flag.
    // No answer comes back to clear that flag, so later update() calls do nothing until reset().
    if (mEnabled) {
      RequestManager.getRecommendations(resultReceiver, this);
    }
  }

  public int size() {
    List<Recommendation> recommendations = getRecommendations();
    return recommendations != null ? recommendations.size() : 0;
  }

  public RecommendationTracker getTracker() {
    return mRecommendationTracker;
  }

  /**
   * Matches only asset-type entries, the same test as findIndex returning 0 or more.
   */
  boolean isRecommended(VODShortItemModel item) {
    List<Recommendation> recommendations = getRecommendations();
    if (recommendations != null) {
      for (Recommendation recommendation : recommendations) {
        if (recommendation.isAssetType() && recommendation.getId() == item.id) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Matches only program-type entries, so an asset sharing the id does not count.
   */
  boolean isRecommended(ProgramModel item) {
    List<Recommendation> recommendations = getRecommendations();
    if (recommendations != null) {
      for (Recommendation recommendation : recommendations) {
        if (recommendation.isProgramType() && recommendation.getId() == item.id) {
          return true;
        }
      }
    }
    return false;
  }
}

/*
 * Sends recommendation tracking events through RequestManager, each one guarded by the enabled
 * flag of the RecommendationsCache singleton. No request is made while recommendations are
 * disabled. The isRecommended lookups delegate to the same cache. HubHelper keeps static flags for
 * a recommended view, so that closing it reports RECOMMENDATION_CLOSED only when no item was
 * clicked. It also passes one related VOD to the next reader.
 */
package tv.privara.frontstagesdk.cache;

import tv.privara.frontstagesdk.cache.hub.HubBuilder;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.TrackRecommends;

public class RecommendationTracker {

  public void trackMetadataWatched(long programId) {
    if (RecommendationsCache.getInstance().isEnabled()) {
      RequestManager.trackRecommends(programId, TrackRecommends.Event.METADATA_WATCHED);
    }
  }

  public void trackContentWatched(long programId) {
    if (RecommendationsCache.getInstance().isEnabled()) {
      RequestManager.trackRecommends(programId, TrackRecommends.Event.CONTENT_WATCHED);
    }
  }

  public void trackSubscribed(long programId) {
    if (RecommendationsCache.getInstance().isEnabled()) {
      RequestManager.trackRecommends(programId, TrackRecommends.Event.SUBSCRIBED);
    }
  }

  public void trackRent(long programId) {
    if (RecommendationsCache.getInstance().isEnabled()) {
      RequestManager.trackRecommends(programId, TrackRecommends.Event.RENT);
    }
  }

  /**
   * This event carries no program id.
   */
  public void trackRecommendationClosed() {
    if (RecommendationsCache.getInstance().isEnabled()) {
      RequestManager.trackRecommends(TrackRecommends.Event.RECOMMENDATION_CLOSED);
    }
  }

  public boolean isRecommended(VODShortItemModel item) {
    return RecommendationsCache.getInstance().isRecommended(item);
  }

  public boolean isRecommended(ProgramModel item) {
    return RecommendationsCache.getInstance().isRecommended(item);
  }

  public static class HubHelper {

    /**
     * Static, so every caller shares one open and clicked state.
     */
    private static boolean itemClicked;
    private static boolean recommendedOpened;
    private static VODShortItemModel mLastRelatedVod;

    public static void setRecommendedOpened() {
      recommendedOpened = true;
      // Opening again forgets a click from an earlier opening.
      itemClicked = false;
    }

    public static void setItemClicked() {
      // A click only counts while a recommended view is open; a click before opening leaves the
      // flag false.
      itemClicked = recommendedOpened;
    }

    public static void setRecommendedClosed() {
      // Example: open then close sends the event; open, click, close sends nothing; close without
      // open sends nothing.
      if (recommendedOpened && !itemClicked) {
        RecommendationsCache.getInstance().getTracker().trackRecommendationClosed();
      }
      // Cleared even when nothing was sent, so a second close reports nothing.
      recommendedOpened = false;
    }

    public static void setLastRelatedVod(VODShortItemModel vod) {
      mLastRelatedVod = vod;
      HubBuilder.getInstance().reset(true);
    }

    /**
     * One-shot read: a second call returns null until setLastRelatedVod runs again.
     */
    public static VODShortItemModel getAndResetLastRelatedVod() {
      VODShortItemModel vod = mLastRelatedVod;
      mLastRelatedVod = null;
      return vod;
    }
  }

}

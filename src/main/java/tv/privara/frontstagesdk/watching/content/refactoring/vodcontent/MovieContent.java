/*
 * Plays a purchasable movie. Preparation asks the item's service to prepare and order it, and
 * keeps the returned ticket until the player reports the video prepared. At that point the order
 * is confirmed with the server, and the cached order and catalogue data are reset. On completion
 * it returns to a channel and opens either the top-level screen, for recommended items, or the
 * item's category screen. Bookmarks store the position on the item and in BookmarkCache, and
 * getStartSeek resumes from it.
 */
package tv.privara.frontstagesdk.watching.content.refactoring.vodcontent;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.cache.BookmarkCache;
import tv.privara.frontstagesdk.cache.RecommendationTracker;
import tv.privara.frontstagesdk.cache.RecommendationsCache;
import tv.privara.frontstagesdk.cache.orders.OrderedVodCache;
import tv.privara.frontstagesdk.cache.vod.VodCache;
import tv.privara.frontstagesdk.cache.vod.VodServices;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.model.Bookmark;
import tv.privara.frontstagesdk.model.Member;
import tv.privara.frontstagesdk.model.PricingMatrix;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.model.VODTicket;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.VideoType;

public class MovieContent extends AbstractVodContent {
    /**
     * Id of the pending confirmation request, kept so that a new confirmation cancels the previous
     * one.
     */
    private String mConfirmOrderVodRequestId;

    /**
     * Ticket from the last order, held from onOrderFinished until onVideoPrepared.
     */
    private VODTicket mTicket;

    public MovieContent(WatchingControllerImpl watchingController, VODItemModel vodItem, PricingMatrix pricingMatrix) {
        super(watchingController, vodItem, pricingMatrix);
    }

    @Override
    protected void prepare() {
        super.prepare();

        final VODItemModel vodItem = getVodItem();
        final AbstractVodService vodService = getVodService();
        vodService.prepareAndOrder(vodItem, getOwner(), getPricingMatrix(), new AbstractVodService.VodOrderCallback() {
            @Override
            public void onOrderFinished(VODItemModel vodItem, VODTicket ticket, boolean wasOrdered) {
                // When the service reports that no order was placed, that service's cached
                // catalogue is reset before preparation continues.
                if (!wasOrdered) {
                    VodCache.getInstance().reset(vodService);
                }

                // A null ticket leaves any earlier ticket in place.
                if (ticket != null) {
                    mTicket = ticket;
                }

                contentPrepared();
            }

            @Override
            public void onError(VODItemModel vodItem, ExceptionWithErrorCode exception) {
                notifyError(exception);
            }
        });
    }

    @Override
    public String getVideoUrl() {
        return getVodItem().srcAssetFile;
    }

    @Override
    public VideoType getVideoType() {
        return VideoType.VodMovie;
    }

    @Override
    protected void onVideoPrepared() {
        super.onVideoPrepared();
        notifyServiceVideoPrepared(false);

        // confirmOrderVod reads mTicket synchronously, so it must run before the ticket is
        // cleared. Clearing it makes a later onVideoPrepared skip confirmation unless a new order
        // supplies a ticket.
        if (mTicket != null) {
            confirmOrderVod();
        }

        mTicket = null;
    }

    private void confirmOrderVod() {
        // Cancels any confirmation still in flight for this content before sending a new one.
        RequestManager.cancelRequestsByIds(mConfirmOrderVodRequestId);

        final VODItemModel vodItem = getVodItem();
        Member owner = getOwner();
        Log.eIf(Log.CONTROLLER, owner == null, "There is no owner");
        // A missing owner is logged and sent as member id 0.
        mConfirmOrderVodRequestId = RequestManager.confirmOrderVod(mTicket.orderId, owner != null ? owner.id : 0L, new RequestResultReceiver() {
            @Override
            public void onRequestFinished(BaseRequest<?> request, String originalRequestId, Object result, long requestTime, int responseCode) {
                // Copies the confirmed end value onto the shared item; the two cache resets are
                // then posted through GdxHelper.runOnGdxThread.
                vodItem.endVal = ((VODTicket) result).endVal;
                GdxHelper.runOnGdxThread(new Runnable() {
                    @Override
                    public void run() {
                        OrderedVodCache.getInstance().reset();
                        VodCache.getInstance().reset();
                    }
                });
            }

            @Override
            public void onRequestError(BaseRequest<?> request, String originalRequestId, ExceptionWithErrorCode exception, long requestTime, int responseCode) {
                notifyError(exception);
            }
        }, this);
    }

    @Override
    public void completeVideo(boolean isWatchingLayer) {
        VODItemModel vodItem = getVodItem();
        final WatchingControllerImpl watchingController = getWatchingController();

        // isWatching is the current layer and isWatchingLayer is the caller's flag. The follow-up
        // screen opens when the caller was not on the watching layer or the current layer is
        // WATCHING.
        boolean isWatching = watchingController.getGLListener().getCurrentLayer() == GLListener.LayerType.WATCHING;
        boolean isTune = false;

        // Channel playback resumes in every case, before any screen opens.
        watchingController.playLastOrAnyAvailableChannel(isTune);

        if (!isWatchingLayer || isWatching) {
            // A recommended item is recorded as the last related item and the top-level screen
            // opens; any other item opens the category screen of its service.
            if (RecommendationsCache.getInstance().getTracker().isRecommended(vodItem)) {
                RecommendationTracker.HubHelper.setLastRelatedVod(vodItem);
                startTopLevelScreen();
            } else {
                final String serviceId = VodServices.getInstance().getVodService(vodItem).getKey();
                startClearTopIntent(GLListener.getScreenFactory().createContentCategoriesScreenIntent(serviceId, vodItem));
            }
        }
    }

    @Override
    public void saveBookmarks() {
        super.saveBookmarks();
        VODItemModel vodItem = getVodItem();

        long duration = getDuration();
        long position = getPosition();

        // Positions within RESET_BOOKMARK_OFFSET of the end count as finished and are saved as 0.
        if (position > duration - RESET_BOOKMARK_OFFSET) {
            // Reset last bookmark
            position = 0;
        }

        vodItem.lastBookmarkPosition = position;
        BookmarkCache.getInstance().saveBookmark(vodItem.id, Bookmark.ContentType.VOD, position);
    }

    @Override
    public long getStartSeek() {
        // Returns the value that saveBookmarks last stored on the item.
        return getVodItem().lastBookmarkPosition;
    }
}

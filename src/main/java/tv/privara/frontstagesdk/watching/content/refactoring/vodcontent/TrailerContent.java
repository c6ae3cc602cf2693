/*
 * Plays an item's trailer. Preparation asks the service for the trailer, and the player then uses
 * the item's trailer file. Analytics is told the video is a trailer, and no bookmark is saved
 * because saveBookmarks stays the base version.
 */
package tv.privara.frontstagesdk.watching.content.refactoring.vodcontent;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.VideoType;

public class TrailerContent extends AbstractVodContent {
    public TrailerContent(WatchingControllerImpl watchingController, VODItemModel vodItem) {
        // There is no pricing matrix, so access is decided only by owner.hasAccessTo.
        super(watchingController, vodItem, null);
    }

    @Override
    protected void prepare() {
        super.prepare();

        final VODItemModel vodItem = getVodItem();
        getVodService().prepareTrailer(vodItem, new AbstractVodService.VodTrailerCallback() {
            @Override
            public void onTrailerUrl(VODItemModel vodItem) {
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
        return getVodItem().srcTrailerFile;
    }

    @Override
    public VideoType getVideoType() {
        return VideoType.VodTrailer;
    }

    @Override
    protected void onVideoPrepared() {
        super.onVideoPrepared();
        notifyServiceVideoPrepared(true);
    }

    @Override
    public boolean isTrailer() {
        return true;
    }

    @Override
    public void completeVideo(boolean isWatchingLayer) {
        VODItemModel vodItem = getVodItem();

        final WatchingControllerImpl watchingController = getWatchingController();

        boolean isWatching = watchingController.getGLListener().getCurrentLayer() == GLListener.LayerType.WATCHING;
        boolean isTune = false;

        // A channel resumes first. The item's asset screen then opens when the caller was not on
        // the watching layer or the current layer is WATCHING.
        watchingController.playLastOrAnyAvailableChannel(isTune);

        if (!isWatchingLayer || isWatching) {
            startClearTopIntent(GLListener.getScreenFactory().createAssetScreenIntent(vodItem, false));
        }
    }
}

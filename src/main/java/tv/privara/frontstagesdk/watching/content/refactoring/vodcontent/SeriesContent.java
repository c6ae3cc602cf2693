/*
 * Plays one episode of a series item. There is no pricing matrix, so access depends only on
 * owner.hasAccessTo. Preparation asks the service to prepare the episode, and the video address,
 * bookmark and start position all come from the episode rather than the item. When playback ends
 * on the watching layer, the episode list is fetched and the next episode is played, either
 * through a transition screen or directly. Otherwise, or when there is no next episode, it returns
 * to a channel and a browse screen. Its own PlaybackState helper adds the episode id.
 */
package tv.privara.frontstagesdk.watching.content.refactoring.vodcontent;

import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.cache.BookmarkCache;
import tv.privara.frontstagesdk.cache.RecommendationTracker;
import tv.privara.frontstagesdk.cache.RecommendationsCache;
import tv.privara.frontstagesdk.cache.vod.VodCache;
import tv.privara.frontstagesdk.cache.vod.VodServices;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.model.Bookmark;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.ContentFactory;
import tv.privara.frontstagesdk.watching.content.refactoring.VideoType;
import tv.privara.frontstagesdk.watching.content.refactoring.bshelper.BsVideoContentHelper;
import tv.privara.frontstagesdk.watching.content.refactoring.bshelper.PlaybackState;
import tv.privara.frontstagesdk.watching.ui.transition.AbstractTransitionScreen;

public class SeriesContent extends AbstractVodContent {
    private Series mSeries;
    /**
     * Replaces the base helper through getBsVideoContentHelper.
     */
    private BsSeriesVideoHelper mBsSeriesVideoHelper = new BsSeriesVideoHelper();

    public SeriesContent(WatchingControllerImpl watchingController, VODItemModel vodItem, Series series) {
        super(watchingController, vodItem, null);
        mSeries = series;
    }

    @Override
    public Series getSeries() {
        return mSeries;
    }

    @Override
    protected void prepare() {
        super.prepare();

        getVodService().prepareEpisode(mSeries, new AbstractVodService.PrepareCallback<Series>() {
            @Override
            public void onPrepared(Series series) {
                contentPrepared();
            }

            @Override
            public void onError(Series series, ExceptionWithErrorCode exception) {
                notifyError(exception);
            }
        });
    }

    @Override
    public String getVideoUrl() {
        // Plays the episode's file, not the item's asset file.
        return getSeries().srcAssetFile;
    }

    @Override
    public VideoType getVideoType() {
        return VideoType.VodSeries;
    }

    @Override
    public void completeVideo(final boolean isWatchingLayer) {
        VODItemModel vodItem = getVodItem();
        // Read once, before the asynchronous episode fetch, so the callback's choice uses the
        // layer at completion time rather than at delivery time.
        boolean isWatching = getWatchingController().getGLListener().getCurrentLayer() == GLListener.LayerType.WATCHING;

        if (isWatchingLayer) {
            VodCache.getInstance().getEpisodes(vodItem, new VodCache.ResultReceiver<List<Series>>() {
                @Override
                public void onReceive(final List<Series> result) {
                    // next is null when findNextSeries finds no later episode in the list, which
                    // leads to playChannel.
                    final Series next = Series.findNextSeries(mSeries, result);

                    if (next != null) {
                        // On the watching layer, the user chooses on the transition screen: play
                        // the next episode, or cancel back to a channel.
                        if (isWatching) {
                            startClearTopIntent(GLListener.getScreenFactory().createTransitionScreenIntent(vodItem, mSeries, new AbstractTransitionScreen.TransitionCallback() {
                                @Override
                                public void onPlayNext() {
                                    playNextSeries(vodItem, next, true);
                                }

                                @Override
                                public void onCanceled() {
                                    playChannel();
                                }
                            }));
                        } else {
                            // Off the watching layer, the next episode starts without the
                            // transition screen and with isNext false.
                            playNextSeries(vodItem, next, false);
                        }
                    } else {
                        playChannel();
                    }
                }

                @Override
                public void onError(ExceptionWithErrorCode error) {
                    Log.e(Log.GL, error);
                    // A failed episode fetch is reported as a content error and no channel is
                    // started.
                    notifyError(error);
                }
            });
        } else {
            playChannel();
        }
    }

    private void playNextSeries(VODItemModel vodItem, Series next, boolean isNext) {
        // Builds a new content for the same item and the next episode through ContentFactory, then
        // hands it to the controller.
        getWatchingController().playContent(new ContentFactory(getWatchingController()).playSeries(vodItem, next), isNext, false);
    }

    private void playChannel() {
        VODItemModel vodItem = getVodItem();

        // Same ending as a finished movie: a channel resumes, then a recommended item returns to
        // the top-level screen and any other item opens its service's category screen.
        getWatchingController().playLastOrAnyAvailableChannel(false);
        if (RecommendationsCache.getInstance().getTracker().isRecommended(vodItem)) {
            RecommendationTracker.HubHelper.setLastRelatedVod(vodItem);
            startTopLevelScreen();
        } else {
            String serviceId = VodServices.getInstance().getVodService(vodItem).getKey();
            startClearTopIntent(GLListener.getScreenFactory().createContentCategoriesScreenIntent(serviceId, vodItem));
        }
    }

    @Override
    protected void onVideoPrepared() {
        super.onVideoPrepared();
        notifyServiceVideoPrepared(false);
    }

    @Override
    public void saveBookmarks() {
        super.saveBookmarks();

        long duration = getDuration();
        long position = getPosition();

        // Same end window as movies: within RESET_BOOKMARK_OFFSET of the end, the saved position
        // becomes 0.
        if (position > duration - RESET_BOOKMARK_OFFSET) {
            // Reset last bookmark
            position = 0;
        }

        mSeries.lastBookmarkPosition = position;
        // The bookmark is keyed by episode id with the SERIES type, so each episode resumes on its
        // own.
        BookmarkCache.getInstance().saveBookmark(mSeries.id, Bookmark.ContentType.SERIES, position);
    }

    @Override
    public long getStartSeek() {
        return mSeries.lastBookmarkPosition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Besides the item id check in the base class, the episodes must be equal.
        if (!super.equals(o)) return false;

        SeriesContent that = (SeriesContent) o;

        return mSeries.equals(that.mSeries);

    }

    /**
     * Extends the base helper's start data with the episode id.
     */
    protected class BsSeriesVideoHelper extends AbstractVodContent.BsVodVideoHelper {
        @Override
        public void onStart(PlaybackState playbackState) {
            super.onStart(playbackState);

            Series series = getSeries();
            if (series != null) {
                // The file id is the episode id and is set only when an episode is present.
                playbackState.setFileId(series.id);
            }
        }
    }

    @Override
    public BsVideoContentHelper getBsVideoContentHelper() {
        return mBsSeriesVideoHelper;
    }
}

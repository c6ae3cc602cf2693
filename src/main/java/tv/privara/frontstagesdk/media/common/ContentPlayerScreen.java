/*
 * Player screen for the VOD item that is currently playing, with tabs for the player, description,
 * seasons, audio and subtitle tracks, scaling, continue-on-TV and sharing. onCreate takes the item
 * and series from the ScreenConfigurator, and updatePlayerData rebuilds the tabs and labels. While
 * the view is shown, the screen listens for video-prepared and video-completed messages. A
 * prepared episode from another series object rebuilds the screen, and completion schedules
 * mVideoCompletedTask after a delay.
 */
package tv.privara.frontstagesdk.media.common;

import android.os.Message;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.media.svod.EpisodesScreen;
import tv.privara.frontstagesdk.media.tabs.SeasonsMethod;
import tv.privara.frontstagesdk.media.tabs.VodContinueOnTvMethod;
import tv.privara.frontstagesdk.media.tabs.VodDescriptionMethod;
import tv.privara.frontstagesdk.media.tabs.VodPlayerMethod;
import tv.privara.frontstagesdk.media.tabs.VodShareMethodConfigurator;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.TrackType;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.tabs.LanguageTrackSelectTab;
import tv.privara.frontstagesdk.tabs.ShareTab;
import tv.privara.frontstagesdk.tabs.TextTab;
import tv.privara.frontstagesdk.tabs.VideoScalingTab;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;

public class ContentPlayerScreen extends AbstractAssetScreen {

    private static final int VOD_COMPLETED_TASK_DELAY = 1000;

    private Series mSeries;

    /**
     * The watching layer comes to front when either this screen's series or the current content's
     * series is null, so a series known to only one side still counts as non-series.
     */
    private Runnable mVideoCompletedTask = new Runnable() {

        @Override
        public void run() {
            CurrentContent currentContent = getCurrentContent();

            // bring the watching layer to front only if content is not a series
            if (mSeries == null || currentContent.getSeries() == null) {
                getGlListener().bringToFront(GLListener.LayerType.WATCHING, true);
            }
        }
    };

    public ContentPlayerScreen(GLListener listener) {
        super(listener);
    }

    @Override
    protected ContentPlayerScreen.ScreenConfigurator getScreenConfiguration() {
        return (ContentPlayerScreen.ScreenConfigurator) super.getScreenConfiguration();
    }

    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);
        mVODItem = getScreenConfiguration().model;
        updatePlayerData(getScreenConfiguration().series);
    }

    private void updatePlayerData(Series series) {
        // mSeries is set first because the tab code and the episode label below read it.
        mSeries = series;

        setupData();
        setAdapter();

        // Old labels are cleared so that a series change does not stack a second name and episode
        // line.
        mVodLabels.clear();

        mVodLabels.addVodName(mVODItem);
        mVodLabels.addEpisodeLabel(mSeries);
    }

    @Override
    public void onShowView() {
        super.onShowView();
        // These messages are received only while the view is shown. onHideView must unsubscribe
        // from the same pair.
        subscribe(GLListener.MESSAGE_VIDEO_COMPLETED, GLListener.MESSAGE_VIDEO_PREPARED);
    }

    @Override
    public void onHideView() {
        super.onHideView();
        unsubscribe(GLListener.MESSAGE_VIDEO_COMPLETED, GLListener.MESSAGE_VIDEO_PREPARED);

        // A pending completion task is dropped so it cannot run after the view is hidden.
        GdxHelper.removeRunnable(mVideoCompletedTask);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case GLListener.MESSAGE_VIDEO_PREPARED:
                CurrentContent currentContent = getCurrentContent();
                Series series = currentContent.getSeries();

                // series is compared to mSeries by reference, so any different Series object, even
                // one with the same id, rebuilds the tabs and labels.
                if (currentContent.isVod()
                        && series != null
                        && series != mSeries) {
                    updatePlayerData(series);
                }

                break;

            case GLListener.MESSAGE_VIDEO_COMPLETED:
                // Removing before posting keeps only one pending task when completions arrive
                // close together, and the delay restarts from the latest completion.
                GdxHelper.removeRunnable(mVideoCompletedTask);

                GdxHelper.runOnGdxThread(mVideoCompletedTask, VOD_COMPLETED_TASK_DELAY);
                break;
        }
    }

    @Override
    protected void setupData(VODItemModel vodItem) {

        final List<TabInfo> ids = new ArrayList<AbstractAssetScreen.TabInfo>();

        setCanPlay(mAssetScreenStrategy.canPlay(vodItem));

        final CurrentContent currentContent = getCurrentContent();
        final VODShortItemModel currentVod = currentContent.getVodItem();
        final Series currentVodSeries = currentContent.getSeries();

        // The screen's item counts as playing when its id matches the current VOD. A series counts
        // when both sides have a series and their ids are equal.
        boolean isPlayingVodItem = mVODItem.id == currentVod.id;
        boolean isTrailerPlaying = currentContent.isTrailer() && isPlayingVodItem;
        boolean isPlayingSeries = currentVodSeries != null
                                && mSeries != null
                                && mSeries.id == currentVodSeries.id;

        // When nothing this screen shows is playing, it logs and closes, but the tab list below is
        // still built.
        if (!isTrailerPlaying && !isPlayingVodItem && !isPlayingSeries) {
            Log.e(Log.APP, "VodPlayerScreen opened but video is not playing");
            close();
        }

        // The numbers given to each TabInfo factory must match the case labels in getMethod, which
        // builds tab content from info.id. Player and description tabs are always added; every
        // other tab is skipped while a trailer plays.
        ids.add(TabInfo.makePlayerTab(8));
        ids.add(TabInfo.makeDescriptionTab(2));

        // Seasons appear only when this screen's series is the one playing, which needs a non-null
        // series from the configurator or from a prepared message.
        if (!isTrailerPlaying && isPlayingSeries) {
            ids.add(TabInfo.makeSeasonsTab(3));
        }

        if (!isTrailerPlaying && TheApplication.isStb()) {
            ids.add(TabInfo.makeVideoScalingTab(7));
        }

        boolean hasAudioTrack = mVODItem.hasTracks(TrackType.Audio, getCurrentContent());
        Log.wIf(Log.GL, !hasAudioTrack, "There is no matching audio tracks");

        if (!isTrailerPlaying && hasAudioTrack) {
            ids.add(TabInfo.makeAudioSelectTab(4));
        }

        boolean hasSubtitlesTrack = mVODItem.hasTracks(TrackType.Subtitles, getCurrentContent());
        Log.wIf(Log.GL, !hasSubtitlesTrack, "There is no matching subtitle tracks");

        if (!isTrailerPlaying && hasSubtitlesTrack) {
            ids.add(TabInfo.makeSubtitlesSelectTab(5));
        }

        if (!isTrailerPlaying && !TheApplication.isStb()) {
            if (TheApplication.getPolicies().isFollowMeAllowed()) {
                ids.add(TabInfo.makeContinueOnTvTab(9));
            }
        }

        if (!isTrailerPlaying && TheApplication.getPolicies().isSharingEnabled()) {
            ids.add(TabInfo.makeShareTab(10));
        }

        setupTabs(ids);
    }

    @Override
    protected Actor getMethod(TabInfo info, VODItemModel vodItem) {
        // Tab content uses mVODItem rather than the vodItem argument, and an id with no case gets
        // a plain TextTab showing the tab's name.
        switch (info.id) {
            case 2:
                return new VodDescriptionMethod(mVODItem);
            case 8:
                return new VodPlayerMethod(getGlListener(), getWidth());
            case 3:
                return new SeasonsMethod(mListener, mVODItem, mSeries, new EpisodesScreen.EpisodeSelectedListener() {
                    @Override
                    public void onBackPressed() {
                        // do nothing
                    }

                    @Override
                    public boolean onEpisodeSelected(Series series) {
                        // Picking an episode hands this item and the chosen series to the watching
                        // controller to play.
                        mListener.getWatchingController().playSeries(mVODItem, series, true);
                        return false;
                    }
                });
            case 4:
                return LanguageTrackSelectTab.makeAudioTrackSelectTab(getCurrentContent(), mVODItem);
            case 5:
                return LanguageTrackSelectTab.makeSubtitleTrackSelectTab(getCurrentContent(), mVODItem);
            case 7:
                return new VideoScalingTab(getGlListener());
            case 10:
                return new ShareTab(mListener, new VodShareMethodConfigurator(mVODItem));
            case 9:
                return new VodContinueOnTvMethod(getGlListener(), mVODItem, mSeries);
            default:
                return new TextTab(null, info.name);
        }
    }

    @Override
    protected boolean requestItem() {
        return false;
    }

    /**
     * Holds the full item and its optional series. model must be non-null because model.id and
     * model.movie go to the parent configurator; a null series leaves out the seasons tab and the
     * episode label.
     */
    public static class ScreenConfigurator extends AbstractAssetScreen.ScreenConfigurator {

        public final VODItemModel model;
        public final Series series;

        public ScreenConfigurator(VODItemModel model, Series series) {
            super(model.id, model.movie);
            this.model = model;
            this.series = series;
        }
    }

}

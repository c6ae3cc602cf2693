/*
 * Shows the episodes of one VOD item as tabs, with one tab per season, each listing that season's
 * episodes. A caller builds a GLIntent with createIntent, and the nested ScreenConfigurator
 * carries the VOD item, the starting season, the current episode and a listener to the screen.
 * onCreate draws the labels, marks the screen as loading and asks VodCache for episodes grouped by
 * season. When the answer arrives, setAdapter builds the tabs and ends loading. Picking an episode
 * or pressing back is reported to the listener.
 */
package tv.privara.frontstagesdk.media.svod;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.vod.VodCache;
import tv.privara.frontstagesdk.media.common.ContentLabelsGroup;
import tv.privara.frontstagesdk.model.Season;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.tabs.AbstractSelectTab;
import tv.privara.frontstagesdk.tabs.AbstractTabScreen;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.SingleChoiceList;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class EpisodesScreen extends AbstractTabScreen {

    /**
     * Callback for the screen's owner. onEpisodeSelected returns true when the screen should close
     * after the choice.
     */
    public interface EpisodeSelectedListener {
        boolean onEpisodeSelected(Series episode);
        void onBackPressed();
    }

    /**
     * The episode is pre-selected in each season's list. When season is null, the episode's season
     * number picks the first tab instead.
     */
    public static GLIntent createIntent(VODItemModel vodItem, Season season, Series episode, EpisodeSelectedListener listener) {
        return new GLIntent(EpisodesScreen.class, new ScreenConfigurator().setVodItem(vodItem).setEpisode(episode).setSeason(season).setEpisodeSelectedListener(listener));
    }

    /**
     * Holds the screen's inputs. getScreenConfiguration casts to this type, so the intent must
     * carry one of these.
     */
    public static class ScreenConfigurator implements AbstractScreen.ScreenConfigurator {
        VODItemModel mVodItem;
        Season mSeason;
        Series mEpisode;
        EpisodeSelectedListener mEpisodeSelectedListener;

        public ScreenConfigurator setVodItem(VODItemModel vodItem) {
            mVodItem = vodItem;
            return this;
        }

        public ScreenConfigurator setSeason(Season season) {
            mSeason = season;
            return this;
        }

        public ScreenConfigurator setEpisode(Series episode) {
            mEpisode = episode;
            return this;
        }

        public ScreenConfigurator setEpisodeSelectedListener(EpisodeSelectedListener episodeListener) {
            mEpisodeSelectedListener = episodeListener;
            return this;
        }

        public Season getSeason() {
            return mSeason;
        }

        public Series getEpisode() {
            return mEpisode;
        }

        public VODItemModel getVodItem() {
            return mVodItem;
        }

        public EpisodeSelectedListener getEpisodeSelectedListener() {
            return mEpisodeSelectedListener;
        }
    }

    public EpisodesScreen(GLListener glListener) {
        super(glListener);
    }

    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);

        // Set layout type
        setLayoutWithGravity(true);
        addExtraTopSpace();

        // Add VOD & episode labels at the top of the screen
        ContentLabelsGroup labels = ContentLabelsGroup.inside(this);
        labels.addVodName(getScreenConfiguration().getVodItem());
        labels.addEpisodeLabel(getScreenConfiguration().getEpisode());

        // The loading state set here ends in setAdapter through onLoadingCompleted, or in onError
        // through onLoadingError.
        onLoadingStarted();

        // Load episodes
        VodCache.getInstance().getEpisodesBySeasons(getScreenConfiguration().getVodItem(), new VodCache.ResultReceiver<Map<Season, List<Series>>>() {
            @Override
            public void onReceive(Map<Season, List<Series>> episodesBySeason) {
                setAdapter(episodesBySeason);
            }

            @Override
            public void onError(ExceptionWithErrorCode errorCode) {
                // On failure no tabs are built. The loading state ends and the error is shown as a
                // screen popup.
                onLoadingError();
                PopupMessagesController.show(errorCode, PopupMessage.PopupType.SCREEN);
            }
        });
    }

    @Override
    protected ScreenConfigurator getScreenConfiguration() {
        return (ScreenConfigurator)super.getScreenConfiguration();
    }

    /**
     * Tab order follows the key iteration order of the map that VodCache supplies.
     */
    public void setAdapter(final Map<Season, List<Series>> episodesBySeason) {
        final List<Season> seasons = new ArrayList<Season>(episodesBySeason.keySet());

        // Stays 0, the first tab, when no season can be matched by number.
        int itemIndex = 0;
        if (getScreenConfiguration().getSeason() != null)
            // Find by season object
            itemIndex = seasons.indexOf(getScreenConfiguration().getSeason());
        else {
            // Find by season number from episode
            Season season = Season.findByNumber(seasons, getScreenConfiguration().getEpisode().seasonNumber);
            if (season != null)
                itemIndex = seasons.indexOf(season);
        }

        setAdapter(new TabAdapter(){
            @Override
            public int getItemCount() {
                return seasons.size();
            }

            @Override
            public Season getItem(int itemIndex) {
                return seasons.get(itemIndex);
            }

            @Override
            public String getPageTitle(int itemIndex) {
                // For example, season 2 gives the svod_season string formatted with 2, then
                // upper-cased.
                return TextHelper.upperCaseString(TextHelper.getFmtString(R.string.svod_season, getItem(itemIndex).getNumber()));
            }

            @Override
            public Actor getActor(final int itemIndex, Actor convertActor) {
                // A passed-in actor is returned unchanged. Each season's episode list is therefore
                // filled only when its actor is first built.
                if (convertActor == null) {
                    AbstractSelectTab<Series> selectTab = new AbstractSelectTab<Series>() {

                        {
                            setShowCheck(false);
                            // Runs once, as the tab is created, and marks the configured episode
                            // as the selected item in this season's list.
                            setItems(episodesBySeason.get(getItem(itemIndex)), getScreenConfiguration().getEpisode(), true);
                        }

                        @Override
                        public String getTitle(Series episode, int itemIndex) {
                            // For example, episode 3 named "Pilot" becomes "03  PILOT". The number
                            // is zero-padded to two digits and followed by two spaces.
                            return TextHelper.upperCaseString(String.format("%02d  %s", episode.number, episode.name));
                        }

                        @Override
                        protected boolean onChoiceSelectedInternal(SingleChoiceList<Series> list, int which, Series episode) {
                            // The listener is dereferenced without a check, so the intent must
                            // supply one.
                            EpisodeSelectedListener episodeListener = getScreenConfiguration().getEpisodeSelectedListener();
                            if (episodeListener.onEpisodeSelected(episode))
                                close();
                            return false;
                        }
                    };

                    convertActor = selectTab;
                }

                return convertActor;
            }
        }, itemIndex);

        // Called only after setAdapter has installed the tabs and the initial tab.
        onLoadingCompleted();
    }

    @Override
    public boolean onBackPressed() {
        // The listener hears of the back press before the base screen handles it.
        getScreenConfiguration().getEpisodeSelectedListener().onBackPressed();
        return super.onBackPressed();
    }

}

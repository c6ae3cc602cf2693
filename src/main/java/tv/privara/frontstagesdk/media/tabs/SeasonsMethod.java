/*
 * A selectable tab that lists the seasons of a VOD item. Choosing a season opens EpisodesScreen
 * for that season. The constructor asks VodCache for the seasons and blocks the UI. The onReceive
 * and onError callbacks, which this class implements itself, unblock it. Its fields pass the VOD
 * item, the current episode and the episode listener on to each EpisodesScreen it starts.
 */
package tv.privara.frontstagesdk.media.tabs;

import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.vod.VodCache;
import tv.privara.frontstagesdk.media.svod.EpisodesScreen;
import tv.privara.frontstagesdk.model.Season;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.tabs.AbstractSelectTab;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.SingleChoiceList;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class SeasonsMethod extends AbstractSelectTab<Season> implements VodCache.ResultReceiver<List<Season>> {

    private final GLListener mGlListener;
    private final VODItemModel mVodItem;
    private final Series mEpisode;
    private final EpisodesScreen.EpisodeSelectedListener mEpisodeSelectedListener;

    public SeasonsMethod(GLListener glListener, VODItemModel vodItem, Series episode, EpisodesScreen.EpisodeSelectedListener episodeSelectedListener) {
        setShowCheck(false);
        // A season that is already selected can be chosen again, so the pre-selected season still
        // opens its episodes.
        setCanSelectAlreadySelected(true);
        mGlListener = glListener;
        mVodItem = vodItem;
        mEpisode = episode;
        mEpisodeSelectedListener = episodeSelectedListener;

        // This object is the result receiver for the request.
        VodCache.getInstance().getSeasons(vodItem, this);
        blockUI();
    }

    @Override
    protected boolean onChoiceSelectedInternal(SingleChoiceList<Season> list, int which, Season season) {
        // Every choice starts a new EpisodesScreen with the chosen season, along with the current
        // episode and listener.
        mGlListener.startScreen(EpisodesScreen.createIntent(mVodItem, season, mEpisode, mEpisodeSelectedListener));
        return false;
    }

    @Override
    public String getTitle(Season season, int itemIndex) {
        return TextHelper.upperCaseString(TextHelper.getFmtString(R.string.svod_season, season.getNumber()));
    }

    @Override
    public void onReceive(List<Season> seasons) {
        // With no episode, nothing is pre-selected. Otherwise the season whose number matches the
        // episode's season number is pre-selected, if there is one.
        setItems(seasons, mEpisode != null ? Season.findByNumber(seasons, mEpisode.seasonNumber) : null, true);

        unblockUI();
    }

    @Override
    public void onError(ExceptionWithErrorCode errorCode) {
        // The UI is unblocked on errors too, so a failed load does not leave the screen frozen.
        unblockUI();
        PopupMessagesController.show(errorCode, PopupMessage.PopupType.SCREEN);
    }

}

/*
 * Supplies the favorite channels to a channels list for switching between them, and expands a row
 * into a view of the program now airing on that channel. The constructor requests now-playing EPG
 * data once. Until that data arrives no row is expandable; when it arrives, the most recently
 * expanded view is filled in. Clicking a row or its expanded view plays the channel if it is
 * subscribed, sending a channel-select analytics event first. Otherwise it opens the subscription
 * screen for that channel.
 */
package tv.privara.frontstagesdk.channel.management;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.cache.epg.EpgCache;
import tv.privara.frontstagesdk.cache.epg.NowEpg;
import tv.privara.frontstagesdk.channel.EpgInfoView;
import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;

public class ZappingAdapter extends ChannelsListAdapter {

    private EpgCache mEpgCache;
    private NowEpg mNowEpg;
    /**
     * Remembers the last expanded info view so that EPG data arriving after the expansion can
     * still be applied to it.
     */
    private EpgInfoView mLastVisibleInfo;

    public ZappingAdapter(GLListener glListener) {
        this(glListener, -1);
    }

    public ZappingAdapter(GLListener glListener, long focusedChannelId) {
        super(glListener, focusedChannelId);

        mEpgCache = EpgCache.getInstance();

        requestEpg();
    }

    @Override
    protected List<ChannelModel> getChannels() {
        return ChannelsCache.getInstance().getFavoriteChannels();
    }

    @Override
    public boolean isCustomImageVisible(ChannelModel channel) {
        return channel.isFavorite();
    }

    @Override
    public void onChannelClick(ChannelModel channel) {
        if (channel.isSubscribed())
            playChannel(channel);
        else
            mGlListener.startScreen(GLListener.getScreenFactory().createChannelSubscriptionScreenIntent(channel));
    }

    private void requestEpg() {
        mEpgCache.getNowPrograms(new EpgCache.EpgCallback2<NowEpg>() {
            @Override
            public void onReceive(NowEpg epg) {
                mNowEpg = epg;

                // The response may arrive after a row was already expanded, so the last visible
                // view is updated here. setNowProgram skips a null view when nothing has been
                // expanded yet.
                setNowProgram(mLastVisibleInfo);
            }

            @Override
            public void onError(ExceptionWithErrorCode errorWithCode) {
                // On error mNowEpg stays null, so isExpandable keeps returning false for every
                // row.
                Log.e(Log.CONTROLLER, "Can't load epg, ", errorWithCode);
            }
        });
    }

    @Override
    public int getCustomImageResourceId(ChannelModel channel) {
        return R.drawable.favorite_icon;
    }

    @Override
    public ChannelsList.ExpansionConfigurator getExpansionConfigurator() {
        return new ChannelsList.ExpansionConfigurator() {
            @Override
            public Actor getExpandedActor(int vIndex, Actor prevView) {
                // A previously created view is reused as it is, keeping the channel and click
                // listener it was built with. Only its current program is refreshed.
                EpgInfoView view = (EpgInfoView)prevView;

                if (view == null) {
                    final ChannelModel channel = getChannel(vIndex);
                    view = new EpgInfoView(null);
                    view.setDesiredSize(-1, -2);
                    view.setInterceptable(true);
                    view.setChannel(channel);
                    // The listener captures the channel, so clicking the expanded view goes
                    // through the same subscribed-or-subscribe path as clicking the row.
                    view.setActorClickListener(new Actor.ActorClickListener() {
                        @Override
                        public void onActorClicked(Actor clickedActor) {
                            onChannelClick(channel);
                        }
                    });
                }

                setNowProgram(view);

                mLastVisibleInfo = view;

                return view;
            }

            @Override
            public boolean isExpandable(int index) {
                // A row can expand only once EPG data has arrived and holds a current program for
                // that row's channel id.
                return mNowEpg != null && mNowEpg.getProgram(getChannel(index).id) != null;
            }

            @Override
            public boolean hasExpandedItems() {
                return true;
            }
        };
    }

    /**
     * Does nothing until both a view and EPG data exist, which covers expansions made before the
     * response and responses that arrive before any expansion.
     */
    private void setNowProgram(EpgInfoView view) {
        if (view != null && mNowEpg != null)
            view.setNowProgram(mNowEpg.getProgram(view.getChannel().id));
    }

    private void playChannel(ChannelModel channel) {
        AnalyticsManager.channelSelectEventFromCategories(channel.getName());
        mGlListener.getWatchingController().playChannel(channel, true);
    }
}

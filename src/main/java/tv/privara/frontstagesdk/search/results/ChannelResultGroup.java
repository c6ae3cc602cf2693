/*
 * Shows channel search hits as a row of channel posters inside an expanded search-result group. It
 * uses the channel poster size, a transparent list background and the default component margin
 * between posters. Clicking a subscribed channel starts playback, and clicking an unsubscribed one
 * opens its subscription screen. Unapplied clicks, or clicks where no item is found, fall through
 * to the base class.
 */
package tv.privara.frontstagesdk.search.results;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.search.tabs.AbstractSearchResultExpandedGroup;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.factrories.PosterAdapterFactory;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.adapter.AbstractPosterAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;

public class ChannelResultGroup extends AbstractSearchResultExpandedGroup<ChannelModel> {

    /**
     * All four components are zero, so the list background is fully transparent.
     */
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    public ChannelResultGroup(GLListener listener) {
        super(listener);
    }

    @Override
    public void setItems(List<ChannelModel> items) {
        // Uses the channel-specific poster width and height from PosterAdapterFactory.
        setItems(items, PosterAdapterFactory.CHANNEL_POSTER_WIDTH, PosterAdapterFactory.CHANNEL_POSTER_HEIGHT);
    }

    @Override
    protected void init(int paddingLeft, int paddingRight) {
        super.init(paddingLeft, paddingRight);
        // The styling is applied after super.init, so it overrides any base styling of the same
        // list.
        mPosterList.setBackgroundColor(TRANSPARENT);
        mPosterList.setDividerSize(MiscHelper.getPixelDimen(R.dimen.default_components_margin));

        mPosterListDecorator.setVisibility(3);
    }

    @Override
    protected AbstractPosterAdapter<ChannelModel> getItemsAdapter(List<ChannelModel> items) {
        AbstractPosterAdapter<ChannelModel> adapter = PosterAdapterFactory.getChannelsPosterAdapter(items);
        // The factory's channel adapter is switched to INSIDE scaling before it is returned.
        adapter.setScaleType(AbstractPosterAdapter.ScaleType.INSIDE);
        return adapter;
    }

    @Override
    protected Actor getAdditionalActor() {
        // Channels get no extra actor, unlike program results, which add a detail line.
        return null;
    }

    @Override
    protected String getItemName(ChannelModel item) {
        return TextHelper.upperCaseString(item.getName());
    }

    @Override
    public void onActiveItemChanged(AbsList list, ListAdapter<?> adapter, int visibleIndex,
            Actor visibleActor, int positionIndex, Actor positionActor) {
        super.onActiveItemChanged(list, adapter, visibleIndex, visibleActor, positionIndex, positionActor);
    }

    @Override
    public boolean onItemClickListener(AbsList list, ListAdapter<?> adapter, boolean applied,
            int positionIndex, Actor positionActor) {
        // A click is consumed here only when it is applied and an item is found at that position.
        if (applied) {
            final ChannelModel model = getItem(positionIndex);

            // If getItem yields null, the click goes to super instead.
            if (model != null) {
                if (!model.isSubscribed()) {
                    // Cannot watch 'not subscribed' channels. Send user to subscription page.
                    mGLListener.startScreen(GLListener.getScreenFactory().createChannelSubscriptionScreenIntent(model));
                } else {
                    // Play channel
                    mGLListener.getWatchingController().playChannel(model, true);
                }
                return true;
            }
        }
        return super.onItemClickListener(list, adapter, applied, positionIndex, positionActor);
    }
}

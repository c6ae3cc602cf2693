/*
 * Builds a vertical expandable list of ChannelLogo actors driven by an Adapter. Logos are created
 * per position, bound to channel models with an optional overlay image, and recycled through
 * ChannelLogo.recycle. Clicks on the loupe logo or on an expandable item go to
 * Adapter.onChannelClick. On a change notification, the list collapses any expanded items before
 * refreshing data and optionally moving the active index. When the adapter reports no channels,
 * the list is returned with no adapter or listeners attached.
 */
package tv.privara.frontstagesdk.channel.management;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.SizeHelper;
import tv.privara.frontstagesdk.widget.ChannelLogo;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;
import tv.privara.frontstagesdk.widget.list.adapter.ExpandableLoupeListAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.ExpandableLoupeListCircularAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.LoupeListAdapter;

public class ChannelsList {

    private static final int DIVIDER_SIZE = SizeHelper.getDPScaledDimen(R.dimen.channel_logo_view_default_margin);
    private static final int LOUPE_PADDING = SizeHelper.getDPScaledDimen(R.dimen.default_components_margin);

    /**
     * Returns only the list widget. The wrapper stays reachable through the anonymous listeners it
     * registers, which capture it.
     */
    public static VerticalExpandableList create(Adapter adapter) {
        return new ChannelsList(adapter).mChannelsList;
    }

    private VerticalExpandableList mChannelsList;
    /**
     * Stays null when the channel count is zero. In that case no listener that reads it is
     * registered.
     */
    ExpandableLoupeListCircularAdapter mListAdapter;

    public ChannelsList(final Adapter adapter) {
        mChannelsList = new VerticalExpandableList(null);
        mChannelsList.setDesiredSize(-1, -1);
        mChannelsList.setActiveItemTouchable(true);
        mChannelsList.setDividerSize(DIVIDER_SIZE);
        mChannelsList.setLoupePadding(LOUPE_PADDING);
        mChannelsList.setShouldRecycle(true);

        // The count is checked once here. When it is zero, nothing is attached, so channels that
        // appear later in the source are not shown by this list.
        if (adapter.getChannelsCount() > 0) {
            mListAdapter = new ExpandableLoupeListCircularAdapter(new LoupeListAdapter() {
                @Override
                public int getItemCount() {
                    // Count and items are read live from the outer adapter, so notifyDataChanged
                    // shows its current channels.
                    return adapter.getChannelsCount();
                }

                @Override
                public ChannelModel getItem(int index) {
                    return adapter.getChannel(index);
                }

                @Override
                public Actor onActorCreate(int index, boolean isLoupe) {
                    // Loupe and ordinary positions use different logo factories, and onActorBind
                    // fills either kind the same way.
                    return isLoupe ? ChannelLogo.createLoupe() : ChannelLogo.createDefault();
                }

                @Override
                public void onActorBind(int index, Actor actor, boolean isLoupe) {
                    final ChannelModel channel = getItem(index);
                    ChannelLogo logoContainer = (ChannelLogo) actor;
                    logoContainer.setChannel(channel);
                    logoContainer.setCustomImageResource(adapter.getCustomImageResourceId(channel));
                    logoContainer.setCustomImageVisible(adapter.isCustomImageVisible(channel));
                    // Only the loupe logo gets its own click listener. The channel is captured at
                    // bind time, so the click reports the model bound then.
                    if (isLoupe) {
                        logoContainer.setActorClickListener(new Actor.ActorClickListener() {
                            @Override
                            public void onActorClicked(Actor channelLogo) {
                                adapter.onChannelClick(channel);
                            }
                        });
                    }
                }

                @Override
                public Actor getExpandedActor(int index, Actor discardedActor) {
                    return adapter.getExpansionConfigurator().getExpandedActor(index, discardedActor);
                }

                @Override
                public boolean isExpandable(int index) {
                    return adapter.getExpansionConfigurator().isExpandable(index);
                }
            });

            mChannelsList.setExpandableItemClickListener(new VerticalExpandableList.ExpandableItemClickListener() {
                @Override
                public boolean onExpandableItemClickListener(AbsList listView, ExpandableLoupeListAdapter listAdapter, boolean expandableItemClicked, int position, Actor channelLogo, Actor expandedView) {
                    // Only clicks on expandable items are handled and reported as consumed. Any
                    // other click returns false.
                    if (expandableItemClicked) {
                        // The channel is looked up by list position through the circular adapter.
                        adapter.onChannelClick((ChannelModel) mListAdapter.getItem(position));
                        return true;
                    }
                    return false;
                }
            });

            adapter.setChannelsChangeListener(new Adapter.ChannelsChangeListener() {

                @Override
                public void onChannelsChange(final int newStartIndex) {
                    // With expanded items, collapseList runs first and the refresh is scheduled on
                    // the Gdx thread with 100 passed as the delay. Without expanded items, the
                    // refresh runs at once.
                    if (adapter.getExpansionConfigurator().hasExpandedItems()) {
                        mChannelsList.collapseList();
                        GdxHelper.runOnGdxThread(new Runnable() {
                            @Override
                            public void run() {
                                updateOnChannelsChange(newStartIndex);
                            }
                        }, 100);
                    } else {
                        updateOnChannelsChange(newStartIndex);
                    }
                }
            });

            mChannelsList.setActorRecyclerListener(new VerticalExpandableList.ExpandableActorRecyclerListener() {
                @Override
                public void onActorRecycled(AbsList listView, Actor actor, Actor expandedActor, Actor discardedExpandedActor) {
                    // Either actor may be null. Both are cast to ChannelLogo, so getExpandedActor
                    // must return ChannelLogo instances whenever it returns something.
                    if (actor != null) {
                        ((ChannelLogo) actor).recycle();
                    }
                    if (expandedActor != null) {
                        ((ChannelLogo) expandedActor).recycle();
                    }
                }
            });

            mChannelsList.setAdapter(mListAdapter);
            // The start index is applied after the adapter is attached.
            setActiveIndex(adapter.getStartIndex());
        }
    }

    private void updateOnChannelsChange(int newStartIndex) {
        // A negative index, as sent by notifyChannelsChange(), keeps the current active item and
        // only rebinds data. For example, -1 skips setActiveIndex, while 3 moves the active item
        // to 3 before the refresh.
        if (newStartIndex >= 0) {
            setActiveIndex(newStartIndex);
        }
        mListAdapter.notifyDataChanged();
    }

    private void setActiveIndex(int index) {
        mChannelsList.setActiveIndex(index);
    }

    /**
     * Data source that ChannelsList consumes: start index, channel count and lookup, per-channel
     * overlay image, click handling, expansion behaviour, and registration of the change listener
     * that ChannelsList installs.
     */
    public interface Adapter {

        int getStartIndex();

        int getChannelsCount();

        ChannelModel getChannel(int index);

        int getCustomImageResourceId(ChannelModel channel);

        boolean isCustomImageVisible(ChannelModel channel);

        void onChannelClick(ChannelModel channel);

        ExpansionConfigurator getExpansionConfigurator();

        void setChannelsChangeListener(ChannelsChangeListener listener);

        public interface ChannelsChangeListener {
            /**
             * A newStartIndex below zero keeps the current active item.
             */
            void onChannelsChange(int newStartIndex);
        }
    }

    /**
     * Controls the optional expanded views. hasExpandedItems decides whether a change must
     * collapse the list first.
     */
    public interface ExpansionConfigurator {

        Actor getExpandedActor(int index, Actor discardedActor);

        boolean isExpandable(int index);

        boolean hasExpandedItems();

        /**
         * Has no expandable items, so with it every change refreshes immediately.
         * ChannelsListAdapter returns it by default.
         */
        public static final ExpansionConfigurator STUB = new ExpansionConfigurator() {
            @Override
            public Actor getExpandedActor(int index, Actor discardedActor) {
                return null;
            }

            @Override
            public boolean isExpandable(int index) {
                return false;
            }

            @Override
            public boolean hasExpandedItems() {
                return false;
            }
        };
    }
}

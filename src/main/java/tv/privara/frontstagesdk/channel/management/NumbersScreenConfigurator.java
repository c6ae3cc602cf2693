/*
 * Configures the channels list screen for reordering channels: rows show no custom image and plain
 * clicks do nothing, while every row can expand into one shared picker group. Picking a channel
 * with a different number in that group swaps the two channels in the channels cache. The list is
 * then reloaded and the picker refreshed. Finally the list is notified with the new position of
 * the channel that was originally in the expanded row.
 */
package tv.privara.frontstagesdk.channel.management;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.model.ChannelModel;

public class NumbersScreenConfigurator extends ChannelsListAdapter implements ChannelsListScreen.Configurator {

    ChannelsList.ExpansionConfigurator mExpansionConfigurator = new ChannelsList.ExpansionConfigurator() {
        // Created lazily on the first expansion and reused for every row after that; only its
        // listener and active index change per expansion.
        private NumbersListExpandedGroup mExpandedGroup;

        @Override
        public Actor getExpandedActor(final int vIndex, Actor prevView) {
            if (mExpandedGroup == null) {
                mExpandedGroup = new NumbersListExpandedGroup(null);
                mExpandedGroup.setChannels(mChannels);
            }

            // The listener is replaced on each expansion so it captures the vIndex of the row
            // currently being expanded rather than an earlier one.
            mExpandedGroup.setChannelSelectedListener(new NumbersListExpandedGroup.ChannelSelectedListener() {
                @Override
                public void onChannelSelected(int i, ChannelModel newChannel) {
                    ChannelModel oldChannel = getChannel(vIndex);
                    // oldChannel is read by list position before the swap. For example, expanding
                    // row 3 and picking the channel numbered 7 swaps row 3's channel with that one
                    // by id.
                    if (oldChannel.number != newChannel.number) {   // means not reselection
                        ChannelsCache.getInstance().swapChannel(oldChannel.id, newChannel.id);

                        // retrieve modified channels list and set its order to the interactive list
                        mChannels = getChannels();
                        mExpandedGroup.setChannels(mChannels);
                        // After the swap the old channel is fetched from the cache again by id,
                        // and its index in the reloaded list is the position passed to the
                        // refresh.
                        notifyChannelsChange(mChannels.indexOf(ChannelsCache.getInstance().getChannel(oldChannel.id)));
                    }
                }
            });

            mExpandedGroup.setActiveIndex(vIndex);
            return mExpandedGroup;
        }

        @Override
        public boolean isExpandable(int i) {
            return true;
        }

        @Override
        public boolean hasExpandedItems() {
            return true;
        }
    };

    public NumbersScreenConfigurator(GLListener glListener) {
        super(glListener);
    }

    @Override
    public int getCustomImageResourceId(ChannelModel channel) {
        return 0;
    }

    @Override
    public boolean isCustomImageVisible(ChannelModel channel) {
        return false;
    }

    @Override
    public void onChannelClick(ChannelModel channel) {

    }

    @Override
    public ChannelsListScreen.FirstTimeHintConfigurator getFirstTimeHintConfigurator() {
        return ChannelsListScreen.FirstTimeHintConfigurator.STUB;
    }

    @Override
    public ChannelsListScreen.PinConfigurator getPinConfigurator() {
        return ChannelsListScreen.PinConfigurator.STUB;
    }

    @Override
    public ChannelsList.ExpansionConfigurator getExpansionConfigurator() {
        return mExpansionConfigurator;
    }
}

/*
 * Default ChannelsList.Adapter backed by ChannelsCache. It takes the channel list once at
 * construction, reversed on set-top boxes. It computes the start index from a given channel id or
 * from the GL listener's current content. Overlay, click and expansion behaviour are no-ops or
 * stubs here for subclasses to override. notifyChannelsChange forwards to the listener that
 * ChannelsList registers.
 */
package tv.privara.frontstagesdk.channel.management;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.model.ChannelModel;

public class ChannelsListAdapter implements ChannelsList.Adapter {

    /**
     * Fixed at construction. It is 0 when the list is missing, when the cache doesn't know the
     * channel, or when the channel is not in the list.
     */
    private final int mStartIndex;
    protected final GLListener mGlListener;
    protected List<ChannelModel> mChannels;

    protected ChannelsChangeListener mChannelsChangeListener;

    public ChannelsListAdapter(GLListener glListener, long startChannelId) {
        if (TheApplication.isStb()) {
            // getChannels runs from the constructor, so an override executes before its subclass's
            // own field initialisers. The overrides in this document read only caches or captured
            // values.
            List<ChannelModel> channels = getChannels();
            if (channels != null) {
                // On a set-top box the list is copied before reversing, so the returned list keeps
                // its order; for example A,B,C becomes C,B,A here. On mobile the returned list is
                // kept by reference.
                mChannels = new ArrayList<ChannelModel>(channels);
                Collections.reverse(mChannels);
            }
        } else {
            mChannels = getChannels();
        }
        mGlListener = glListener;
        // A negative id means no start channel was given. The one-argument constructor passes -1
        // to take the channel from the current content.
        if (startChannelId < 0) {
            startChannelId = mGlListener.getCurrentContent().getChannelId();
        }
        ChannelModel channelToTune = ChannelsCache.getInstance().getChannel(startChannelId);

        if (mChannels != null && channelToTune != null) {
            // indexOf gives -1 for a channel missing from this list, and Math.max turns it into 0.
            // A channel at position 4 gives 4.
            mStartIndex = Math.max(mChannels.indexOf(channelToTune), 0);
        } else {
            mStartIndex = 0;
        }
    }

    public ChannelsListAdapter(GLListener glListener) {
        this(glListener, -1);
    }

    protected List<ChannelModel> getChannels() {
        return ChannelsCache.getInstance().get();
    }

    @Override
    public int getStartIndex() {
        return mStartIndex;
    }

    @Override
    public int getChannelsCount() {
        return mChannels != null ? mChannels.size() : 0;
    }

    @Override
    public ChannelModel getChannel(int index) {
        // ChannelsList binds items only after it has found a positive count, so mChannels is set
        // whenever this is called.
        return mChannels.get(index);
    }

    @Override
    public ChannelsList.ExpansionConfigurator getExpansionConfigurator() {
        return ChannelsList.ExpansionConfigurator.STUB;
    }

    @Override
    public void setChannelsChangeListener(ChannelsChangeListener channelsChangeListener) {
        mChannelsChangeListener = channelsChangeListener;
    }

    protected void notifyChannelsChange() {
        // -1 tells ChannelsList to keep the active item and only refresh the data.
        mChannelsChangeListener.onChannelsChange(-1);
    }

    protected void notifyChannelsChange(int newStartIndex) {
        mChannelsChangeListener.onChannelsChange(newStartIndex);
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
        // do nothing
    }
}

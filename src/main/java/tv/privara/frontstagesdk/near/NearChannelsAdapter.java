/*
 * Feeds an endless pager of ChannelView pages by reporting a very large item count and mapping
 * each position onto the channel list with a modulo. Pages are reused: a new view gets setChannel,
 * a recycled one gets update with the channel for its position.
 */
package tv.privara.frontstagesdk.near;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.widget.pager.ActorPagerAdapter;

public class NearChannelsAdapter extends ActorPagerAdapter {
    GLListener    mGLListener;

    private List<ChannelModel> mChannelModelList;

    /**
     * With HALF_MAX_VALUE 1073741823 and 3 channels, HALF_MAX_VALUE / 2 is 536870911, and
     * subtracting its remainder 1 gives 536870910. That value is a multiple of 3, so it maps to
     * the first channel.
     */
    public static final int HALF_MAX_VALUE = Integer.MAX_VALUE / 2;
    public static int MIDDLE;

    public NearChannelsAdapter(GLListener listener, List<ChannelModel> channelModelList) {
        mGLListener = listener;
        mChannelModelList = channelModelList;
        // Position in the middle of the circular range that maps to the first channel
        MIDDLE = HALF_MAX_VALUE / 2 - (HALF_MAX_VALUE / 2) % getRealCount();
    }

    @Override
    public ChannelModel getItem(int position) {
        return mChannelModelList.get(position);
    }

    private int getRealCount() {
        return mChannelModelList.size();
    }

    /**
     * For example, with 3 channels, position 536870912 maps to index 2.
     */
    private int getRealIndex(int position) {
        return position % getRealCount();
    }

    @Override
    public Actor getActor(int position, Actor recycleActor) {
        int realPosition = getRealIndex(position);
        // Get EPG for this actor
        ChannelView channelView = (ChannelView) recycleActor;
        if (channelView == null) {
            channelView = new ChannelView(null);
            channelView.setGLListener(mGLListener);
            channelView.setDesiredSize(-1, -1);
            // getItem indexes the real list, so it must receive the already-reduced position.
            channelView.setChannel(getItem(realPosition));

        } else {
            channelView.update(getItem(realPosition));
        }

        return channelView;
    }

    public void recycle(ChannelView channelView) {
        channelView.recycle();
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE / 2;
    }

    @Override
    public boolean isCircular() {
        return true;
    }

    @Override
    public String getPageTitle(int position) {
        return null;
    }
}

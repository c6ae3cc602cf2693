package tv.privara.frontstagesdk.near;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.pager.HorizontalActorPager;

/**
 * "Now on TV": one full-screen card per channel (ChannelView with its EPG around now), paged
 * sideways without end. It opens on the channel being watched, or on the first one.
 */
public class NearScreen extends AbstractScreen implements AbsList.ActorRecyclerListener {

    private NearChannelsAdapter mAdapter;
    private HorizontalActorPager mPager;

    public NearScreen(GLListener glListener) {
        super(glListener);
    }

    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);
        setHubButton(true);
        setQuickChannelButton(true);

        List<ChannelModel> channels = ChannelsCache.getInstance().get();
        // The adapter wraps positions on the channel count, so it needs at least one channel.
        if (channels == null || channels.isEmpty()) {
            mListener.showErrorChannelsEmpty();
            return;
        }
        mAdapter = new NearChannelsAdapter(mListener, channels);

        mPager = new HorizontalActorPager(null);
        mPager.setDesiredSize(-1, -1);
        mPager.setActorRecyclerListener(this);
        mPager.setAdapter(mAdapter);
        // MIDDLE maps to the first channel and leaves room to page either way.
        int channelIndex = channels.indexOf(getCurrentContent().getChannel());
        mPager.setActiveIndex(NearChannelsAdapter.MIDDLE + Math.max(channelIndex, 0));
        addActor(mPager);
    }

    @Override
    public void onActorRecycled(AbsList list, Actor actor) {
        // Pages skipped by a long scroll are stubs, not channel views.
        if (actor instanceof ChannelView)
            mAdapter.recycle((ChannelView) actor);
    }

    @Override
    public boolean keyDown(int keycode, int repeat) {
        // The card (its program list) gets keys first; sideways keys it leaves turn the page.
        if (mPager != null) {
            if (GdxHelper.keyDown(mPager.getActiveActor(), keycode, repeat))
                return true;
            if (Keys.isHorzNav(keycode) && GdxHelper.keyDown(mPager, keycode, repeat))
                return true;
        }
        return super.keyDown(keycode, repeat);
    }

    @Override
    public boolean keyUp(int keycode) {
        if (mPager != null) {
            if (GdxHelper.keyUp(mPager.getActiveActor(), keycode))
                return true;
            if (Keys.isHorzNav(keycode) && GdxHelper.keyUp(mPager, keycode))
                return true;
        }
        return super.keyUp(keycode);
    }
}

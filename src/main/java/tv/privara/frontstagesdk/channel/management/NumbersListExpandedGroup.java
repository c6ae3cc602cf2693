/*
 * Builds an expanded row made of a large channel logo stacked above a horizontal strip of channel
 * logos, served through a circular adapter. setChannels must run before setActiveIndex, because
 * setActiveIndex converts indices through the adapter that setChannels creates. Moving through the
 * strip keeps the logo's channel in step with the active item. A touch on an item reports its
 * position and channel to the registered listener. Key events go to the strip first and fall back
 * to the group's own handling only when the strip does not consume them.
 */
package tv.privara.frontstagesdk.channel.management;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.widget.ChannelLogo;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.PosterView;
import tv.privara.frontstagesdk.widget.WebImage;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.HorizontalList;
import tv.privara.frontstagesdk.widget.list.adapter.AbsListCircularAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.AbstractPosterAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;

public class NumbersListExpandedGroup extends LinearGroup {

    /**
     * Receives the position reported by the strip's click listener together with the channel the
     * adapter holds at that position.
     */
    public interface ChannelSelectedListener {
        void onChannelSelected(int vIndex, ChannelModel channel);
    }

    private ChannelLogo mTextLogo;
    private HorizontalList mChannelsList;
    private AbsListCircularAdapter mAdapter;
    private ChannelSelectedListener mChannelSelectedListener;

    public NumbersListExpandedGroup(String id) {
        super(id);

        // vertical orientation
        setOrientation(1);
        setBaseLineAligned(true);

        mTextLogo = ChannelLogo.createLoupe();
        mTextLogo.logoImage.setVisibility(2);
        addActor(mTextLogo);

        mChannelsList = new HorizontalList(null);
        mChannelsList.setDesiredSize(-1, ChannelLogo.LOUPE_LOGO_HEIGHT);
        mChannelsList.setUserNotifyFirstActiveChangedForce(true);
        mChannelsList.setActorRecyclerListener(new WebImage.Recycler());
        mChannelsList.setActiveItemChangeListener(new AbsList.ActiveItemChangeListener() {
            @Override
            public void onActiveItemChanged(AbsList absList, ListAdapter<?> listAdapter,
                                            int oldIndex, Actor oldActor, int newIndex, Actor newActor) {
                // The logo shows the channel at the new index, so its text stays in step with the
                // strip as it moves.
                mTextLogo.setChannel((ChannelModel)listAdapter.getItem(newIndex));
            }
        });
        // Only touch clicks are reported and consumed. Any other click returns false and is left
        // unhandled here, and a touch before setChannelSelectedListener has been called would
        // reach a null listener.
        mChannelsList.setItemClickListener(new AbsList.ItemClickListener() {
            @Override
            public boolean onItemClickListener(AbsList absList, ListAdapter<?> listAdapter, boolean touched, int pos, Actor view) {
                if (touched) {
                    mChannelSelectedListener.onChannelSelected(pos, (ChannelModel)listAdapter.getItem(pos));
                    return true;
                }
                return false;
            }
        });

        addActor(mChannelsList);
    }

    public void setChannels(List<ChannelModel> channels) {
        // A fresh poster adapter and circular wrapper are built on every call, so calling it again
        // after the channel order changes replaces the strip's whole contents. The poster adapter
        // takes each channel's image from srcImgFile.
        AbstractPosterAdapter baseAdapter = new AbstractPosterAdapter<ChannelModel>(channels, -2,
                ChannelLogo.LOUPE_LOGO_HEIGHT) {
            @Override
            protected String getSrcImageFile(ChannelModel item) {
                return item.srcImgFile;
            }
        };

        baseAdapter.setInBitmap(true);
        baseAdapter.setResize(false);

        mAdapter = new AbsListCircularAdapter<ChannelModel>(baseAdapter, true);

        mChannelsList.setAdapter(mAdapter);
    }

    /**
     * The highlight is cleared on the currently active poster before the strip moves. The plain
     * channel index is then converted through getCircularIndex before it is activated, while the
     * logo is set from the adapter's item at vIndex itself.
     */
    public void setActiveIndex(int vIndex) {
        PosterView activeActor = (PosterView)mChannelsList.getActiveActor();
        if (activeActor != null) activeActor.setHighlight(false);

        mChannelsList.setActiveIndex(mAdapter.getCircularIndex(vIndex));

        mTextLogo.setChannel((ChannelModel)mChannelsList.getAdapter().getItem(vIndex));
    }

    public void setChannelSelectedListener(ChannelSelectedListener l) {
        mChannelSelectedListener = l;
    }

    /**
     * The strip gets the key first; super.keyDown runs only when the strip returns false, and
     * keyUp follows the same order.
     */
    @Override
    public boolean keyDown(int keycode, int modifiers) {
        return GdxHelper.keyDown(mChannelsList, keycode, modifiers) || super.keyDown(keycode, modifiers);
    }

    @Override
    public boolean keyUp(int keycode) {
        return GdxHelper.keyUp(mChannelsList, keycode) || super.keyUp(keycode);
    }
}

/*
 * Lays out one channel service's channels as a grid of channel images. Each list row is a centered
 * horizontal group of image slots. The constructor copies the service's channels, moves a given
 * channel to the front and derives the column count from the available width. getItemCount and
 * getActor then map row positions to channel indexes. Images load through Picasso, and
 * resetRecycled cancels those loads when a row is recycled.
 */
package tv.privara.frontstagesdk.subscription;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ChannelService;
import tv.privara.frontstagesdk.model.ShortChannel;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.WebImage;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;

public class ServiceChannelsGridAdapter extends ListAdapter {

    private static final int DIVIDER_WIDTH = MiscHelper.getPixelDimen(R.dimen.subscription_grid_divider_size);
    private static final int ITEM_WIDTH = MiscHelper.getPixelDimen(R.dimen.subscription_grid_item_width);
    private static final int ITEM_HEIGHT = MiscHelper.getPixelDimen(R.dimen.subscription_grid_item_height);
    
    public final long serviceId;
    
    private final List<ShortChannel> mChannels;
    private final int numColumns;
    
    public ServiceChannelsGridAdapter(ChannelService service, ChannelModel firstChannel, int maxWidth, int maxColumnsNum) {
        this.serviceId = service.id;
        // A copy, so reordering leaves the service's own list untouched. The matching channel
        // moves to index 0 and the others keep their order.
        mChannels = new ArrayList<ShortChannel>(service.getChannels());
        if (firstChannel != null) {
            for (int i = 0; i < mChannels.size(); i++) {
                if (mChannels.get(i).id == firstChannel.id) {
                    mChannels.add(0, mChannels.remove(i));
                    break;
                }
            }
        }
        // n slots need n item widths and n-1 dividers, so one divider is added to the width before
        // dividing. For example, width 1000, item 150 and divider 10 give 1010 / 160 = 6 columns,
        // then capped by maxColumnsNum.
        numColumns = Math.min(maxColumnsNum, (maxWidth + DIVIDER_WIDTH) / (ITEM_WIDTH + DIVIDER_WIDTH));
    }
    
    @Override
    public Actor getActor(int position, Actor oldView) {
        FrameGroup container = (FrameGroup)oldView;
        LinearGroup linearGroup;
        // A new row gets exactly numColumns slots. A recycled row must come from an adapter with
        // at least as many columns, with the linear group as the container's first child.
        if(container == null) {
            container = new FrameGroup(null);
            container.setDesiredSize(-1, -2);
            container.setLayoutWithGravity(true);
            
            linearGroup = new LinearGroup(null);
            linearGroup.setDesiredSize(-2, -2);
            linearGroup.setGravity(Gravity.CENTER_HORIZONTAL);
            linearGroup.setDividerSize(DIVIDER_WIDTH);
            for (int i = 0; i < numColumns; i++) {
                linearGroup.addActor(newActor());
            }
            container.addActor(linearGroup);
        }else {
            linearGroup = (LinearGroup)container.getActors().get(0);
        }
        // For example, row 2 with 4 columns binds channels 8 to 11.
        int firstIdx = position * numColumns;
        List<Actor> actors = linearGroup.getActors();
        for (int i = 0; i < numColumns; i++) {
            bindActor(actors.get(i), firstIdx + i);
        }
        return container;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getItemCount() {
        // Ceiling division: 9 channels in 4 columns gives (9-1)/4+1 = 3 rows. An empty list gives
        // -1/4+1 = 1 row, because Java integer division truncates toward zero, and that row's
        // slots are all unbound.
        return (mChannels.size() - 1) / numColumns + 1;
    }
    
    private Actor newActor() {
        WebImage webImage = new WebImage("");
        webImage.setDesiredSize(ITEM_WIDTH, ITEM_HEIGHT);
        webImage.setScaleType(ImageActor.ScaleType.CENTER_INSIDE);
        return webImage;
    }
    
    private Actor bindActor(Actor actor, int position) {
        WebImage webImage = (WebImage)actor;
        // Slots past the last channel in the final row get another visibility value instead of an
        // image.
        if (position < mChannels.size()) {
            Picasso.with(TheApplication.getAppContext())
                    .loadWithServer(mChannels.get(position).srcImgFile)
                    .inBitmap(true)
                    .into(webImage);
            webImage.setVisibility(1);
        } else {
            webImage.setVisibility(3);
        }
        return webImage;
    }

    /**
     * Cancels the pending Picasso load of every slot before recycling its image, so loads started
     * for the old row are dropped.
     */
    public void resetRecycled(Actor container) {
        if (container != null) {
            FrameGroup frameGroup = (FrameGroup)container;
            List<Actor> actors = ((LinearGroup)frameGroup.getActors().get(0)).getActors();
            for (Actor actor : actors) {
                WebImage webImage = (WebImage)actor;
                Picasso.with(TheApplication.getAppContext()).cancelRequest(webImage);
                webImage.recylce();
            }
        }
    }
    
}

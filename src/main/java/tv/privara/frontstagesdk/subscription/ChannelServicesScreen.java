/*
 * Shows one pager page per channel service, each page a vertically scrolling grid of that
 * service's channel images. Subclasses hand in the service list through update, which installs a
 * pager adapter opened at the current service and then ends the loading state. The pager reports
 * page switches back through onActorChanged, which records the current service and its list. A
 * fresh slot at the current index reuses the list kept from the last switch. A grid adapter is
 * built only when a page's list has none or shows a different service id.
 */
package tv.privara.frontstagesdk.subscription;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ChannelService;
import tv.privara.frontstagesdk.screens.PagerScreen;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.VerticalList;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;
import tv.privara.frontstagesdk.widget.pager.ActorPagerAdapter;

public class ChannelServicesScreen extends PagerScreen implements AbsList.ActorRecyclerListener {

    /**
     * Reserves room below the pager for a popup message of minimum height plus the default margin.
     * onCreate moves the pager up by this amount and makes it shorter by the same amount.
     */
    private static int CHANNEL_LIST_BOTTOM_MARGIN = PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT + 
            MiscHelper.getPixelDimen(R.dimen.default_components_margin);
 
    protected List<ChannelService> mServices;
    protected ChannelService mCurrentService;
    
    private VerticalList mChannelsList;
    
    public ChannelServicesScreen(GLListener glListener) {
        super(glListener);
    }
    
    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);
        setPagerPositionAndHeight(CHANNEL_LIST_BOTTOM_MARGIN, calculateDefaultPagerHeight() - CHANNEL_LIST_BOTTOM_MARGIN);
    }
    
    /**
     * Replaces the service list and rebuilds the pager adapter. currentServiceIndex may be -1 when
     * no service matched. channelForPlay goes to every grid adapter built here, so that channel is
     * moved to the front of its grid.
     */
    protected void update(List<ChannelService> services, int currentServiceIndex, final ChannelModel channelForPlay) {
        mServices = services;
        setPagerAdapter(new ActorPagerAdapter() {

            @Override
            public int getItemCount() {
                return mServices.size();
            }
            
            @Override
            public Actor getActor(int position, Actor oldActor) {
                VerticalList channelGridList = (VerticalList)oldActor;
                if(oldActor == null) {
                    // mChannelsList is the list recorded at the last page switch, so it is reused
                    // only for a fresh slot at the requested index.
                    if (position == currentServiceIndex && mChannelsList != null) {
                        // first enter in screen performance optimization
                        return mChannelsList;
                    }
                    channelGridList = new VerticalList(null);
                    channelGridList.setDesiredSize(-1, -1);
                    channelGridList.setActiveItemTouchable(false);
                    channelGridList.setNeedCliping(true);
                    channelGridList.setCenterable(false);
                    channelGridList.setShouldRecycle(true);
                }
                // Recycled lists keep their old adapter, and comparing service ids avoids
                // rebuilding a grid that already shows this service. The grid width is a
                // percentage of the screen width; for example, 1920 px at 75 percent gives 1440
                // px.
                final ServiceChannelsGridAdapter oldAdapter = (ServiceChannelsGridAdapter)channelGridList.getAdapter();
                ChannelService nextService = mServices.get(position);
                if (oldAdapter == null || nextService.id != oldAdapter.serviceId) {
                    final ServiceChannelsGridAdapter gridAdapter = new ServiceChannelsGridAdapter(nextService, channelForPlay, 
                            getWidth() * MiscHelper.getInt(R.integer.subscription_grid_percentage_of_screen_width) / 100, 
                            MiscHelper.getInt(R.integer.subscription_grid_max_columns));
                    channelGridList.setAdapter(gridAdapter);
                    // When the list recycles a row, the grid adapter cancels that row's image
                    // loads and recycles its images.
                    channelGridList.setActorRecyclerListener(new AbsList.ActorRecyclerListener() {
                        
                        @Override
                        public void onActorRecycled(AbsList list, Actor actor) {
                            gridAdapter.resetRecycled(actor);
                        }
                    });
                }
                return channelGridList;
            }
            
            @Override
            public String getPageTitle(int itemPosition) {
                return TextHelper.upperCaseString(mServices.get(itemPosition).getService().name);
            }

        }, currentServiceIndex);
        onLoadingCompleted();
    }
    
    @Override
    public void onActorChanged(int oldIndex, int newIndex, Actor oldActor, Actor newActor) {
        // newIndex indexes mServices, so update must have set the list before the pager switches
        // pages.
        mCurrentService = mServices.get(newIndex);
        mChannelsList = (VerticalList)newActor;
    }

}

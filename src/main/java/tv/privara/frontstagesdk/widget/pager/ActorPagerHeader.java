/*
 * Header strip for a HorizontalActorPager. Its titles come from the pager's adapter page titles.
 * Title panning is off at construction and is then switched each frame so that it is possible only
 * while the pager's scroll state is idle.
 */
package tv.privara.frontstagesdk.widget.pager;

import java.util.ArrayList;

import tv.privara.frontstagesdk.widget.ListHeader;
import tv.privara.frontstagesdk.widget.list.AbsList;

public class ActorPagerHeader extends ListHeader {

    private HorizontalActorPager mActorPager;
    
    public ActorPagerHeader(final String name) {
        super(name);
        
        mTitlesList.setPanningEnabled(false);
    }
    
    @Override
    public void act(final float delta) {
        super.act(delta);
        
        if (mList != null) {
            // titles can only be panned while the pager is idle
            mTitlesList.setPanningEnabled(mList.getScrollState() == AbsList.IDLE_SCROLL_STATE);
        }
    }
   
    public void setActorPager(final HorizontalActorPager actorPager) {
        // Keeps the typed pager for updateTitles and also registers it as the base header's list.
        mActorPager = actorPager;
        setList(mActorPager);
    }
    
    @Override
    public void updateTitles() {
        
        // Does nothing until a pager is set. The pager's adapter must be an ActorPagerAdapter,
        // because the cast below needs it while ActorPager.setAdapter only logs a warning. Titles
        // are rebuilt in adapter order, one per item.
        if (mActorPager != null) {
            final ArrayList<String> titles = new ArrayList<String>();
            final ActorPagerAdapter pagerAdapter = (ActorPagerAdapter) mActorPager.getAdapter();
            
            final int count = pagerAdapter.getItemCount();
            for (int i = 0; i < count; i++) {
                titles.add(pagerAdapter.getPageTitle(i));
            }
            
            mTitlesAdapter.setTitles(titles);
            super.updateTitles();
        }
    }

}

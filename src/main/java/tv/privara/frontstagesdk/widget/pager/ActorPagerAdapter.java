package tv.privara.frontstagesdk.widget.pager;

import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;

/**
 * Adapter of an ActorPager: one actor per page, each page with a title for ActorPagerHeader.
 * Page actors must be MATCH_PARENT in both directions.
 */
public abstract class ActorPagerAdapter extends ListAdapter<Object> {

    public abstract String getPageTitle(int position);

    /**
     * Pages carry no item unless a subclass gives them one.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }
}

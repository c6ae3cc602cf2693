package tv.privara.frontstagesdk.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.HorizontalList;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;
import tv.privara.frontstagesdk.widget.list.decorator.TabListDecorator;
import tv.privara.frontstagesdk.widget.pager.ActorPagerHeaderItem;

/**
 * A vertical group of a titles list over a tab decorator. Its active title is kept in sync both
 * ways with an attached horizontal list.
 */
public class ListHeader extends LinearGroup implements AbsList.ActiveItemChangeListener, AbsList.ItemClickListener {
    public static final int VISIBLE_HEIGHT = ActorPagerHeaderItem.VISIBLE_HEIGHT
            + TabListDecorator.HEIGHT;

    /**
     * Header view adapter, default implementation translates item index to string array. Override
     * {@link #getActor(int, Actor)} method to customize this behaviour.
     */
    public static class TitlesAdapter extends ListAdapter {
        /**
         * getActor and getItemCount dereference mTitles, so setTitles must be called before the
         * adapter is used.
         */
        protected List<String> mTitles;

        /**
         * Set new titles collection and notify that the data set changed.
         *
         * @param titles New titles collection.
         */
        public void setTitles(List<String> titles) {
            mTitles = titles;

            notifyDataChanged();
        }

        @Override
        public AbstractListHeaderItem getActor(int index, Actor actor) {
            // The recycled actor must be null or an ActorPagerHeaderItem, or the cast throws.
            ActorPagerHeaderItem item = (ActorPagerHeaderItem)actor;

            // Create new instance of item
            if (item == null) {
                item = new ActorPagerHeaderItem(null);
            }

            // Set new text
            item.setText(mTitles.get(index));

            return item;
        }

        @Override
        public int getItemCount() {
            return mTitles.size();
        }

        @Override
        public Object getItem(int index) {
            return null;
        }
    }

    /**
     * Interface different indexes in titles list and content list.
     */
    public interface IndexMapper {
        public int toListIndex(int titleIndex);

        public int toTitleIndex(int listIndex);
    }

    protected HorizontalList mTitlesList;
    protected AbsList mList;

    protected TitlesAdapter mTitlesAdapter = new TitlesAdapter();

    private TabListDecorator mDecorator;
    private AbsList.ActiveItemChangeListener mListActiveItemChangeListener;
    private boolean mListInIdleState;
    
    /**
     * The default mapping is identity: title index equals list index.
     */
    private IndexMapper mIndexMapper = new IndexMapper() {
        @Override
        public int toListIndex(int titleIndex) {
            return titleIndex;
        }

        @Override
        public int toTitleIndex(int listIndex) {
            return listIndex;
        }
    };

    public ListHeader(String name) {
        super(name);

        setDesiredSize(-1, -2);

        setOrientation(LinearGroup.VERTICAL);
        setBaseLineAligned(true);

        mTitlesList = new HorizontalList(null);
        mTitlesList.setFlingEnabled(false);
        mTitlesList.setUserNotifyFirstActiveChangedForce(true);
        mTitlesList.setActiveItemChangeListener(this);
        mTitlesList.setActiveItemTouchable(false);
        mTitlesList.setBigRangeScrollingEnabled(true);
        mTitlesList.setItemClickListener(this);

        mTitlesList.setDesiredSize(-1, -2);
        mTitlesList.setDividerSize(MiscHelper.getTouchMinSize());

        addActor(mTitlesList);

        mDecorator = new TabListDecorator(null);
        mDecorator.setDesiredSize(-1, -2);
        // The decorator starts at visibility 3 and is switched to 1 only by updateTitles once a
        // list is attached.
        mDecorator.setVisibility(3);

        addActor(mDecorator);
    }

    /**
     * Create new ListHeader instance with the given titles. Default implementation translates
     * item indexes one-to-one (item index in current list equals item index in attached adapter).
     *
     * @param name       ListHeader name.
     * @param titlesList Titles string list.
     */
    public ListHeader(String name, List<String> titlesList) {
        this(name);

        updateTitles(titlesList);
    }

    /**
     * This routes to the titles list. Spacing between the titles list and the decorator is not
     * affected.
     */
    @Override
    public void setDividerSize(int size) {
        mTitlesList.setDividerSize(size);
    }

    /**
     * Set titles adapter instance.
     *
     * @param adapter New titles adapter instance.
     */
    public void setAdapter(TitlesAdapter adapter) {
        // The new adapter reaches the titles list only on the next updateTitles.
        mTitlesAdapter = adapter;
    }

    /**
     * Set new index mapper instance.
     *
     * @param mapper New index mapper instance.
     */
    public void setIndexMapper(IndexMapper mapper) {
        mIndexMapper = mapper;
    }

    /**
     * Set attached list for this header. List orientation must be horizontal, another values
     * throws exception. Attached list uses as source of active item index.
     *
     * @param list List instance.
     */
    public void setList(AbsList list) {
        if (list.getOrientation() != AbsList.Orientation.HORIZONTAL) {
            throw new IllegalArgumentException("titles header only for horizontal list");
        }

        mList = list;

        // Set attached list external active item change listener
        if (mList.getActiveItemChangeListener() != this) {
            // Skipping when the listener is already this keeps a repeated setList from making the
            // header forward events to itself.
            mListActiveItemChangeListener = mList.getActiveItemChangeListener();
        }

        mList.setActiveItemChangeListener(this);
        
        // The list is treated as idle until its first scroll-state callback.
        mListInIdleState = true;
        
        mList.setScrollStateChangeListener(new AbsList.ScrollStateChangeListener() {
            @Override
            public void onScrollStateChanged(int state) {
                // Title clicks are ignored in every state but IDLE_SCROLL_STATE.
                mListInIdleState = state == AbsList.IDLE_SCROLL_STATE;
            }
        });

        updateTitles();
    }

    /**
     * Update list titles from string list and notify titles list.
     *
     * @param titles New string titles list.
     */
    public void updateTitles(List<String> titles) {
        mTitlesAdapter.setTitles(titles);

        updateTitles();
    }

    /**
     * Update and notify titles list.
     */
    public void updateTitles() {
        // Without an attached list only the adapter data changes. The titles list gets the adapter
        // and the decorator is shown once setList runs.
        if (mList != null) {
            mTitlesList.setAdapter(mTitlesAdapter);

            // Sync active title with attached list
            mTitlesList.setActiveIndex(mIndexMapper.toTitleIndex(mList.getActiveIndex()));
            mDecorator.setVisibility(1);
        }
    }

    /**
     * Clicks made while swiping, or while the list scrolls, are ignored. True is always returned.
     */
    @Override
    public boolean onItemClickListener(AbsList parent, ListAdapter<?> adapter,
            boolean byUserSwiping, int position, Actor view) {
        // If list is idle then handle this event
        if (!byUserSwiping && mListInIdleState)
            mList.smoothScrollToIndex(mIndexMapper.toListIndex(position));

        return true;
    }

    /**
     * Events from the titles list restyle the items and resize the decorator. They drive the
     * attached list only while the titles list is in scroll state 2. Events from the attached list
     * steer the titles list.
     */
    @Override
    public void onActiveItemChanged(AbsList parent, ListAdapter<?> adapter, int oldActiveIdx,
            Actor oldActiveItemView, int activeIndex, Actor activeItemView) {
        // Source active item from titles list
        if (parent == mTitlesList) {
            // Update style
            if (oldActiveItemView != null) {
                ((AbstractListHeaderItem)oldActiveItemView)
                        .setStyle(AbstractListHeaderItem.Style.NONACTIVE);
            }

            if (activeItemView != null) {
                ((AbstractListHeaderItem)activeItemView)
                        .setStyle(AbstractListHeaderItem.Style.ACTIVE);
            }

            // Update view width
            if (activeItemView != null) {
                mDecorator.updateFocusWidth(activeItemView.getMeasuredWidth());
            }

            // Scroll attached list to desired position
            if (mList != null && mTitlesList.getScrollState() == AbsList.PAN_SCROLL_STATE) {
                // If titles view in big range scrolling state - reflect target position
                int newPosition = mIndexMapper
                        .toListIndex(mTitlesList.isBigRangeScrolling() ? mTitlesList
                                .getBigRangeScrollIndex() : activeIndex);

                // Comparing against big-range targets on both sides avoids restarting a scroll
                // already heading to the same index.
                int currentIndex = mList.isBigRangeScrolling() ? mList.getBigRangeScrollIndex()
                        : mList.getActiveIndex();

                if (currentIndex != newPosition) {
                    // Abort big range scrolling before scrolling to the new position
                    mList.abortBigRangeScrolling();

                    mList.smoothScrollToIndex(newPosition);
                }
            }
        } else { // Source generated by attached list
            // Sync titles list with attached list
            int titleIndex = mIndexMapper
                    .toTitleIndex(mList.isBigRangeScrolling() ? mList.getBigRangeScrollIndex()
                            : activeIndex);

            // The else branch dereferences mList, so it relies on setList having registered this
            // header.
            if ((mTitlesList.isBigRangeScrolling() ? mTitlesList.getBigRangeScrollIndex()
                    : mTitlesList.getActiveIndex()) != titleIndex) {
                mTitlesList.abortBigRangeScrolling();

                mTitlesList.smoothScrollToIndex(titleIndex);
            }

            // Notify external listener if setted
            if (mListActiveItemChangeListener != null && mListActiveItemChangeListener != this) {
                // The != this check guards against the header calling itself recursively.
                mListActiveItemChangeListener.onActiveItemChanged(parent, adapter, oldActiveIdx,
                        oldActiveItemView, activeIndex, activeItemView);
            }
        }
    }

    /**
     * Get visible header shift.
     *
     * @return Shift to visible top header location.
     */
    public int getShiftToVisibleTop() {
        // The distance from the measured top down to the top of the always-visible part.
        return getMeasuredHeight() - VISIBLE_HEIGHT;
    }

    /**
     * Get header top corner to match visible top point.
     *
     * @return Current header top position.
     */
    public int getVisibleTop() {
        return getTop() - getShiftToVisibleTop();
    }
}

package tv.privara.frontstagesdk.widget;

import android.view.Gravity;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;
import tv.privara.frontstagesdk.widget.list.adapter.ExpandableLoupeListAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.LoupeListAdapter;

/**
 * List from which a single element can be chosen. Items are matched with their
 * <tt>equals</tt> method or with a {@link ChoiceItemComparator} if one is set.
 *
 * @param <T> type of content elements to be displayed.
 */

public class SingleChoiceList<T> extends FrameGroup
        implements VerticalExpandableList.ExpandableItemClickListener, AbsList.ActiveItemChangeListener {

    /**
     * The checkable text view id of this single choice list.
     */
    private static final String CHECKABLE_TEXT_VIEW_ID = "SGL_LT_CTV_ID";

    /**
     * Interface for comparing two items of type T.
     *
     * @param <T> type of items be compared.
     */
    public interface ChoiceItemComparator<T> {

        /**
         * Compare objects taking into account if they refer to the same element.
         *
         * @param obj1 first object to compare.
         * @param obj2 second object to compare.
         * @return true obj1 is same as obj2.
         */
        public boolean equals(T obj1, T obj2);
    }

    /**
     * Used to provide title for content item.
     *
     * @param <T> type of content for which we should retrieve title.
     */
    public interface TitleRetriever<T> {

        /**
         * Returns title for specified object from position.
         *
         * @param choiceItem represent item for which necessary retrieve title.
         * @param position   specify the position of item of which title to be retrieved.
         * @return string which will be used as title for item.
         */
        public String getTitle(T choiceItem, int position);
    }

    /**
     * Used to notify that item at position was selected.
     *
     * @param <T> type of content for which we whant to listen click.
     */
    public interface ChoiceSelectedListener<T> {

        /**
         * Invoked when item from specified list with position
         * and describing model is click and return we can set it as selection or not.
         *
         * @param singleChoiceList the list that was clicked.
         * @param position         the position of item which was clicked.
         * @param choiceItem       the item model on which was clicked.
         */
        public boolean onChoiceSelected(SingleChoiceList<T> singleChoiceList, int position, T choiceItem);
    }

    /**
     * The list holds only mChoiceList, which shows mChoiceListAdapter.
     */
    private ChoiceListAdapter mChoiceListAdapter;
    private VerticalExpandableList mChoiceList;
    private ChoiceItemComparator<T> mItemsComparator;
    private ChoiceSelectedListener<T> mChoiceSelectedListener;
    private TitleRetriever<T> mTitleRetriever;

    private boolean mShowCheck = true;
    private boolean mCanSelectAlreadySelected = false;
    private int mTextSizeResId = R.dimen.default_list_item_font_size;

    private AbsList.ActiveItemChangeListener mActiveItemChangeListener;

    /**
     * Constructs single choice list with specified id.
     *
     * @param id the id of this list.
     */
    public SingleChoiceList(String id) {
        super(id);
        setLayoutWithGravity(true);

        // This object receives item clicks and active-item changes. It forwards the latter to
        // mActiveItemChangeListener.
        mChoiceList = new VerticalExpandableList(null);
        mChoiceList.setDesiredSize(-1, -1);
        mChoiceList.setActiveItemTouchable(false);
        mChoiceList.setGravity(Gravity.CENTER);
        mChoiceList.setExpandableItemClickListener(this);
        mChoiceList.setActiveItemChangeListener(this);
        addActor(mChoiceList);

        mChoiceListAdapter = new ChoiceListAdapter();
        mChoiceList.setAdapter(mChoiceListAdapter);
    }

    /**
     * Set data and do the relayouting the list.
     *
     * @param choiceItems  the new items of this list.
     * @param selectedItem the item that must be selected on data updating.
     * @param scrollToSelected set true if you want scroll list to new selected.
     */
    public void setItems(List<T> choiceItems, T selectedItem, boolean scrollToSelected) {
        mChoiceListAdapter.setItems(choiceItems, selectedItem);
        // The list scrolls only when the new data produced a selection, that is an index of 0 or
        // more.
        if (scrollToSelected && isSelected())
            mChoiceList.setActiveIndex(getSelectedIndex());
    }

    /**
     * Set selected index.
     *
     * @param selectedIndex the new selected index in list.
     * @param scrollToSelected set true if you want scroll list to new selected.
     */
    public void setSelectedIndex(int selectedIndex, boolean scrollToSelected) {
        mChoiceListAdapter.setSelectedIndex(selectedIndex);
        // The adapter is notified only if the index actually changed. Scrolling still happens
        // whenever requested and a selection exists.
        if (scrollToSelected && isSelected())
            mChoiceList.setActiveIndex(selectedIndex);
    }

    /**
     * Does this list has selection.
     *
     * @return <i>true</i> if list has selected item or <i>false</i> otherwise.
     */
    public boolean isSelected() {
        return getSelectedIndex() >= 0;
    }

    /**
     * Scroll this list to selected item.
     */
    public void scrollToSelected() {
        mChoiceList.setActiveIndex(getSelectedIndex());
    }

    /**
     * Used for extending default mechanism for comparing items of this list.
     *
     * @param itemsComparator describing class that can more preciselly compare
     *                        two choice list items.
     */
    public void setItemsComparator(ChoiceItemComparator<T> itemsComparator) {
        mItemsComparator = itemsComparator;
    }

    /**
     * Used for extending default mechanism for retreiving string title from content item.
     *
     * @param titleRetriever describing class that can more preciselly retreive title for content item.
     */
    public void setTitleRetriever(TitleRetriever<T> titleRetriever) {
        mTitleRetriever = titleRetriever;
    }

    /**
     * Interface for listening when some item go to selected state.
     *
     * @param choiceSelectedListener instance which represent describing class for listening of selecting.
     */
    public void setChoiceSelectedListener(ChoiceSelectedListener<T> choiceSelectedListener) {
        mChoiceSelectedListener = choiceSelectedListener;
    }

    /**
     * Return the selected index.
     *
     * @return index of selected item in adapter.
     */
    public int getSelectedIndex() {
        return mChoiceListAdapter.getSelectedIndex();
    }

    /**
     * Return the selected item.
     *
     * @return selected item.
     */
    public T getSelectedItem() {
        return mChoiceListAdapter.getSelectedItem();
    }

    @Override
    public boolean onExpandableItemClickListener(AbsList absList,
                                                 ExpandableLoupeListAdapter adapter,
                                                 boolean isLoupeView,
                                                 int itemPosition,
                                                 Actor itemView,
                                                 Actor loupeView) {
        // Only clicks on the loupe view select. Clicking the selected item again is ignored unless
        // mCanSelectAlreadySelected is set.
        if (isLoupeView && (mCanSelectAlreadySelected || mChoiceListAdapter.getSelectedIndex() != itemPosition)) {
            // A listener can veto the selection by returning false. Without a listener every click
            // selects.
            boolean shouldSelect = mChoiceSelectedListener != null ?
                    mChoiceSelectedListener.onChoiceSelected(SingleChoiceList.this,
                            itemPosition,
                            mChoiceListAdapter.getItem(itemPosition)) :
                    true;
            if (shouldSelect) mChoiceListAdapter.setSelectedIndex(itemPosition);
        }
        // Always false, so the list handles the click as well.
        return false;
    }

    /**
     * Sets a listener that will be called when the currently activated item change.
     *
     * @param activeItemChangeListener The listener that will be called when the currently activated item change
     */
    public void setActiveItemChangeListener(AbsList.ActiveItemChangeListener activeItemChangeListener) {
        mActiveItemChangeListener = activeItemChangeListener;
    }

    @Override
    public void onActiveItemChanged(AbsList absList, ListAdapter<?> adapter,
                                    int oldIndex, Actor oldActor,
                                    int newIndex, Actor newActor) {
        if (mActiveItemChangeListener != null)
            mActiveItemChangeListener.onActiveItemChanged(absList, adapter,
                    oldIndex, oldActor,
                    newIndex, newActor);
    }

    public void setShowCheck(boolean showCheck) {
        mShowCheck = showCheck;
    }

    /**
     * Set whether clicking the already selected item selects it again.
     *
     * @param canSelect if <code>true</code> the already selected item can be selected again.
     */
    public void setCanSelectAlreadySelected(boolean canSelect) {
        mCanSelectAlreadySelected = canSelect;
    }

    @Override
    public void setActorClickListener(ActorClickListener clickListener) {
        mChoiceList.setActorClickListener(clickListener);
    }

    /**
     * Shows or hides the spinning wheel in the list.
     *
     * @param loading show or hide wheel in the list.
     */
    public void showSpinner(boolean loading) {
        // The first argument is always false here. Only the visibility of the spinner is
        // controlled.
        mChoiceList.showSpinner(false, loading);
    }

    @Override
    public boolean keyDown(int keyCode, int keyRepeatCount) {
        // Only vertical navigation is offered to the list. Other keys and those the list does not
        // consume go to super.
        if (Keys.isVertNav(keyCode) && GdxHelper.keyDown(mChoiceList, keyCode, keyRepeatCount))
            return true;
        return super.keyDown(keyCode, keyRepeatCount);
    }


    @Override
    public boolean keyUp(int keyCode) {
        // Enter-like keys act on key up. The list gets the first chance to consume them.
        if (Keys.likeEnter(keyCode) && GdxHelper.keyUp(mChoiceList, keyCode))
            return true;
        return super.keyUp(keyCode);
    }

    private class ChoiceListAdapter extends LoupeListAdapter {

        private List<T> mChoiceItems;
        /**
         * -1 means no item is selected, and getItem then returns null for getSelectedItem.
         */
        private int mSelectedIndex = -1;

        public void setItems(List<T> choiceItems, T selectedItem) {
            mChoiceItems = choiceItems;
            mSelectedIndex = -1;
            // The search is skipped for null or empty data or a null selectedItem.
            // notifyDataChanged still runs, so the rows rebuild.
            if (mChoiceItems != null && !mChoiceItems.isEmpty() && selectedItem != null) {
                comparator_update:
                for (int i = 0; i < mChoiceItems.size(); i++) {
                    // Without a comparator, list elements are compared by their own equals method
                    // with selectedItem as the argument.
                    if (mItemsComparator == null ?
                            mChoiceItems.get(i).equals(selectedItem) :
                            mItemsComparator.equals(mChoiceItems.get(i), selectedItem)) {
                        mSelectedIndex = i;
                        break comparator_update;
                    }
                }
            }
            notifyDataChanged();
        }

        public void setSelectedIndex(int selectedIndex) {
            // An unchanged index triggers no rebind.
            if (mSelectedIndex != selectedIndex) {
                mSelectedIndex = selectedIndex;
                notifyDataChanged();
            }
        }

        public int getSelectedIndex() {
            return mSelectedIndex;
        }

        public T getSelectedItem() {
            return getItem(getSelectedIndex());
        }

        @Override
        public T getItem(int position) {
            // Any position outside 0 to size - 1, and any position when there is no data, yields
            // null instead of an exception.
            if (mChoiceItems == null || mChoiceItems.size() <= position || position < 0)
                return null;
            return mChoiceItems.get(position);
        }

        @Override
        public Actor onActorCreate(int position, boolean groupMember) {
            FrameGroup wrapper = new FrameGroup(null);
            wrapper.setLayoutWithGravity(true);
            // Each row is at least the touch minimum size tall. The text inside is centered in the
            // wrapper.
            wrapper.setDesiredSize(-1, -2);
            wrapper.setMinimumSize(0, MiscHelper.getTouchMinSize());
            CheckableTextView textView = new CheckableTextView(CHECKABLE_TEXT_VIEW_ID);
            textView.setDesiredSize(-2, -2);
            textView.setCheckOnLeft(false);
            textView.setGravity(Gravity.CENTER);
            // The title comes from toString() unless a TitleRetriever is set, which also receives
            // the position.
            textView.setText(mTitleRetriever == null ? mChoiceItems.get(position).toString() :
                    mTitleRetriever.getTitle(mChoiceItems.get(position), position));
            textView.setTextSizeRes(mTextSizeResId);
            // Group members are drawn bold in the active colour and all other rows in the
            // non-active colour.
            textView.setBold(groupMember);
            textView.setColor(MiscHelper.colorFrom(groupMember ? R.color.active_color : R.color.non_active_color));
            textView.setShowCheck(mShowCheck);
            wrapper.addActor(textView);
            return wrapper;
        }

        @Override
        public void onActorBind(int position, Actor actor, boolean groupMember) {
            FrameGroup wrapper = (FrameGroup) actor;
            if (wrapper != null) {
                CheckableTextView textView = (CheckableTextView) wrapper.findActor(CHECKABLE_TEXT_VIEW_ID);
                // The check state is set on every bind, not on create, so notifyDataChanged after
                // a selection change updates reused rows. The text view is looked up by an id
                // shared by all rows, inside each row's own wrapper.
                textView.setChecked(mSelectedIndex >= 0 && position == mSelectedIndex);
            }
        }

        @Override
        public int getItemCount() {
            // Null data counts as an empty list.
            return mChoiceItems == null ? 0 : mChoiceItems.size();
        }

    }

}

/*
 * Holds paged data for a vertical expandable list, with mMinimumAdapterIndex shifting list
 * positions so items can keep their positions as pages are added. updateData swaps in new data and
 * restores focus on the previously active item, or on 0 if it is gone. Active changes ask
 * subclasses for more data near either end, and spinner visibility is refreshed after both.
 */
package tv.privara.frontstagesdk.widget.list.adapter;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;

public abstract class PaginationAdapter<T> extends LoupeListAdapter {
	private final VerticalExpandableList mList;
	private final int mTriggerDistance;
	
	private List<T> mData;
	private T mCurrentItem;
	private int mMinimumAdapterIndex = 0;

	public PaginationAdapter(VerticalExpandableList list, int triggerDistance) {
		mList = list;
		mTriggerDistance = triggerDistance;
	}

	@Override
	public T getItem(int position) {
		if (mData == null) {
			return null;
		}
		// Converts a position to a list index: with a minimum of -3, position 0 reads element 3.
		final int index = position - getMinimumAdapterIndex();
		if (index < 0 || index > getItemCount() - 1) {
			return null;
		}

		return mData.get(index);
	}

	/**
	 * @return null if item not found
	 */
	public Integer indexOf(T item) {
		if (mData == null || item == null) {
			return null;
		}
		final int index = mData.indexOf(item);
		if (index == -1) {
			return null;
		}
		return index + getMinimumAdapterIndex();
	}
	
	public void setZeroItem(T item) {
		final Integer index = indexOf(item);
		if (index != null) {
			// Shifts the origin so the item gets position 0: an item at element 3 with minimum 2
			// has index 5, and 2 - 5 = -3 puts it at 0.
			mMinimumAdapterIndex -= index;
		}
		notifyDataChanged();
	}

	public abstract boolean shouldShowTopSpinner();
	public abstract boolean shouldShowBottomSpinner();
	
	@Override
	public int getItemCount() {
		return mData == null ? 0 : mData.size();
	}
	
	@Override
	public int getMinimumAdapterIndex() {
		return mMinimumAdapterIndex;
	}
	
	@Override
	public int getMaximumAdapterIndex() {
		return getMinimumAdapterIndex() + super.getMaximumAdapterIndex();
	}
	
	public void updateData(List<T> data, boolean layoutOnly, boolean adjustOffset) {
		mList.showSpinner(shouldShowTopSpinner(), shouldShowBottomSpinner());

		// Reflect loaded data in the list
		final int oldActiveIndex = mList.getActiveIndex();
		final int oldItemCount = getItemCount();
		// Must run before mData is replaced, since getItem reads the old list.
		mCurrentItem = getItem(oldActiveIndex); // Remember previously active item in order to know where to jump later
		mData = data;

		if (mData == null) {
			notifyDataChanged();
			return;
		}

		if (layoutOnly && adjustOffset) {
			// Keeps the last item's position fixed: 10 items growing to 15 move the minimum from 0
			// to -5, and the maximum stays 9.
			mMinimumAdapterIndex -= (mData.size() - oldItemCount);
		}

		final Integer index = indexOf(mCurrentItem);
		if (index == null) {
			// Nothing to focus
			notifyDataChanged();
			mList.setActiveIndex(0);
		} else if (index != oldActiveIndex) {
			// Focus on previous item
			notifyDataChanged();
			mList.setActiveIndex(index);
		} else if (!layoutOnly) {
			notifyDataChanged();
		} else {
			mList.requestLayout();
		}
	}
	
	@Override
	public boolean onActiveChanged(final int previousPosition, Actor previousActor, int position, Actor actor) {
		onActiveItemChanged(position);
		return false;
	}
	
	public void onActiveItemChanged(int position) {
		final int topTriggerValue = getMinimumAdapterIndex() + mTriggerDistance;
		final int bottomTriggerValue = getMaximumAdapterIndex() - mTriggerDistance;

		// Top wins if a short list puts the position inside both triggers.
		if (position <= topTriggerValue) {
			requestUpdateListTop();
		} else if (position >= bottomTriggerValue) {
			requestUpdateListBottom();
		}
		mList.showSpinner(shouldShowTopSpinner(), shouldShowBottomSpinner());
	}

	public abstract void requestUpdateListTop();
	public abstract void requestUpdateListBottom();
}

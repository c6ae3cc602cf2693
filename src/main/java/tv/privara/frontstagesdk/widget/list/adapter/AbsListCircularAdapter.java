/*
 * Lets a list scroll endlessly over a ListAdapter. Once the wrapped adapter holds more items than
 * the minimum circular count, each position is folded onto a real item through getRealIndex before
 * actor, item and active-change calls are passed on. Circularity, the real count and the start
 * offset mMiddle are computed at construction. They are computed again when the wrapped adapter
 * reports a change, after which the list's own observer is told.
 */
package tv.privara.frontstagesdk.widget.list.adapter;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.util.MathHelper;

public class AbsListCircularAdapter<T> extends ListAdapter<T> {
	public static final int DEFAULT_MIN_CIRCULAR_COUNT = 3;
	public static final int HALF_MAX_VALUE = Integer.MAX_VALUE / 2;
	private int mMiddle;
	private ListAdapter mAdapter;
	private DataObserver mRealDataObserver;
	private int mMinCircularCount = Integer.MAX_VALUE;
	private boolean mCircular = false;
	private int mRealItemCount = 0;

	public AbsListCircularAdapter(ListAdapter<T> adapter) {
		this(DEFAULT_MIN_CIRCULAR_COUNT, adapter, false);
	}

	public AbsListCircularAdapter(ListAdapter<T> adapter, boolean startFromBeginning) {
		this(DEFAULT_MIN_CIRCULAR_COUNT, adapter, startFromBeginning);
	}

	public AbsListCircularAdapter(int minCircularCount, ListAdapter<T> adapter) {
		this(minCircularCount, adapter, false);
	}

	public AbsListCircularAdapter(int minCircularCount, ListAdapter<T> adapter, boolean startFromBeginning) {
		mAdapter = adapter;
		mMinCircularCount = minCircularCount;
		checkIfCircular(startFromBeginning);
	}

	private void checkIfCircular(boolean startFromBeginning) {
		mRealItemCount = mAdapter.getItemCount();
		// With the default threshold of 3, four or more items are needed; the zero check keeps the
		// modulo in the next line from dividing by zero.
		mCircular = mRealItemCount != 0 && mRealItemCount > mMinCircularCount ? true : false;
		// Rounds half the int range down to a multiple of the count so it maps to the same real
		// item as 0: for 5 items, 1073741823 % 5 = 3 gives 1073741820.
		mMiddle = mCircular && !startFromBeginning ? HALF_MAX_VALUE - HALF_MAX_VALUE % mRealItemCount : 0;
	}
	
	public int getMiddle() {
		return mMiddle;
	}
	
	public int getRealIndex(int index) {
		return mCircular ? MathHelper.mod(index, mRealItemCount) : index;
	}
	
	public int getCircularIndex(int index) {
		return mMiddle + index;
	}

	@Override
	public Actor getActor(int position, Actor recycleActor) {
		return mAdapter.getActor(getRealIndex(position), recycleActor);
	}

	@Override
	public int getItemCount() {
		return mRealItemCount;
	}
	
	@Override
	public int getMinimumAdapterIndex() {
		// Starting at 0, backward scrolling needs room down to Integer.MIN_VALUE.
		return isCircular() ? mMiddle == 0 ? Integer.MIN_VALUE : 0 : mAdapter.getMinimumAdapterIndex();
	}

	@Override
    public int getMaximumAdapterIndex() {
		return isCircular() ? Integer.MAX_VALUE : mAdapter.getMaximumAdapterIndex();
	}

	@Override
	public boolean isCircular() {
		return mCircular;
	}

	@Override
	public void registerDataObserver(DataObserver observer) {
		mRealDataObserver = observer;
		mAdapter.registerDataObserver(mDataObserverAdapter);
	}

	@Override
	public void unregisterDataObserver(DataObserver observer) {
		mRealDataObserver = null;
		mAdapter.unregisterDataObserver(mDataObserverAdapter);
	}

	@Override
	public void notifyDataChanged() {
		mAdapter.notifyDataChanged();
	}

	@Override
	public T getItem(int position) {
		return (T) mAdapter.getItem(getRealIndex(position));
	}

	@Override
	public boolean onActiveChanged(int previousPosition, Actor previousActor, int position, Actor actor) {
		return mAdapter.onActiveChanged(getRealIndex(previousPosition), previousActor, getRealIndex(position), actor);
	}

	private DataObserver mDataObserverAdapter = new DataObserver() {
		@Override
		public void onChange() {
			if (mRealDataObserver != null) {
				// Keeps the earlier start choice while recomputing mMiddle for the new count.
				checkIfCircular(mMiddle == 0);
				mRealDataObserver.onChange();
			}
		}
	};
}

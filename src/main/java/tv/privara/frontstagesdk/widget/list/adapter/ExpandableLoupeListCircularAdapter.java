/*
 * Repeats the items of an ExpandableLoupeListAdapter without end once their count passes the
 * minimum circular count. Every actor, loupe actor, expanded actor, item, expandability and
 * active-change call first folds its position through getAdapterIndex and then delegates. The real
 * count and circular flag are taken at construction and refreshed by the bridge observer before
 * the list's observer hears of a change. There is no middle offset here.
 */
package tv.privara.frontstagesdk.widget.list.adapter;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.util.MathHelper;

/**
 * An adapter that implements circular properties depending on the number of items in the adapter {@link AbsListCircularAdapter} 
 */
public class ExpandableLoupeListCircularAdapter extends ExpandableLoupeListAdapter {
	public static final int DEFAULT_MIN_CIRCULAR_COUNT = 3;
	private ExpandableDataObserver mRealDataObserver;
	private ExpandableLoupeListAdapter mAdapter;
	private int mMinCircularCount = Integer.MAX_VALUE;
	private boolean mCircular = false;
	private int mRealItemCount = 0;

	public ExpandableLoupeListCircularAdapter(ExpandableLoupeListAdapter adapter) {
		this(DEFAULT_MIN_CIRCULAR_COUNT, adapter);
	}
	public ExpandableLoupeListCircularAdapter(int minCircularCount, ExpandableLoupeListAdapter adapter) {
		mAdapter = adapter;
		mMinCircularCount = minCircularCount;
		checkIfCircular();
	}

	private void checkIfCircular() {
		mRealItemCount = mAdapter.getItemCount();
		// Four or more items are needed with the default threshold; the zero check keeps the
		// modulo from dividing by zero.
		mCircular = mRealItemCount != 0 && mRealItemCount > mMinCircularCount ? true : false;
	}
	
	/**
	 * Recalculate position if in circular mode
	 * @param position original position
	 * @return calculated position
	 */
	private int getAdapterIndex(int position) {
		// With 5 items in circular mode, positions 5 and 10 both reach real item 0.
		return mCircular ? MathHelper.mod(position, mRealItemCount) : position;
	}
	
	@Override
	public Actor getActor(int position, Actor recycleActor) {
		return mAdapter.getActor(getAdapterIndex(position), recycleActor);
	}
	
	@Override
	public Actor getLoupeActor(int position, Actor recycleActor) {
		return mAdapter.getLoupeActor(getAdapterIndex(position), recycleActor);
	}
	
	@Override
	public Actor getExpandedActor(int position, Actor recycleActor) {
		return mAdapter.getExpandedActor(getAdapterIndex(position), recycleActor);
	}
	
	@Override
	public int getItemCount() {
		return mRealItemCount;
	}
	
	@Override
	public int getMinimumAdapterIndex() {
		// Circular lists span the whole int range both ways, so scrolling back from 0 is possible.
		return isCircular() ? Integer.MIN_VALUE : mAdapter.getMinimumAdapterIndex();
	}

	@Override
    public int getMaximumAdapterIndex() {
		return isCircular() ? Integer.MAX_VALUE : mAdapter.getMaximumAdapterIndex();
	}
	
	@Override
	public boolean isExpandable(int position) {
		return mAdapter.isExpandable(getAdapterIndex(position));
	}

	@Override
    public boolean isCircular() {
		return mCircular;
	}

	@Override
	public void registerDataObserver(ExpandableDataObserver observer) {
		mRealDataObserver = observer;
		// The wrapped adapter gets the bridge rather than the list's observer, so circularity is
		// recomputed before the list is told of a change.
		mAdapter.registerDataObserver(mDataObserverAdapter);
	}

	@Override
	public void unregisterDataObserver(ExpandableDataObserver observer) {
		mRealDataObserver = null;
		mAdapter.unregisterDataObserver(mDataObserverAdapter);
	}

	@Override
	public void notifyDataChanged() {
		// Goes through the wrapped adapter so that its observer, the bridge, runs and refreshes
		// the count.
		mAdapter.notifyDataChanged();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(getAdapterIndex(position));
	}

	@Override
	public boolean onActiveChanged(int previousPosition, Actor previousActor, int position, Actor actor) {
		return mAdapter.onActiveChanged(getAdapterIndex(previousPosition), previousActor, getAdapterIndex(position), actor);
	}

	private ExpandableDataObserver mDataObserverAdapter = new ExpandableDataObserver() {
		@Override
		public void onExpandableChange() {
			if (mRealDataObserver != null) {
				checkIfCircular();
				mRealDataObserver.onExpandableChange();
			}
		}
	};
}

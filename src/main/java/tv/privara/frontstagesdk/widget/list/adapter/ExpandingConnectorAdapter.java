package tv.privara.frontstagesdk.widget.list.adapter;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Just a connector for Loupe/Expandable adapters that allows to return Loupe actor if `loupe` flag set on true
 */
public class ExpandingConnectorAdapter extends ListAdapter {
	/**
	 * Exposes an ExpandableLoupeListAdapter as a ListAdapter. Positions are forwarded unchanged,
	 * and expanded actors are not exposed.
	 */
	private ExpandableLoupeListAdapter mAdapter;
	private boolean mLoupe;
	
	/**
	 * Adapter to connect
	 * @param adapter - ExpandableLoupeListAdapter
	 * @param loupe - flag that switching loupe/non-loupe mode
	 */
	public ExpandingConnectorAdapter(ExpandableLoupeListAdapter adapter, boolean loupe) {
		mAdapter = adapter;
		mLoupe = loupe;
	}
	
	@Override
	public Object getItem(int index) {
		return mAdapter.getItem(index);
	}
	
	@Override
	public Actor getActor(int index, Actor recycleActor) {
		// The loupe flag is fixed at construction.
		if (mLoupe) {
			return mAdapter.getLoupeActor(index, recycleActor);
		} else {
			return mAdapter.getActor(index, recycleActor);
		} 
	}
	
	@Override
	public boolean isCircular() {
		return mAdapter.isCircular();
	}
	
	@Override
	public int getItemCount() {
		return mAdapter.getItemCount();
	}
	
	@Override
	public boolean onActiveChanged(int previousPosition, Actor previousActor, int position, Actor actor) {
		 return mAdapter.onActiveChanged(previousPosition, previousActor, position, actor);
	}
	
	@Override
	public void notifyDataChanged() {
		// Notifies the wrapped adapter's observer, not a DataObserver registered on this
		// connector.
		mAdapter.notifyDataChanged();
	}

	@Override
	public int getMinimumAdapterIndex() {
		return mAdapter.getMinimumAdapterIndex();
	}

	@Override
	public int getMaximumAdapterIndex() {
		return mAdapter.getMaximumAdapterIndex();
	}
}

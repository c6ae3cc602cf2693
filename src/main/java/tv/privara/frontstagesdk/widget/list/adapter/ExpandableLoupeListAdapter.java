package tv.privara.frontstagesdk.widget.list.adapter;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Base adapter for lists that show a plain, a loupe and optionally an expanded actor for each
 * position.
 */
public abstract class ExpandableLoupeListAdapter {
	private ExpandableDataObserver mDataObserver;
	public interface ExpandableDataObserver {
		public void onExpandableChange();
	}

	/**
	 * Called when active item changes
	 * 
	 * @param previousPosition Position of previous item
	 * @param previousActor Actor of previous item 
	 * @param position Position of new item
	 * @param actor New actor of new item. Could be NULL if no item implemented in this position.
	 * 
	 * @return True if actor is expandable and should be expanded, else False.
	 */
	public boolean onActiveChanged(final int previousPosition, Actor previousActor, int position, Actor actor) {
		return false;
	}
	
	/**
	 * Check if actor type is expandable, according 'position`.
	 *  
	 * @param position Actor position. 
	 * @return True if actor type in position is expandable, else False.
	 */
	public abstract boolean isExpandable(int position);
	
	public void registerDataObserver(ExpandableDataObserver observer) {
		// Only one observer is held, and registering replaces it.
		mDataObserver = observer;
	}
	
	public void unregisterDataObserver(ExpandableDataObserver observer) {
		// Clears the observer whichever one is passed.
		mDataObserver = null;
	}
	
	/**
	 * Notify observer that data has changed.
	 * Must be called after dataset was modified.
	 */
	public void notifyDataChanged() {
		// Does nothing while no observer is registered.
		if (mDataObserver != null) mDataObserver.onExpandableChange();
	}

	/**
	 * Simple actor getter.
	 * 
	 * @param position Actor position
	 * @param recycled View to convert (could be NULL)
	 * @return Instance of loaded Actor
	 */
	public abstract Actor getActor(int position, Actor recycled);
	
	/**
	 * Loupe version Actor getter.
	 * 
	 * @param position Actor position
	 * @param recycled View to convert (could be NULL)
	 * @return Instance of loaded Actor
	 */
	public abstract Actor getLoupeActor(int position, Actor recycled);

	/**
	 * Expanded version of the Item.
	 * If null then expansion would not be supported!
	 * 
	 * @param position Actor position
	 * @param recycled View to convert (could be NULL)
	 * @return Instance of loaded expanded Actor
	 */
	public abstract Actor getExpandedActor(int position, Actor recycled);
	
	public Object getItem(int position) {
		// Returns null unless a subclass overrides it.
		return null; 
	}
	
	/**
	 * Get items count 
	 * 
	 * @return Items count
	 */
	public abstract int getItemCount();

	/**
	 * Get the first position index for this adapter
	 *  
	 * @return First position index
	 */
    public int getMinimumAdapterIndex() {
    	return 0;
	}
	
	/**
	 * Get the last position index for this adapter
	 * Default implementation should return 'getItemCount() - 1'
	 *  
	 * @return Last position index 
	 */
    public int getMaximumAdapterIndex() {
    	// With zero items this returns -1, which is below the default minimum of 0.
    	return getItemCount() - 1; 
    }

	/**
	 * Detect if adapter implements circular conditions
	 * 
	 * @return True if is circular, else false
	 */
    public boolean isCircular() {
    	return false;
    }
}

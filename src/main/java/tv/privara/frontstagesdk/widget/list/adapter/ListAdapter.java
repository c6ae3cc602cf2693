package tv.privara.frontstagesdk.widget.list.adapter;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An abstraction class for Adapters
 * 
 * @param <T> Type of object
 */
public abstract class ListAdapter<T> {
	/**
	 * Only one observer is held, and registering replaces it.
	 */
	private DataObserver mDataObserver;
	public interface DataObserver {
		public void onChange();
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
	
	public void registerDataObserver(DataObserver observer) {
		mDataObserver = observer;
	}
	
	public void unregisterDataObserver(DataObserver observer) {
		// Clears the observer whichever one is passed.
		mDataObserver = null;
	}
	
	/**
	 * Notify observer that data has changed.
	 * Must be called after dataset was modified.
	 */
	public void notifyDataChanged() {
		// Does nothing while no observer is registered.
		if (mDataObserver != null) mDataObserver.onChange();
	}

	/**
	 * 
	 * @param position Actor position
	 * @param recycled View to convert (could be NULL)
	 * @return Instance of loaded Actor
	 */
	public abstract Actor getActor(int position, Actor recycled);
	
	public abstract T getItem(int index);
	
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
    
	public boolean isCircular() {
    	return false;
    }
	
	/**
	 * Get start position in the adapter
	 * @return init adapterIndex
	 */
    public int getStartAdapterIndex() {
    	return 0;
    }
}

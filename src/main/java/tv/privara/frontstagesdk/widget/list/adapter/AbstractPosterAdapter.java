/*
 * Builds poster actors for a list of items, loading each item's image with Picasso into a
 * PosterView. A new PosterView is made only when no recycled actor is given, and its size,
 * background and first highlight are set only then. Every call, recycled or not, starts a fresh
 * image request whose resizing, scaling and error image follow the setter flags. Highlight later
 * moves between actors through onActiveChanged, and subclasses supply only the image path for an
 * item.
 */
package tv.privara.frontstagesdk.widget.list.adapter;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.PosterView;

public abstract class AbstractPosterAdapter<T> extends ListAdapter<T>{
	public enum ScaleType { CROP, INSIDE }
	private boolean mDrawBackground;
	private List<T> mItems = new ArrayList<T>();
	private int mPosterWidth, mPosterHeight;
	private int mActiveIndex = 0;
	private boolean mInBitmap = false;
	private boolean mResize = true;
	private boolean mLoadWithServer = true;
	private int mErrorResId = 0;
	private ScaleType mScaleType = ScaleType.CROP; 	
	
	public AbstractPosterAdapter(List<T> items) {
		this(items, 0, 0);
	}
	public AbstractPosterAdapter(List<T> items, int posterWidth, int posterHeight) {
		this(items, posterWidth, posterHeight, 0, 0);
	}
	public AbstractPosterAdapter(List<T> items, int posterWidth, int posterHeight, int errorResId) {
		this(items, posterWidth, posterHeight, 0, errorResId);
	}
	public AbstractPosterAdapter(List<T> items, int posterWidth, int posterHeight, int activeIndex, int errorResId) {
		mItems = items;
		mPosterWidth = posterWidth;
		mPosterHeight = posterHeight;
		mActiveIndex = activeIndex;
		mErrorResId = errorResId;
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public Actor getActor(int position, Actor recycled) {
		PosterView posterView = null;
		if (recycled == null) {
			posterView = new PosterView(null);
			posterView.setDesiredSize(getPosterWidth(position), getPosterHeight(position));
			posterView.setDrawBackground(mDrawBackground);
			// The highlight is compared against mActiveIndex only at creation; recycled actors
			// keep theirs until onActiveChanged switches it.
			posterView.setHighlight(position == mActiveIndex ? true : false);
			recycled = posterView;
		}
		final PosterView poster = (PosterView)recycled;
		final String imageFile = getSrcImageFile(mItems.get(position));
		
		RequestCreator request = mLoadWithServer ? TheApplication.getPicasso().loadWithServer(imageFile) : TheApplication.getPicasso().load(imageFile); 
		request = request.inBitmap(mInBitmap);
		
		// Resizes only when enabled and at least one dimension is set; with the default 0 x 0 size
		// the image loads at full size and is shown CENTER_INSIDE.
		if (mResize && (mPosterWidth != 0 || mPosterHeight != 0)) {
			// onlyScaleDown keeps images smaller than the target from being enlarged.
			request.resize(mPosterWidth, mPosterHeight).onlyScaleDown();
			if (mScaleType == ScaleType.CROP) {
				request = request.centerCrop();
			} else {
				request = request.centerInside();
				poster.setScaleType(ImageActor.ScaleType.CENTER_INSIDE);
			}
		} else {
			poster.setScaleType(ImageActor.ScaleType.CENTER_INSIDE);
		}
		
		// An error resource of 0 means no fallback image is set.
		if (mErrorResId != 0) request.error(mErrorResId);
		
		request.into(poster);

		return recycled;
	}

	protected abstract String getSrcImageFile(T item);

	/**
	 * Takes the index so subclasses can size posters per position; the base ignores it and returns
	 * the fixed width.
	 */
	public int getPosterWidth(int index) {
		return mPosterWidth;
	}
	
	public int getPosterHeight(int index) {
		return mPosterHeight;
	}
	
	@Override
	public int getItemCount() {
		return mItems.size();
	}
	
	@Override
	public boolean onActiveChanged(final int previousPosition, Actor previousActor, int position, Actor actor) {
		if (previousActor != null) ((PosterView)previousActor).setHighlight(false);
		if (actor != null) ((PosterView)actor).setHighlight(true);
		// Returns false so the list never expands a poster.
		return false;
	}
	
	public void setScaleType(ScaleType scaleType) {
		mScaleType = scaleType;
	}
	
	public void setInBitmap(boolean inBitmap) {
		mInBitmap = inBitmap;
	}

	public void setActiveIndex(int position) {
		mActiveIndex = position;
	}

	public void setLoadWithServer(boolean value) {
		mLoadWithServer = value;
	}
	
	public void setResize(boolean value) {
		mResize = value;
	}

	public void setDrawBackground(boolean drawBackground) {
		mDrawBackground = drawBackground;
	}
}

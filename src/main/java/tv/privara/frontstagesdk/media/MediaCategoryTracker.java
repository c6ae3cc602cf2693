/*
 * Process-wide holder of a single category id, where INVALID_CATEGORY (-3) means none is set and
 * reset restores that state.
 */
package tv.privara.frontstagesdk.media;

public class MediaCategoryTracker {

	public static final int INVALID_CATEGORY = -3;
	private int mCategoryId = INVALID_CATEGORY;

	public int getCategoryId() {
		return mCategoryId;
	}

	public void setCategoryId(int categoryId) {
		mCategoryId = categoryId;
	}

	public void reset() {
		mCategoryId = INVALID_CATEGORY;
	}

	public static MediaCategoryTracker getInstance() {
		return INSTANCE;
	}

	private static final MediaCategoryTracker INSTANCE = new MediaCategoryTracker();
}

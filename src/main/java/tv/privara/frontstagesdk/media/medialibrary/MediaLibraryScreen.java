/*
 * A screen that lists media library categories in a vertical expandable list, with a spinner actor
 * added over it. onCreate builds both actors and then fill installs a CategoriesAdapter with
 * recording and movie categories. The adapter observes the ordered-VOD and subscribed-SVOD caches
 * on the Gdx thread and refreshes the list on each result or error; onDestroy removes it from
 * both. Expanding a category builds a MediaLibraryExpandedGroup filled with that category's items,
 * and a category is expandable only when it has items.
 */
package tv.privara.frontstagesdk.media.medialibrary;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.cache.ResponseCache;
import tv.privara.frontstagesdk.cache.orders.OrderedVodCache;
import tv.privara.frontstagesdk.cache.orders.PvrCache;
import tv.privara.frontstagesdk.cache.orders.SubscribedSvodCache;
import tv.privara.frontstagesdk.model.Household;
import tv.privara.frontstagesdk.model.PvrOrderModel;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.Spinner;
import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;
import tv.privara.frontstagesdk.widget.list.adapter.SimpleTextLoupeListAdapter;

/**
 * Screen that show Media Library items.
 */
public class MediaLibraryScreen extends AbstractScreen {
	
	/**
	 * These are stored in CategoryItem.id. Any id other than MOVIES or SERIALS is treated as the
	 * recordings category.
	 */
	private static int PROGRAMS = 0;
	private static int MOVIES = 1;
	private static int SERIALS = 2;
	
	/**
	 * These are process-wide singletons shared by every screen instance; the adapter registers
	 * itself on them.
	 */
	private static OrderedVodCache sOrderedVodCache = OrderedVodCache.getInstance();
	private static SubscribedSvodCache sSubscribedSvodCache = SubscribedSvodCache.getInstance();

	private VerticalExpandableList mCategoriesList;
	private CategoriesAdapter mCategoriesAdapter;
	private Spinner mProgressBar;
	
	public MediaLibraryScreen(GLListener glListener) {
		super(glListener);
	}
	
	@Override
	public void onCreate(GLIntent intent) {
		super.onCreate(intent);
		
		setHubButton(true);
		setQuickChannelButton(true);
		
		// Library categories list.
		mCategoriesList = new VerticalExpandableList(null);
		mCategoriesList.setDesiredSize(-1, -1);
		mCategoriesList.setGravity(Gravity.CENTER);
		addActor(mCategoriesList);
		
		// Progress bar.
		mProgressBar = new Spinner(null);
		mProgressBar.setDesiredSize(-2, -2);
		mProgressBar.setSpinnerStyle(Spinner.SpinnerStyle.MEDIUM);
		mProgressBar.setVisibility(3);
		mProgressBar.setGravity(Gravity.CENTER);
		addActor(mProgressBar);
		
		// This must run after mCategoriesList exists, because it sets the adapter on it.
		fill();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter observes process-wide caches, so it stops observing them with the screen.
		sOrderedVodCache.removeObserver(mCategoriesAdapter);
		sSubscribedSvodCache.removeObserver(mCategoriesAdapter);
	}
	
	private void fill() {
		// Recordings come first and movies second, and both titles are upper-cased.
		List<CategoryItem> data = new ArrayList<MediaLibraryScreen.CategoryItem>();
		data.add(new CategoryItem(TextHelper.upperCaseString(TextHelper.getString(R.string.library_pvr_title)), PROGRAMS));
		data.add(new CategoryItem(TextHelper.upperCaseString(TextHelper.getString(R.string.library_movie_title)), MOVIES));
		mCategoriesAdapter = new CategoriesAdapter(getGlListener(), data);
		mCategoriesList.setAdapter(mCategoriesAdapter);
	}

	private static class CategoriesAdapter extends SimpleTextLoupeListAdapter<CategoryItem> implements ResponseCache.Observer<List<VODShortItemModel>> {
		
		private GLListener mGLListener;
		/**
		 * A snapshot taken once in the constructor; the cache notifications below do not rebuild
		 * it.
		 */
		private List<PvrOrderModel> mPvrOrders;

		public CategoriesAdapter(GLListener glListener, List<CategoryItem> list) {
			super(list);
			
			mGLListener = glListener;
			
			// Registering in the constructor pairs with the removal in the screen's onDestroy.
			sOrderedVodCache.observeOnGdxThread(this);
			sSubscribedSvodCache.observeOnGdxThread(this);

            setupPvrOrders();
		}

        // For an inactive household only recordings of known channels are shown.
        private void setupPvrOrders() {
            mPvrOrders = new ArrayList<PvrOrderModel>();
            List<PvrOrderModel> listPvrOrder = PvrCache.getInstance().getPvrOrders();
            Household user = TheApplication.getAuthManager().getUser();
            // A null user is handled like an active household, so every order is kept. For
            // example, with an inactive household and three orders, one of them on a channel
            // ChannelsCache does not know, two are shown.
            if (user == null || user.isHouseholdActive())
                mPvrOrders = listPvrOrder;
            else {
                ChannelsCache channelsCache = ChannelsCache.getInstance();
                for (PvrOrderModel p : listPvrOrder) {
                    if(channelsCache.getChannel(p.channelId) != null)
                        mPvrOrders.add(p);
                }
            }
        }

        @Override
		protected String getText(int position) {
			return getItem(position).name;
		}
		
		@Override
		public Actor getExpandedActor(int position, Actor expandedItemView) {
			// A non-null view is returned unchanged, so its items are fixed when it is first
			// created.
			MediaLibraryExpandedGroup expandedGroup = (MediaLibraryExpandedGroup) expandedItemView;
			if (expandedGroup == null) {
				expandedGroup = new MediaLibraryExpandedGroup(null, mGLListener);
				expandedGroup.setDesiredSize(-1, -2);
				
				CategoryItem item = getItem(position);
				// MOVIES shows valid ordered VODs, SERIALS shows the subscribed SVOD value, and
				// anything else shows the filtered recordings.
				if (item.id == MOVIES) {
					expandedGroup.setVod(sOrderedVodCache.getValidOrderedVods());
				} else if (item.id == SERIALS) {
					expandedGroup.setVod(sSubscribedSvodCache.getValue());
				} else {
					expandedGroup.setPvr(mPvrOrders);
				}
			}
			return expandedGroup;
		}
		
		@Override
		public boolean isExpandable(int position) {
			// A null cache list means it is not loaded yet: this asks for a load and returns
			// false. The later onNext or onError refresh then asks again, and an empty list also
			// gives false.
			final CategoryItem item = getItem(position);
			boolean isExpand = false;
			
			if (item.id == MOVIES) {
				List<VODShortItemModel> movies = sOrderedVodCache.getValidOrderedVods();
				if (movies == null) {
					sOrderedVodCache.updateIfEmpty();
				} else if (movies.size() > 0) {
					isExpand = true;
				}
			} else if (item.id == SERIALS) {
				List<VODShortItemModel> serials = sSubscribedSvodCache.getValue();
				if (serials == null) {
					sSubscribedSvodCache.updateIfEmpty();
				} else if (serials.size() > 0) {
					isExpand = true;
				}
			} else {
				// if programs item.
				isExpand = mPvrOrders.size() > 0 ? true : false;
			}
			
			return isExpand;
		}

		@Override
		public void onNext(List<VODShortItemModel> data) {
			// Both a result and an error refresh the list, so isExpandable is evaluated again
			// after every load attempt.
			notifyDataChanged();
		}
		
		@Override
		public void onError(ExceptionWithErrorCode error) {
			notifyDataChanged();
		}
		
	}

	/**
	 * name is the displayed, upper-cased title and id is one of the category constants.
	 */
	private static class CategoryItem {
		public String name;
		public int id;

		public CategoryItem(String name, int id) {
			this.name = name;
			this.id = id;
		}
	}
	
	@Override
	public boolean keyDown(int keycode, int shortcutFlags) {
		// The categories list gets the key first; the screen handles it only when the list returns
		// false.
		return GdxHelper.keyDown(mCategoriesList, keycode, shortcutFlags) || super.keyDown(keycode, shortcutFlags);
	}
	
	@Override
	public boolean keyUp(int keycode) {
		return GdxHelper.keyUp(mCategoriesList, keycode) || super.keyUp(keycode);
	}

}

/*
 * Shows a service's VOD categories as an expandable vertical list, one row per category name.
 * onCreate builds the adapter, list and spinner from the ScreenConfigurator, then asks VodCache
 * for the categories with this screen as receiver. onReceive or onError then hides the spinner. On
 * success the adapter is filled and the row for the tracked or item's category is made active. A
 * poster click opens an asset screen for that item, tagged with the active row's first category
 * id.
 */
package tv.privara.frontstagesdk.media.common;

import android.support.annotation.Nullable;
import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.cache.vod.VodCache;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.media.MediaCategoryTracker;
import tv.privara.frontstagesdk.media.multirow.MultiRowCategoriesAdapter;
import tv.privara.frontstagesdk.media.multirow.MultirowExpandedGroup;
import tv.privara.frontstagesdk.model.CategoryModel;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.Spinner;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class ContentCategoriesScreen extends AbstractScreen implements
        VodCache.ResultReceiver<List<CategoryModel>>,
        MultiRowCategoriesAdapter.PosterClickListener {

    private ContentCategoriesAdapter mCategoriesAdapter;
    private VerticalExpandableList mCategoriesList;
    private Spinner mProgressBar;

    public ContentCategoriesScreen(GLListener listener) {
        super(listener);
        // The screen registers itself only when ImageActor.sBScreens exists.
        if (ImageActor.sBScreens != null) {
            ImageActor.sBScreens.addObject(this);
        }
    }

    @Override
    public void onCreate(GLIntent glIntent) {
        super.onCreate(glIntent);

        setHubButton(true);
        setQuickChannelButton(true);

        ScreenConfigurator conf = getScreenConfiguration();
        AbstractVodService service = conf.getAbstractVodService();
        VODShortItemModel vodShortItem = conf.getVODShortItem();

        mCategoriesAdapter = new ContentCategoriesAdapter(service, vodShortItem);

        mCategoriesList = new VerticalExpandableList(null);
        mCategoriesList.setDesiredSize(-1, -1);
        mCategoriesList.setGravity(Gravity.CENTER);
        // Poster-element actors handed back by this list are cast to MultirowExpandedGroup and
        // recycled, so any poster actor supplied for it must be of that type.
        mCategoriesList.setActorRecyclerListener(new VerticalExpandableList.ExpandableActorRecyclerListener() {
            @Override
            public void onActorRecycled(AbsList list, @Nullable Actor expandableActor, @Nullable Actor billboardActor, @Nullable Actor posterElementsActor) {
                if (posterElementsActor != null) {
                    ((MultirowExpandedGroup) posterElementsActor).recycle();
                }
            }
        });
        addActor(mCategoriesList);

        mProgressBar = new Spinner(null);
        mProgressBar.setDesiredSize(-2, -2);
        mProgressBar.setSpinnerStyle(Spinner.SpinnerStyle.MEDIUM);
        mProgressBar.setVisibility(1);
        mProgressBar.setGravity(Gravity.CENTER);
        addActor(mProgressBar);

        mCategoriesAdapter.setPosterClickListener(this);

        addKeyable(mCategoriesList);

        // The request comes last, after the adapter, list and spinner exist, because onReceive and
        // onError use all three.
        VodCache.getInstance().getCategories(service, this);
    }

    @Override
    protected ContentCategoriesScreen.ScreenConfigurator getScreenConfiguration() {
        return (ContentCategoriesScreen.ScreenConfigurator) super.getScreenConfiguration();
    }

    @Override
    public void onLayout(int width, int height) {
    }

    @Override
    public void onPosterClicked(VODShortItemModel item) {
        if (item != null) {
            // The category id comes from the row that is active when the poster is clicked; -3 is
            // passed on when that row has no categories.
            int categoryId = mCategoriesAdapter.getCategoryId(mCategoriesList.getActiveIndex());
            GLIntent i = GLListener.getScreenFactory().createAssetScreenIntent(item, categoryId);
            startScreen(i);
        }
    }

    @Override
    public void onReceive(List<CategoryModel> result) {
        mProgressBar.setVisibility(3);

        // Items are set before the adapter is attached, so the list reads row counts and titles
        // from the freshly grouped data.
        mCategoriesAdapter.setItems(result);
        mCategoriesList.setAdapter(mCategoriesAdapter);

        // Determine and apply category index by category id
        ScreenConfigurator configurator = getScreenConfiguration();
        VODShortItemModel vodShortItem = configurator.getVODShortItem();

        if (vodShortItem != null) {
            // The tracker's id takes priority; -3 means it holds none, and then the item's first
            // listed category is tried.
            int categoryId = MediaCategoryTracker.getInstance().getCategoryId();

            if (categoryId == -3) {
                List<Integer> categoryIds = vodShortItem.categoryIds;
                if (categoryIds != null && !categoryIds.isEmpty()) {
                    categoryId = categoryIds.get(0);
                }
            }

            // When neither source gives an id, the active row is left unchanged; an id that
            // matches no row selects row 0.
            if (categoryId != -3) {
                int index = mCategoriesAdapter.getIndexByCategoryId(categoryId);

                mCategoriesList.setActiveIndex(index);
            }
        }
    }

    @Override
    public void onError(ExceptionWithErrorCode exception) {
        mProgressBar.setVisibility(3);

        PopupMessagesController.show(exception, PopupMessage.PopupType.SCREEN);
    }

    @Override
    public boolean onBackPressed() {
        // With no pages stacked behind this screen, back goes to the top-level screen and returns
        // false instead of using the default back handling.
        if (getGlListener().mStackPages.isEmpty()) {
            getGlListener().startTopLevelScreen();
            return false;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Carries the VOD service whose categories are listed and an optional item. The one-argument
     * constructor leaves the item null, which skips the row selection in onReceive.
     */
    public static class ScreenConfigurator implements AbstractScreen.ScreenConfigurator {

        private final VODShortItemModel mVODShortItem;
        private final AbstractVodService mAbstractVodService;

        public ScreenConfigurator(AbstractVodService abstractVodService) {
            this(abstractVodService, null);
        }

        public ScreenConfigurator(AbstractVodService abstractVodService, VODShortItemModel vodShortItem) {
            mAbstractVodService = abstractVodService;
            mVODShortItem = vodShortItem;
        }

        public AbstractVodService getAbstractVodService() {
            return mAbstractVodService;
        }

        public VODShortItemModel getVODShortItem() {
            return mVODShortItem;
        }
    }

}

/*
 * Shows a horizontally scrolling, multi-row poster grid for a set of VOD categories, with a
 * centred name caption, edge arrows, a row-highlight decorator and a loading spinner. The
 * constructor builds the actor tree and fills the list from VodCache right away, either
 * synchronously from cached items or through an asynchronous request whose receiver calls
 * setAssets. Poster and scroll-state callbacks refresh the caption, toggle the arrows and, near
 * the end of the list, request further pages, which updateAssets re-reads from the cache into the
 * same adapter. Horizontal keys go to the list and vertical keys go to the adapter.
 */
package tv.privara.frontstagesdk.media.multirow;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.vod.VodCache;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.model.CategoryModel;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.PosterView;
import tv.privara.frontstagesdk.widget.Spinner;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.HorizontalList;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class MultirowExpandedGroup extends FrameGroup {

    /**
     * Requested only when the cache holds no items for these categories at construction time; each
     * later page asks for NEXT_LOADING_COUNT more.
     */
    private static final int INITIAL_LOADING_COUNT = 100;
    private static final int NEXT_LOADING_COUNT = 150;

    private static final int ARROW_SIZE = MiscHelper.getPixelDimen(R.dimen.multirow_expanded_group_arrow_size);
    private static final int ARROW_MARGIN = MiscHelper.getPixelDimen(R.dimen.multirow_expanded_group_arrow_margin);

    private static final int POSTER_WIDTH = MiscHelper.getPixelDimen(R.dimen.narrow_frame_poster_width);
    private static final int POSTER_HEIGHT = MiscHelper.getPixelDimen(R.dimen.narrow_frame_poster_height);

    private static final int MAX_ROW_COUNT = MiscHelper.getInt(R.integer.max_row_count_for_vod_list);

    /**
     * Read once in the static initializer, so Gdx.graphics must already be available when this
     * class is first loaded.
     */
    private static final int SCREEN_WIDTH = Gdx.graphics.getWidth();

    private final VodCache mVodCache = VodCache.getInstance();

    final Spinner mProgressBar;
    final MultiRowPosterListDecorator mDecorator;

    private ImageActor mRightArrow;
    private ImageActor mLeftArrow;
    final HorizontalList mAssets;
    private TextActor mAssetName;

    /**
     * Prevents overlapping next-page requests; it is set in updateNextAssetsIfNeeded and cleared
     * by updateAssets or onError.
     */
    private boolean mNextLoading = false;
    private AbstractVodService mAbstractVodService;
    private List<Integer> mCategoriesIds;
    /**
     * Sum of the categories' quantity fields, used to decide whether more pages exist. For
     * example, categories of 120 and 80 give 200, so after an initial 100 items a further page is
     * still requested.
     */
    private int mVodTotalCount = 0;
    private MultiRowAssetPosterAdapter mAssetsAdapter;
    final MultiRowAssetPosterAdapter.PosterBehaviorListener mPosterBehaviorListener;
    /**
     * Poster to make active once items arrive; when null, setAssets starts at column 0, row 0.
     */
    private final VODShortItemModel mVODShortItemToSet;

    /**
     * Handles the first asynchronous load and builds a fresh adapter from the received list.
     */
    private VodCache.ResultReceiver mInitialVodResult = new BaseVodResultReceiver() {
        @Override
        public void onReceive(List<VODShortItemModel> result) {
            setAssets(result);
        }
    };

    /**
     * Ignores the received list and lets updateAssets re-read the full cached list instead.
     */
    private VodCache.ResultReceiver mUpdateVodResult = new BaseVodResultReceiver() {
        @Override
        public void onReceive(List<VODShortItemModel> result) {
            updateAssets();
        }
    };

    public MultirowExpandedGroup(final MultiRowCategoriesAdapter.PosterClickListener posterClickListener, AbstractVodService abstractVodService, List<CategoryModel> categories, VODShortItemModel vodItemToSet) {
        super(null);
        setLayoutWithGravity(true);

        mAbstractVodService = abstractVodService;
        mCategoriesIds = CategoryModel.toCategoryIds(categories);
        // The categories list must be non-null; an empty list gives a total of 0, so no further
        // page is ever requested.
        mVodTotalCount = caclVodCount(categories);

        mVODShortItemToSet = vodItemToSet;

        mProgressBar = new Spinner(null);
        mProgressBar.setDesiredSize(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mProgressBar.setSpinnerStyle(Spinner.SpinnerStyle.MEDIUM);
        // The spinner starts at visibility 1 and is switched to 3 by setAssets or by a load error.
        mProgressBar.setVisibility(1);
        mProgressBar.setGravity(Gravity.CENTER);

        mDecorator = new MultiRowPosterListDecorator(null);
        mDecorator.setDesiredSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mDecorator.setFrameSize(POSTER_WIDTH, POSTER_HEIGHT, MiscHelper.getIntPixelDimen(R.dimen.image_double_focus_line_size));
        mDecorator.setGravity(Gravity.CENTER);
        // The decorator stays at 3 until setAssets has an adapter whose row count it can reflect.
        mDecorator.setVisibility(3);

        LinearGroup linearGroup = new LinearGroup(null);
        linearGroup.setDesiredSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        linearGroup.setOrientation(1);
        linearGroup.setGravity(Gravity.CENTER);
        linearGroup.setBaseLineAligned(true);

        FrameGroup frameGroup = new FrameGroup(null);
        frameGroup.setLayoutWithGravity(true);
        frameGroup.setDesiredSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        mRightArrow = new ImageActor(null);
        mRightArrow.setDesiredSize(ARROW_SIZE, ARROW_SIZE);
        MiscHelper.setColorFrom(mRightArrow.color, R.color.active_color);
        mRightArrow.setImageResource(R.drawable.arrow_right);
        mRightArrow.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mRightArrow.setMargin(0, ARROW_MARGIN, 0 ,0);
        mRightArrow.setVisibility(3);
        // The arrows are added above the list in frameGroup, so this keeps them from taking
        // touches meant for the posters underneath.
        mRightArrow.touchable = false;

        mLeftArrow = new ImageActor(null);
        mLeftArrow.setDesiredSize(ARROW_SIZE, ARROW_SIZE);
        MiscHelper.setColorFrom(mLeftArrow.color, R.color.active_color);
        mLeftArrow.setImageResource(R.drawable.arrow_left);
        mLeftArrow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mLeftArrow.setMargin(ARROW_MARGIN, 0, 0, 0);
        mLeftArrow.setVisibility(3);
        mLeftArrow.touchable = false;

        mAssets = new HorizontalList(null);
        mAssets.setDesiredSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mAssets.setMinimumSize(0, POSTER_HEIGHT);
        mAssets.setGravity(Gravity.CENTER);
        mAssets.setItemChildTouchable(true);
        mAssets.setActiveItemTouchable(true);
        mAssets.setBackgroundColor(Color.BLACK);
        mAssets.setEnableDrawSpinner(true);
        mAssets.setActorRecyclerListener(new AbsList.ActorRecyclerListener() {
            @Override
            public void onActorRecycled(AbsList list, Actor actor) {
                // The cast expects every recycled actor to be a MultiRowPosterView from
                // MultiRowAssetPosterAdapter.
                MultiRowAssetPosterAdapter.MultiRowPosterView multiRowPosterView = (MultiRowAssetPosterAdapter.MultiRowPosterView) actor;
                if (multiRowPosterView != null) {
                    multiRowPosterView.recycle();
                }
            }
        });
        mAssets.setNotifyAdapterOnChanged(true);
        mAssets.setUserNotifyFirstActiveChangedForce(true);

        mAssets.setItemClickListener(new AbsList.ItemClickListener() {
            @Override
            public boolean onItemClickListener(AbsList list, ListAdapter<?> adapter, boolean isEvent,
                                               int position, Actor view) {
                // Poster clicks are handled by mPosterBehaviorListener
                return true;
            }
        });
        mAssets.setScrollStateChangeListener(new AbsList.ScrollStateChangeListener() {
            @Override
            public void onScrollStateChanged(int scrollState) {
                // When idle, the name shown follows the active poster, and the arrows are
                // recomputed.
                if (scrollState == AbsList.IDLE_SCROLL_STATE) {
                    // The adapter is null until the first batch of items has been set.
                    if (mAssetsAdapter != null) {
                        VODShortItemModel activeItem = mAssetsAdapter.getActivePoster();
                        if(activeItem != null) {
                            onUpdate(activeItem);
                        }
                    }
                    updateArrows();
                }
            }
        });

        mPosterBehaviorListener = new MultiRowAssetPosterAdapter.PosterBehaviorListener() {
            @Override
            public void onPosterClicked(VODShortItemModel vodProduct, HorizontalList abstractList, PosterView posterView, int position, boolean isActivePoster, int column, int row) {
                // A click on the active poster is forwarded to the outer listener. A click
                // elsewhere only moves the focus: for example, a poster at column 4, row 2 while
                // column 3 is active scrolls the list to 4 and moves the decorator to row 2.
                if(isActivePoster) {
                    if(posterClickListener != null) {
                        posterClickListener.onPosterClicked(vodProduct);
                    }
                }else {
                    if (abstractList.getActiveIndex() != column) {
                        abstractList.smoothScrollToIndex(column);
                    }
                    mDecorator.setCountAndIndex(mAssetsAdapter.getFitRowCount(), row);
                    onUpdate(vodProduct);
                }
            }

            @Override
            public void onActivePosterChanged(VODShortItemModel vodProduct, HorizontalList horizontalList, int index, int column, int row) {
                // In SCROLL_ACTIVE_SCROLL_STATE the name is not updated here. The scroll-state
                // listener refreshes it when the state returns to IDLE_SCROLL_STATE.
                if (horizontalList.getScrollState() != AbsList.SCROLL_ACTIVE_SCROLL_STATE) {
                    onUpdate(vodProduct);
                }
                updateArrows();
                // Each change of the active poster is also the trigger for paging, so scrolling to
                // the end loads the next batch.
                updateNextAssetsIfNeeded();

            }
        };

        // This must run after mPosterBehaviorListener is assigned, because setAssets passes that
        // listener into the new adapter.
        setInitialAssets();

        mAssetName = new TextActor(null);
        mAssetName.setDesiredSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mAssetName.setAlignment(BitmapFont.HAlignment.CENTER);
        mAssetName.setScrollHorizontal(true);
        mAssetName.setSingleLine(true);
        mAssetName.setMargin(0, 0, 0, MiscHelper.getPixelDimen(R.dimen.default_components_margin));
        mAssetName.setFontStyle(TextActor.FontStyle.BOLD);
        mAssetName.setResourceFontSize(R.dimen.vod_categories_name_font_size);

        // mAssets is added to frameGroup first, so the decorator and arrows draw on top of the
        // posters.
        addActor(mProgressBar);
        addActor(linearGroup);
        linearGroup.addActor(frameGroup);
        linearGroup.addActor(mAssetName);
        frameGroup.addActor(mAssets);
        frameGroup.addActor(mDecorator);
        frameGroup.addActor(mRightArrow);
        frameGroup.addActor(mLeftArrow);
    }

    /**
     * The caption is set through GdxHelper.runOnGdxThread so the change reaches the text actor on
     * the rendering thread, whichever thread calls this. A null item passes null to
     * upperCaseString.
     */
    private void onUpdate(final VODShortItemModel item) {
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                mAssetName.setText(TextHelper.upperCaseString(item != null ? item.getName() : null));
            }
        });
    }

    /**
     * Each arrow gets visibility 3 while the list reports overscroll at that edge, and 1
     * otherwise.
     */
    private void updateArrows() {
        mRightArrow.setVisibility(mAssets.hasEndOverScroll() ? 3 : 1);
        mLeftArrow.setVisibility(mAssets.hasStartOverScroll() ? 3 : 1);
    }

    private void setInitialAssets() {
        List<VODShortItemModel> vodItems = mVodCache.getCachedAssetsByCategoryId(mAbstractVodService, mCategoriesIds);
        // A non-empty cache is shown synchronously. A null or empty cache starts an asynchronous
        // request handled by mInitialVodResult.
        if(vodItems != null && vodItems.size() > 0) {
            setAssets(vodItems);
        }else {
            mVodCache.getAssetsByCategoryId(mAbstractVodService, mCategoriesIds, INITIAL_LOADING_COUNT, mInitialVodResult);
        }
    }

    private void setAssets(List<VODShortItemModel> assets) {
        // Every call replaces the adapter, so the previous one and its row state are discarded.
        mProgressBar.setVisibility(3);

        mAssetsAdapter = new MultiRowAssetPosterAdapter(POSTER_WIDTH, POSTER_HEIGHT, MAX_ROW_COUNT, SCREEN_WIDTH, mAssets, mPosterBehaviorListener);
        mAssetsAdapter.setAssets(assets);

        // hIndex selects the list column and vIndex the highlighted row within the fitted rows.
        MultiRowAssetPosterAdapter.SetActiveResult setActiveResult = new MultiRowAssetPosterAdapter.SetActiveResult(0, 0);
        if (mVODShortItemToSet != null) {
            setActiveResult = mAssetsAdapter.setActive(mVODShortItemToSet);
        }

        Log.trace(Log.GL, "select vod item in =", setActiveResult);

        mDecorator.setVisibility(1);
        mDecorator.setCountAndIndex(mAssetsAdapter.getFitRowCount(), setActiveResult.vIndex);
        // The adapter is attached before setActiveIndex so the column index refers to the new
        // data.
        mAssets.setAdapter(mAssetsAdapter);
        mAssets.setActiveIndex(setActiveResult.hIndex);
    }

    private void updateNextAssetsIfNeeded() {
        // All four conditions must hold. For example, with a total of 200, 100 items loaded, the
        // end overscroll reached and no request in flight, 150 more items are requested.
        if (!mNextLoading && mAssetsAdapter != null && mAssetsAdapter.getAssetCount() < mVodTotalCount && mAssets.hasEndOverScroll()) {
            setNextLoading(true);
            mVodCache.getNextAssetsByCategoryId(mAbstractVodService, mCategoriesIds, NEXT_LOADING_COUNT, mUpdateVodResult);
        }

    }

    private void updateAssets() {
        // The flag is cleared before the cache is read, so paging can resume even when the cache
        // returns null.
        setNextLoading(false);

        if (mAssetsAdapter != null) {
            List<VODShortItemModel> vodItems = mVodCache.getCachedAssetsByCategoryId(mAbstractVodService, mCategoriesIds);
            if(vodItems != null) {
                // The whole cached list is passed again rather than only the new page, so the
                // adapter is expected to accept the growing list.
                mAssetsAdapter.setAssets(vodItems);
            }
        }
    }

    private void setNextLoading(boolean nextLoading) {
        // The list's trailing spinner mirrors the paging flag.
        mAssets.showSpinner(false, nextLoading);
        mNextLoading = nextLoading;
    }

    public void recycle() {
        mAssets.recycleAll();
    }

    /**
     * This asks the list to lay itself out again with its current adapter.
     */
    public void updateList() {
        if (mAssets != null) {
            mAssets.requestLayout();
        }
    }

    @Override
    public boolean keyDown(int keycode, int character) {
        if (mAssets != null) {
            // Left and right keys move between columns in the list, and up and down keys let the
            // adapter move between rows. Keys neither consumes fall through to FrameGroup.
            if (Keys.isHorzNav(keycode) && mAssets.keyDown(keycode, character)) {
                return true;
            }
            if (Keys.isVertNav(keycode) && mAssetsAdapter != null && mAssetsAdapter.keyDown(keycode)) {
                return true;
            }
        }
        return super.keyDown(keycode, character);
    }

    @Override
    public boolean keyUp(int keycode) {
        // Key releases are offered only to the adapter before falling through.
        if (mAssetsAdapter != null && mAssetsAdapter.keyUp(keycode)) {
            return true;
        }
        return super.keyUp(keycode);
    }

    /**
     * An empty list returns 0, and a null list throws a NullPointerException.
     */
    private static int caclVodCount(List<CategoryModel> categories) {
        int result = 0;
        for (CategoryModel category : categories) {
            result += category.quantity;
        }

        return result;
    }

    /**
     * Both the initial load and paging failures end here. It hides the spinner, clears the paging
     * flag so a later scroll can retry, and shows the error as a screen popup.
     */
    private abstract class BaseVodResultReceiver implements VodCache.ResultReceiver<List<VODShortItemModel>> {
        @Override
        public void onError(ExceptionWithErrorCode error) {
            mProgressBar.setVisibility(3);
            setNextLoading(false);

            PopupMessagesController.show(error.getErrorHeader(), error.getErrorText(), PopupMessage.PopupType.SCREEN);
        }
    }

}

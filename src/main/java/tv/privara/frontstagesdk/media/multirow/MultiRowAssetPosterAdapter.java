/*
 * Lays out a flat list of VOD assets as a horizontal list of columns. Each column is a vertical
 * group of up to mFitRowCount cells, filled column by column, so asset i lands in column i / rows
 * and row i % rows. setAssets must run before any method that reads mAssets, because it computes
 * the row and column counts the host list relies on. The selected cell lives in mHIndex/mVIndex
 * and the highlighted poster in mOldHighlighted. Clicks, vertical D-pad keys, Enter and host
 * column changes all update this shared state and report to the PosterBehaviorListener. Cells past
 * the last asset get solid stub rectangles.
 */
package tv.privara.frontstagesdk.media.multirow;

import android.view.Gravity;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.squareup.picasso.Picasso;

import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.PosterView;
import tv.privara.frontstagesdk.widget.RectangleShape;
import tv.privara.frontstagesdk.widget.list.HorizontalList;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;

public class MultiRowAssetPosterAdapter extends ListAdapter<VODShortItemModel> {
    private static final Color STUB_COLOR = MiscHelper.colorFrom(R.color.screen_background);
    /**
     * Gap between the cells stacked in one column.
     */
    private static final int MULTI_ROW_POSTER_DIVIDER = MiscHelper.getIntPixelDimen(R.dimen.image_double_focus_line_size);

    private List<VODShortItemModel> mAssets;
    private int mPosterWidth;
    private int mPosterHeight;
    private PosterBehaviorListener mPosterBehaviorListener;
    /**
     * Poster currently drawn highlighted; it is un-highlighted before another takes its place.
     */
    private PosterView mOldHighlighted;
    private HorizontalList mHost;
    private int mMaxRowCount = 1;
    private int mMultiItemCount = 0;
    /**
     * Rows per column, never below 1 after calcParams; mMultiItemCount is the column count the
     * host sees as its item count.
     */
    private int mFitRowCount = 0;
    /**
     * Selected column and row; the selected asset index is mHIndex * mFitRowCount + mVIndex.
     */
    private int mHIndex = 0;
    private int mVIndex = 0;
    private float mFrameWidth;

    public MultiRowAssetPosterAdapter(int posterWidth,
                                      int posterHeight,
                                      int maxRowCount,
                                      int frameWidth,
                                      HorizontalList host,
                                      PosterBehaviorListener posterBehaviorListener) {
        mPosterWidth = posterWidth;
        mPosterHeight = posterHeight;
        mMaxRowCount = maxRowCount;
        mFrameWidth = frameWidth;
        mHost = host;
        mPosterBehaviorListener = posterBehaviorListener;
    }

    /**
     * Example: frame 1000, poster 240 and 10 assets give round(4.17) = 4 and 10 / 4 = 2.5, so 3
     * rows; with mMaxRowCount 2 that is capped to 2 rows, and ceil(10 / 2) gives 5 columns.
     */
    private void calcParams() {
        int count = mAssets.size();
        int itemsInRow = Math.round(mFrameWidth / mPosterWidth);
        mFitRowCount = 1;
        float fItemsInRow = ((float) count / itemsInRow);
        int iItemInRow = (int) fItemsInRow;
        // Rounds the quotient up, so a partly filled last group still counts as a row.
        if (fItemsInRow == iItemInRow) {
            mFitRowCount = iItemInRow;
        } else {
            mFitRowCount = iItemInRow + 1;
        }
        mFitRowCount = Math.min(mFitRowCount, mMaxRowCount);
        // An empty list yields 0 rows here; forcing at least 1 keeps the later divisions by
        // mFitRowCount valid, and the column count becomes 0.
        mFitRowCount = Math.max(mFitRowCount, 1);

        mMultiItemCount = count / mFitRowCount;
        if (count % mFitRowCount != 0) {
            mMultiItemCount++;
        }
    }

    @Override
    public VODShortItemModel getItem(int position) {
        return mAssets.get(position);
    }

    @Override
    public Actor getActor(final int hIndex, Actor recycled) {
        if (recycled == null || !((MultiRowPosterView) recycled).matchesColumn(hIndex)) {
            final MultiRowPosterView mrpv = new MultiRowPosterView(null);
            recycled = mrpv;
            mrpv.mColumnIndex = hIndex;
            mrpv.setDesiredSize(-2, -2);
            final int totalCount = mAssets.size();
            for (int vIndex = 0; vIndex < mFitRowCount; vIndex++) {
                // Column-major index; with 2 rows, column 3, row 1 maps to asset 7.
                int internalIndex = hIndex * mFitRowCount + vIndex;
                if (internalIndex < totalCount) {
                    final PosterView poster = new PosterView(null);
                    poster.touchable = true;
                    poster.setAlpha(0.5f, false);

                    poster.setDesiredSize(mPosterWidth, mPosterHeight);
                    final VODShortItemModel vodItem = mAssets.get(internalIndex);
                    TheApplication.getPicasso().loadWithServer(vodItem.srcImgFile)
                            .resize(mPosterWidth, mPosterHeight).onlyScaleDown().centerCrop().inBitmap(true).into(poster);
                    // Re-applies the stored selection, so the highlight survives the column being
                    // rebuilt while scrolling.
                    if (mHIndex == hIndex && mVIndex == vIndex) {
                        poster.setHighlight(true);
                        mOldHighlighted = poster;
                    }
                    // Effectively final copy of the row for the click listener.
                    final int realVIndex = vIndex;
                    poster.setActorClickListener(new Actor.ActorClickListener() {
                        @Override
                        public void onActorClicked(Actor actor) {
                            // Reads the column index at click time rather than the captured
                            // hIndex, because updateSrcs can rebind this same column to another
                            // hIndex.
                            int curHIndex = mrpv.mColumnIndex;
                            int curInternalIndex = curHIndex * mFitRowCount + realVIndex;
                            VODShortItemModel curItem = mAssets.get(curInternalIndex);
                            if (mOldHighlighted != null) {
                                mOldHighlighted.setHighlight(false);
                            }
                            poster.setHighlight(true);
                            // Checked before mOldHighlighted is replaced. True when the already
                            // highlighted poster is clicked again; in that case only
                            // onPosterClicked fires and onActivePosterChanged is skipped.
                            boolean isEqual = (poster == mOldHighlighted);
                            mOldHighlighted = poster;
                            mHIndex = curHIndex;
                            mVIndex = realVIndex;
                            updateScrollBounds();
                            if (mPosterBehaviorListener != null) {
                                mPosterBehaviorListener.onPosterClicked(curItem, mHost, poster, curInternalIndex, isEqual, curHIndex, realVIndex);
                                if (!isEqual) {
                                    mPosterBehaviorListener.onActivePosterChanged(curItem, mHost, curInternalIndex, curHIndex, realVIndex);
                                }
                            }
                        }
                    });
                    mrpv.addPoster(poster);
                } else { // добавим заглушку
                    RectangleShape stub = new RectangleShape(null);
                    stub.setDesiredSize(mPosterWidth, mPosterHeight);
                    stub.setColor(STUB_COLOR);
                    stub.setDisableBlending(true);
                    mrpv.addPoster(stub);
                }
            }
        } else {
            ((MultiRowPosterView) recycled).updateSrcs(hIndex);
        }

        return recycled;
    }

    /**
     * Moves the selection one row up or down within the active column by simulating a click on the
     * target poster.
     */
    private boolean changeRow(boolean isUp) {
        MultiRowPosterView mrpv = (MultiRowPosterView) mHost.getActiveActor();
        if (mrpv != null) {
            int newVIndex = mVIndex + (isUp ? -1 : 1);
            // isStub is false for a row outside the column, and clickToPosterViewFrom then finds
            // no poster and returns false, so moving past the top or bottom is not consumed.
            if (!mrpv.isStub(newVIndex)) {
                return clickToPosterViewFrom(mrpv, newVIndex);
            } else { // целевой МРПВ является стабом
                List<Actor> actors = mHost.getActors();
                // When the target cell is a stub, the same row is tried in the actor before this
                // one in the host's list, clamped to index 0.
                int targetViewIndex = Math.max(0, mHost.getActors().indexOf(mrpv) - 1);
                mrpv = (MultiRowPosterView) actors.get(targetViewIndex);
                return clickToPosterViewFrom(mrpv, newVIndex);
            }
        }
        return false;
    }

    /**
     * Returns true only after firing a poster's click listener, so key handlers know whether the
     * key was consumed.
     */
    private boolean clickToPosterViewFrom(MultiRowPosterView mprv, int newVIndex) {
        if (mprv != null) {
            PosterView potentialPosterView = mprv.getPosterView(newVIndex);
            if (potentialPosterView != null) {
                potentialPosterView.getActorClickListener().onActorClicked(potentialPosterView);
                return true;
            }
        }
        return false;
    }

    /**
     * Only applies with several rows and more than one column. With an odd asset count and the
     * selection on the bottom row, the max scroll index is capped at columns minus 2; otherwise -1
     * is passed. Example: 2 rows and 7 assets give 4 columns; on the bottom row the cap is 2.
     */
    private void updateScrollBounds() {
        if (mFitRowCount > 1 && getItemCount() > 1) {
            int maxScroll = -1;
            if (mAssets.size() % 2 != 0) { // нечетное к-во
                if (mVIndex == mFitRowCount - 1) { // если мы на нижнем ряду, то прокрутки нет
                    maxScroll = getItemCount() - 2;
                }
            }
            mHost.setBoundScrollIndexes(-1, maxScroll);
        }
    }

    public boolean keyDown(int keyCode) {
        if (Keys.isVertNav(keyCode)) {
            // Any vertical navigation key other than DPAD_DOWN counts as up.
            return changeRow(keyCode != Keys.KEYCODE_DPAD_DOWN);
        }
        return false;
    }

    /**
     * An Enter-like key re-clicks the selected poster. Since it is usually already highlighted,
     * the listener then sees a repeated click.
     */
    public boolean keyUp(int keyCode) {
        if (Keys.likeEnter(keyCode)) {
            MultiRowPosterView mrpv = (MultiRowPosterView) mHost.getActiveActor();
            if (mrpv != null) {
                PosterView pv = mrpv.getPosterView(mVIndex);
                if (pv != null) {
                    pv.getActorClickListener().onActorClicked(pv);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The host moved to another column; the row is kept and the highlight moves to that row of the
     * new column. setHighlight returns null when that cell is a stub, leaving no highlighted
     * poster.
     */
    @Override
    public boolean onActiveChanged(int internalIndex, Actor oldActor, int newIndex, Actor newActor) {
        if (mOldHighlighted != null) {
            mOldHighlighted.setHighlight(false);
        }
        if (oldActor != null) {
            ((MultiRowPosterView) oldActor).setHighlight(mVIndex, false);
        }
        if (newActor != null) {
            mOldHighlighted = ((MultiRowPosterView) newActor).setHighlight(mVIndex, true);
        }
        mHIndex = newIndex;
        mPosterBehaviorListener.onActivePosterChanged(getActivePoster(), mHost, getRealIndex(), mHIndex, mVIndex);
        return false;
    }

    private int getRealIndex() {
        // Column-major position of the selected cell in mAssets.
        return mHIndex * mFitRowCount + mVIndex;
    }

    public int getAssetCount() {
        return mAssets != null ? mAssets.size() : 0;
    }

    @Override
    public int getItemCount() {
        return mMultiItemCount;
    }

    public int getFitRowCount() {
        return mFitRowCount;
    }

    public List<VODShortItemModel> getAssets() {
        return mAssets;
    }

    /**
     * calcParams must run before notifyDataChanged so the host reads the new column count; scroll
     * bounds are then recomputed for the current selection.
     */
    public void setAssets(List<VODShortItemModel> assets) {
        mAssets = assets;
        calcParams();
        notifyDataChanged();
        updateScrollBounds();
    }

    /**
     * Locates the asset by id and updates only mHIndex/mVIndex. Example with 2 rows: asset index 5
     * gives column 2, row 1. If no asset matches, it returns 0, 0 and leaves the state untouched.
     */
    public SetActiveResult setActive(VODShortItemModel assetItem) {
        SetActiveResult result = new SetActiveResult(0, 0);
        int assetInternalIndex = getInternalIndex(assetItem);
        if (assetInternalIndex != -1) {
            mHIndex = assetInternalIndex / mFitRowCount;
            mVIndex = assetInternalIndex % mFitRowCount;
            result.hIndex = mHIndex;
            result.vIndex = mVIndex;
            updateScrollBounds();
        }

        return result;
    }

    /**
     * Linear scan comparing ids with ==; the first match wins and -1 means not found.
     */
    private int getInternalIndex(VODShortItemModel assetItem) {
        int count = mAssets.size();
        for (int i = 0; i < count; i++) {
            if (mAssets.get(i).id == assetItem.id) {
                return i;
            }
        }
        return -1;
    }

    static class SetActiveResult {
        public int hIndex;
        public int vIndex;

        public SetActiveResult(int h, int v) {
            hIndex = h;
            vIndex = v;
        }

        @Override
        public String toString() {
            return hIndex + ", " + vIndex;
        }
    }

    /**
     * Returns null when the selected cell is a stub past the last asset.
     */
    public VODShortItemModel getActivePoster() {
        int realIndex = getRealIndex();
        return realIndex < mAssets.size() ? mAssets.get(realIndex) : null;
    }

    /**
     * The isPoster argument of onPosterClicked receives the repeated-click flag, not a type check.
     */
    public interface PosterBehaviorListener {
        public void onPosterClicked(VODShortItemModel vodItem, HorizontalList hl, PosterView pv,
                                    int internalIndex, boolean isPoster, int hIndex, int vIndex);

        public void onActivePosterChanged(VODShortItemModel vodItem, HorizontalList hl, int internalIndex,
                                          int hIndex, int vIndex);
    }

    /**
     * One column of posters and stubs; mColumnIndex tells the click listeners which column it
     * currently shows.
     */
    public class MultiRowPosterView extends LinearGroup {
        private int mColumnIndex;

        public MultiRowPosterView(String name) {
            super(name);
            setDesiredSize(-2, -2);
            setOrientation(1);
            setGravity(Gravity.CENTER);
            setDividerSize(MULTI_ROW_POSTER_DIVIDER);
        }

        public void addPoster(Actor poster) {
            addActor(poster);
        }

        /**
         * Cancels pending image loads before recycling each poster so a late load cannot land in a
         * reused view.
         */
        public void recycle() {
            List<Actor> childs = getActors();
            int count = childs.size();
            for (int i = 0; i < count; i++) {
                Actor actor = childs.get(i);
                if (actor instanceof PosterView) {
                    PosterView pv = (PosterView) actor;
                    TheApplication.getPicasso().cancelRequest(pv);
                    pv.recylce();
                }
            }
        }

        /**
         * Reusable only if each child is a PosterView exactly where column hIndex has an asset,
         * and a stub elsewhere.
         */
        private boolean matchesColumn(int hIndex) {
            List<Actor> childs = getActors();
            int count = childs.size();
            for (int i = 0; i < count; i++) {
                boolean hasAsset = hIndex * mFitRowCount + i < mAssets.size();
                if (hasAsset != (childs.get(i) instanceof PosterView)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Rebinds poster images to column hIndex; stubs stay as they are because matchesColumn
         * already checked the pattern.
         */
        private void updateSrcs(int hIndex) {
            mColumnIndex = hIndex;
            List<Actor> childs = getActors();
            int count = childs.size();
            for (int i = 0; i < count; i++) {
                Actor actor = childs.get(i);
                if (actor instanceof PosterView) {
                    PosterView pv = (PosterView) actor;
                    Picasso p = TheApplication.getPicasso();
                    p.cancelRequest(pv);
                    p.loadWithServer(mAssets.get(hIndex * mFitRowCount + i).srcImgFile)
                            .resize(mPosterWidth, mPosterHeight).onlyScaleDown().centerCrop().inBitmap(true).into(pv);
                }
            }
        }

        /**
         * Returns the poster that changed, or null when that row holds a stub.
         */
        public PosterView setHighlight(int vIndex, boolean highlight) {
            List<Actor> childs = getActors();
            Actor actor = childs.get(vIndex);
            if (actor instanceof PosterView) {
                PosterView pv = (PosterView) actor;
                pv.setHighlight(highlight);
                return pv;
            }
            return null;
        }

        public PosterView getPosterView(int vIndex) {
            List<Actor> childs = getActors();
            if (vIndex >= 0 && vIndex < childs.size()) {
                Actor actor = childs.get(vIndex);
                if (actor instanceof PosterView) {
                    return (PosterView) actor;
                }
            }
            return null;
        }

        public boolean isStub(int vIndex) {
            List<Actor> childs = getActors();
            return vIndex >= 0 && vIndex < childs.size() && !(childs.get(vIndex) instanceof PosterView);
        }
    }
}

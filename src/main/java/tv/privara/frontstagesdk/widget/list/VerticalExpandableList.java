/*
 * A vertical list that shows the active item enlarged in a horizontal band centred in the widget,
 * and can open an extra actor under that item once scrolling stops. A private second list,
 * mLoupeList, has the same size and position and the same adapter, wrapped in its own
 * ExpandingConnectorAdapter, and draws only inside the band. The main list draws its items above
 * and below the band, pushed apart by mHalfExpandingValue + mHalfGap. When scrolling goes idle, a
 * delayed action calls expandList, and a ListAction animates mExpandingValue from 0 to the extra
 * actor's height; each step runs updateExpanding, which derives the band height that drawing,
 * touch and listeners read. Scrolling or smoothScrollTo* collapses first, and a pending scroll
 * target resumes after the collapse animation ends.
 */
package tv.privara.frontstagesdk.widget.list;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.animations.SimpleDelayAction;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.RectangleShape;
import tv.privara.frontstagesdk.widget.list.adapter.ExpandableLoupeListAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.ExpandingConnectorAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;

/**
 * Wiget that shows vertical list of elements with possibility to expand element
 * to show some additional content below it. To set adapter you should use
 * {@link VerticalExpandableList#setAdapter(tv.privara.frontstagesdk.widget.list.adapter.ExpandableLoupeListAdapter)} method.
 *
 * Also before reuse actors {@link tv.privara.frontstagesdk.widget.list.AbsList#recycleAll()}
 * method should be called
 *
 *
 * Original <i>ExpandableLoupeListAdapter</i> class should be passed to
 * {@link tv.privara.frontstagesdk.widget.list.VerticalExpandableList#setAdapter(tv.privara.frontstagesdk.widget.list.adapter.ExpandableLoupeListAdapter)}.
 */
public class VerticalExpandableList extends VerticalList implements ExpandableLoupeListAdapter.ExpandableDataObserver {

    /**
     * Delay passed to SimpleDelayAction before expanding after a layout finds the list idle and
     * collapsed.
     */
    public static final float FIRST_EXPANDING_DELAY = 0.2f;
    /**
     * Delay before expanding after a scroll comes to rest; it takes a different value when
     * TheApplication.isStb() is true.
     */
    public static final float NEXT_EXPANDING_DELAY = TheApplication.isStb() ? 0.75f : 0.05f;

    /**
     * Passed to setDefaulScrollDuration from the constructor.
     */
    private final static int DEFAULT_DURATION = 300;
    /**
     * Thickness of the two focus lines drawn at the band edges, and the height given to mFocusLine
     * in onMeasure.
     */
    private final static int LINE_HEIGHT = MiscHelper.getPixelDimen(R.dimen.focus_line_height);

    /**
     * Durations handed to ListAction for collapsing and expanding.
     */
    public static final float COLLAPSING_ANIMATION_DURATION = 0.1f;
    public static final float EXPANDING_ANIMATION_DURATION = 0.2f;

    /**
     * Toggled rather than assigned by expandList and collapseList; only resetExpanding forces it
     * to false.
     */
    protected boolean mExpanded = false;
    /**
     * True from the moment a delayed expansion is scheduled until it runs or a scroll cancels it.
     */
    protected boolean mWaitingToExpanded = false;
    /**
     * True while a ListAction expand or collapse animation runs; touchDown, onScroll and
     * checkScrollingFinished do nothing meanwhile.
     */
    private boolean mExpandingCollapsing = false;
    /**
     * Extra height currently added to the band: 0 when collapsed, the expanded actor's height plus
     * margins when fully expanded.
     */
    private float mExpandingValue = 0.0f; // to include expanding child

    /**
     * Set by touchDown when the touch lands inside the band, so shouldTouchDownOnActor refuses the
     * main-list actors for that touch.
     */
    private boolean mLoupeTouched = false;

    /**
     * Half of mExpandingValue, the distance the loupe actor moves up and the main items above and
     * below move apart.
     */
    private float mHalfExpandingValue = 0.0f;

    /**
     * Band height with nothing expanded, set by calculateLoupeParams and used by updateExpanding
     * as the base for mLoupeHeight.
     */
    private float mCollapsedLoupeHeight = 0;

    // for full screen
    private boolean mIsExpandToCenter = false;
    /**
     * Last y given to setPosition, the resting y used when expanding to center.
     */
    private int mDefaultYCenterPosition = 0;
    /**
     * Animated between 0 and mDefaultYCenterPosition; with expand-to-center on, y =
     * mDefaultYCenterPosition - this value, so for setPosition y=200 the list sits at 100 halfway
     * through expanding and at 0 when done.
     */
    private float mCenterOffsetValue = 0;

    private ExpandableLoupeListAdapter mExpandableLoupeListAdapter;
    /**
     * Extra actor shown under the active item while expanded; it is kept out of children and drawn
     * by LoupeList.
     */
    private Actor mCurrentExpandedActor = null;
    /**
     * Survives resetExpandingActor so recycleActor can still report the last extra actor to the
     * recycler listener.
     */
    private Actor mLastKnownExpandedActor = null;

    private float mFirstExpandingDelay = FIRST_EXPANDING_DELAY;
    private float mExpandingDelay = NEXT_EXPANDING_DELAY;


    private ExpandableItemClickListener mExpandableItemClickListener; // changed item click listener

    /**
     * Second list that draws the enlarged items; it gets this list as parent but is not added to
     * children, so this class measures, lays out, draws and attaches it itself.
     */
    private  LoupeList mLoupeList;
    /**
     * Current band height, mCollapsedLoupeHeight + mExpandingValue.
     */
    private float mLoupeHeight = 0.0f;
    /**
     * Ratio of loupe item height to main item height; while it is 0, setupLoupeParams recalculates
     * the loupe params on each layout.
     */
    private float mLoupeKoef = 0.0f;
    private int mLoupePadding = 0;
    /**
     * Extra distance main items keep from the centre so they clear the taller loupe item; see
     * calculateLoupeParams.
     */
    private float mHalfGap = 0.0f;
    /**
     * False while onLayout runs both lists, so onScrollCallback does not push scroll positions
     * into a half-laid-out loupe list.
     */
    private boolean mLoupeListLayouted = false;
    /**
     * Extra actors keyed by adapter position, reused across expansions and cleared on adapter or
     * data change.
     */
    protected SparseArray<Actor> mExpandedRecycledActors = new SparseArray<Actor>();

    /**
     * Scroll target waiting for a collapse animation to end; smoothScrollToIndex and
     * smoothScrollToActor each set one of these and null the other.
     */
    private Integer mSmoothScrollIndexBox = null;
    private Actor mSmoothScrollToActor = null;

    private AnimationListener mAnimationListener;
    private LoupeHeightListener mLoupeHeightListener;

    /**
     * Drawn twice per frame by drawLoupeDecorator, once at each band edge.
     */
    private RectangleShape mFocusLine = new RectangleShape(null); // mark that indicate focused row
    private boolean mDrawDefaultLoupeDecorator = true;

    private ExpandableActorRecyclerListener mExpandableActorRecyclerListener = null;


    public VerticalExpandableList(String name) {
        super(name);
        mLoupeList = new LoupeList(null);

        // Registered through super because this class's setItemClickListener throws; the listener
        // forwards taps to the expandable listener, adding the loupe list's active actor.
        super.setItemClickListener(new ItemClickListener() {
            @Override
            public boolean onItemClickListener(AbsList absList, ListAdapter<?> adapter, boolean active, int index, Actor view) {
                if (mExpandableItemClickListener != null) {
                    return mExpandableItemClickListener.onExpandableItemClickListener(VerticalExpandableList.this, mExpandableLoupeListAdapter, active, index, view, mLoupeList == null ? null : mLoupeList.mActiveActor);
                }
                return false;
            }
        });

        this.setDefaulScrollDuration(DEFAULT_DURATION);
        super.setDefaulScrollDuration(DEFAULT_DURATION);

        // Parent is set so focus, layout and transform lookups resolve through this list.
        mLoupeList.parent = VerticalExpandableList.this;
        // The loupe list takes no touch or gestures of its own; touches reach its actors only
        // through this list's touchDown.
        mLoupeList.touchable = false;
        mLoupeList.setDesiredSize(-1, -1);
        mLoupeList.setFlingEnabled(false);
        mLoupeList.setPanningEnabled(false);
        mLoupeList.setTapEnabled(false);

        mFocusLine.setColor(MiscHelper.colorFrom(R.color.active_color)); // set default color
    }

    @Override
    public void setAdapter(ListAdapter<?> adapter) {
        // Forces callers to the typed overload so both lists get connector adapters.
        throw new IllegalStateException("Use setAdapter(GLNewExpandableLoupeListAdapter) instead");
    }

    /**
     * Use this method to make list work with yor data
     *
     * @param adapter ExpandableLoupeListAdapter instance
     */
    public void setAdapter(ExpandableLoupeListAdapter adapter) {
        // Setting the same adapter again keeps the current expansion and caches untouched.
        if (mExpandableLoupeListAdapter == adapter) return;

        if (mExpandableLoupeListAdapter != null) {
            mExpandableLoupeListAdapter.unregisterDataObserver(this);
        }

        // Cached extra actors belong to the old adapter's positions, so they are dropped before
        // the swap.
        mExpandedRecycledActors.clear();

        resetExpanding();
        this.mExpandableLoupeListAdapter = adapter;
        if (adapter == null) {
            super.setAdapter(null);
            mLoupeList.setAdapter(null);
        }else {
            // Both lists wrap the same adapter; the boolean selects the loupe variant for
            // mLoupeList.
            super.setAdapter(new ExpandingConnectorAdapter(adapter, false));
            mLoupeList.setAdapter(new ExpandingConnectorAdapter(adapter, true));
        }

        if (mExpandableLoupeListAdapter != null) {
            // Registered last, so change callbacks only arrive once both lists hold the new
            // wrappers.
            mExpandableLoupeListAdapter.registerDataObserver(this);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The loupe list has desired size (-1, -1), so it measures to the same size as this list.
        mLoupeList.onMeasure(widthMeasureSpec, heightMeasureSpec); // loupe list has desired size (-1, -1) and takes the size of this list
        mFocusLine.setSize(getMeasuredWidth(), LINE_HEIGHT);
    }

    @Override
    public void onLayout(int l, int t) {

        // Loupe params need the active actors from both lists; they are computed before
        // super.onLayout places items using the divider adjusted here.
        if (checkAdapter()) {
            setupLoupeParams();
        }

        // Cleared around the two layout calls so onScrollCallback skips syncing until both lists
        // are placed.
        mLoupeListLayouted = false;

        super.onLayout(l, t);
        mLoupeList.onLayout(l, t);
        mLoupeListLayouted = true;

        if (checkAdapter()) {
            // A collapsed, idle, non-animating list schedules its first expansion; otherwise an
            // expanded actor that asked to be remeasured and changed height is re-animated, and
            // failing that the expansion values are reapplied and the extra actor remeasured.
            if (!mExpanded && !mExpandingCollapsing && getScrollState() == IDLE_SCROLL_STATE) {
                expandList(mFirstExpandingDelay);
            }else if(!reExpandListIfNeeded()) { // try re expand, if result false do updateExpanding
                updateExpanding();

                if (mCurrentExpandedActor != null) {
                    measureChild(mCurrentExpandedActor);
                }
            }
        }
    }

    @Override
    protected boolean checkAdapter() {
        // An adapter with no items counts as no adapter, so draw shows only the spinner and layout
        // skips loupe work.
        return mExpandableLoupeListAdapter != null && mExpandableLoupeListAdapter.getItemCount() > 0;
    }

    /**
     * call when some property of adapter chanelge and we need recalculate everything
     */
    @Override
    public void onExpandableChange() {
        // Cached extra actors and the current expansion are dropped because adapter positions may
        // no longer match.
        mExpandedRecycledActors.clear();

        resetExpanding();
        onChange();
    }

    @Override
    public void onChange() {
        // Both lists must rebuild, since they show different views of the same data.
        super.onChange();
        mLoupeList.onChange();
    }

    protected void setupLoupeParams() {
        if (mLoupeKoef == 0) {
            calculateLoupeParams();
            adjustDividers();
        }
    }

    /**
     * Calculate loupe (elongated) view params
     */
    protected void calculateLoupeParams() {
        // Example: main item 100 px tall, loupe item 150 px, padding 10 gives koef 1.5, mHalfGap =
        // 25 + 10 * (1 - 1/1.5) ≈ 28.3, and band height 170; the (150 - 100) / 2 part is integer
        // division, so an odd difference loses half a pixel.
        Actor actor = obtainActor(getActiveIndex());
        Actor loupeActor = mLoupeList.obtainActor(getActiveIndex());
        // When either actor is missing, the params stay as they were and only an error is logged.
        if (actor != null && loupeActor != null) {
            measureChild(actor);
            mLoupeList.measureChild(loupeActor);

            mLoupeKoef = (float)loupeActor.getMeasuredHeight() / (float)actor.getMeasuredHeight();
            mHalfGap = ((loupeActor.getMeasuredHeight() - actor.getMeasuredHeight()) / 2) + mLoupePadding * (1.0f - 1.0f / mLoupeKoef);
            float oldLoupeHeight = mLoupeHeight;
            mLoupeHeight = loupeActor.getMeasuredHeight() + mLoupePadding * 2;

            // The listener is called only when the computed height differs from the previous one.
            if (mLoupeHeight != oldLoupeHeight) {
                if (mLoupeHeightListener != null) {
                    mLoupeHeightListener.onLoupeHeightChange(mLoupeHeight);
                }
            }

            // Stored as the collapsed base; a later updateExpanding adds any expansion on top.
            mCollapsedLoupeHeight = mLoupeHeight;

        }else {
            Log.e(Log.GL, "Can't calculate loupe params, actor is null");
        }
    }

    protected void adjustDividers() {
        // Dividers scale by the same ratio as the items so loupe rows line up with main rows, e.g.
        // divider 10 and koef 1.5 gives 15.
        mLoupeList.setDividerSize(Math.round(mLoupeKoef * getDividerSize()));
    }

    public void setLoupePadding(int loupePadding) {
        this.mLoupePadding = loupePadding;
    }

    public int getLoupePadding() {
        return mLoupePadding;
    }

    @Override
    public void act(float delta) {
        // The loupe list's active actor and the extra actor are not in children, so base act does
        // not reach them; only these two are advanced here.
        super.act(delta);

        Actor loupeActorActive = mLoupeList.mActiveActor;
        if (loupeActorActive != null) {
            loupeActorActive.act(delta);
        }

        if (mCurrentExpandedActor != null) {
            mCurrentExpandedActor.act(delta);
        }
    }

    @Override
    public boolean touchDown(float x, float y, int pointer) {
        // Cleared on each touch so a previous band touch doesn't keep blocking main actors.
        mLoupeTouched = false; // reset

        // During an expand or collapse animation all touches are ignored.
        if (mExpandingCollapsing) return false; // skip all actions

        // The band is centred: for height 500 and band 170 it spans 165 to 335.
        float loupeYBottom = (getMeasuredHeight() + mLoupeHeight) / 2.0f;
        float loupeYTop = (getMeasuredHeight() - mLoupeHeight) / 2.0f;
        if (isActiveItemTouchable() && y >= loupeYTop && y <= loupeYBottom) { // loupe view
            mLoupeTouched = true;

            Actor loupeActorActive = mLoupeList.mActiveActor;
            if (loupeActorActive != null) {
                // The loupe actor is shifted by mHalfExpandingValue to where LoupeList draws it,
                // and both band actors are added to children just for the base hit test, then
                // shifted back and removed so children again holds only main-list actors.
                loupeActorActive.y += mHalfExpandingValue; // to include expanding offset(asume that active actor is always in center)
                children.add(loupeActorActive);
            }
            if (mCurrentExpandedActor != null) {
                children.add(mCurrentExpandedActor);
            }

            boolean res = super.touchDown(x, y, pointer);

            if (loupeActorActive != null) {
                loupeActorActive.y -= mHalfExpandingValue;
                children.remove(loupeActorActive);
            }
            if (mCurrentExpandedActor != null) {
                children.remove(mCurrentExpandedActor);
            }
            return res;

        }else {
            return super.touchDown(x, y, pointer);
        }
    }

    @Override
    public boolean shouldTouchDownOnActor(Actor actor, float touchX, float touchY, int pointer) {
        Actor loupeActorActive = mLoupeList.mActiveActor;
        // Band actors always accept the touch; when the touch is in the band, main actors are
        // refused so one behind the band can't take it.
        if (actor == mCurrentExpandedActor || actor == loupeActorActive) {
            return true;
        }else if (mLoupeTouched) {
            return false;
        }else {
            return super.shouldTouchDownOnActor(actor, touchX, touchY, pointer);
        }
    }

    @Override
    public void setItemClickListener(ItemClickListener itemClickListener) {
        // Taps are routed through the listener installed in the constructor instead.
        throw new IllegalStateException("Use setExpandableItemClickListener(ExpandableItemClickListener) instead");
    }

    @Override
    protected boolean onTap(int mouseX, int mouseY, int pointer) {
        // Taps outside the band are moved back by the offset drawChildren applied, e.g.
        // mHalfExpandingValue 40 and mHalfGap 25 turn a tap at y=400 above a band ending at 335
        // into y=335 for the base list.
        float loupeYBottom = (getMeasuredHeight() + mLoupeHeight) / 2.0f;
        float loupeYTop = (getMeasuredHeight() - mLoupeHeight) / 2.0f;
        if (mouseY > loupeYBottom) {
            return super.onTap(mouseX, Math.round(mouseY - mHalfExpandingValue - mHalfGap), pointer);
        }
        if (mouseY < loupeYTop) {
            return super.onTap(mouseX, Math.round(mouseY + mHalfExpandingValue + mHalfGap), pointer);
        }

        // With the active item not touchable, a band tap is passed on as a tap at the list's
        // centre; otherwise band taps are left to touchDown and return false here.
        if (!isActiveItemTouchable()) { // when active item not touchable we imitate that you touch by right point(eq center point)
            return super.onTap(mouseX, getHalfHeigth(), pointer);
        }

        return false;
    }

    @Override
    protected void notifyScrollStateChanged(int scrollState) {
        super.notifyScrollStateChanged(scrollState);
        // The loupe list is told too so its own scroll state matches.
        mLoupeList.notifyScrollStateChanged(scrollState);

        // During big range scrolling no expand or collapse is started or cancelled.
        if (!isBigRangeScrolling()) {
            if (scrollState == IDLE_SCROLL_STATE && !mExpanded) {
                // Scroll came to rest with nothing expanded: schedule expansion after
                // mExpandingDelay.
                expandList(mExpandingDelay);

            }else if (scrollState != IDLE_SCROLL_STATE && mExpanded) { // always collapse when you scroll list
                // Any scroll movement collapses an expanded list.
                collapseList();

            }else if (scrollState != IDLE_SCROLL_STATE && mWaitingToExpanded) { // if we start to scrolling until waitToexpandet
                // A scroll that starts during the delay cancels the pending expansion by clearing
                // actions.
                mWaitingToExpanded = false;
                clearActions(); // stop waiting
            }
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (checkAdapter()) {
            // super.draw reaches the overridden drawChildren for the main items; the flush commits
            // them before the band clip starts.
            super.draw(batch, parentAlpha);
            batch.flush(); // cut off rest of superdraw

            // The loupe list is clipped to the band in parent coordinates, so its items never
            // spill into the main strips.
            boolean needClipOverlap = clipBegin(mLoupeList.x, y + (getMeasuredHeight() - mLoupeHeight) / 2.0f, mLoupeList.getMeasuredWidth(), mLoupeHeight);

            // The loupe list is not a child, so this list's alpha is applied by hand.
            mLoupeList.draw(batch, parentAlpha * color.a);

            if (needClipOverlap) {
                batch.flush(); // for clip
                clipEnd();
            }

            if (mDrawDefaultLoupeDecorator) {
                drawLoupeDecorator(batch, parentAlpha * color.a);
            }

        }else if ((mShowSpinnerAtStart || mShowSpinnerAtEnd) && children.isEmpty()) {
            mSpinner.y = (getMeasuredHeight() - mSpinner.getMeasuredHeight()) / 2;
            mSpinner.draw(batch, parentAlpha);
        }
    }

    // draw line that indicate focus row and border of loupe view
    private void drawLoupeDecorator(SpriteBatch batch, float parentAlpha) {
        // With height 500 and band 170, one line is drawn with its top at y + 335 and one with its
        // bottom at y + 165, both inside the band.
        int measuredHeight = getMeasuredHeight();
        float loupeYBottom = (measuredHeight + mLoupeHeight) / 2.0f;
        float loupeYTop = (measuredHeight - mLoupeHeight) / 2.0f;
        mFocusLine.setPosition((int)x, (int)(y + loupeYBottom - LINE_HEIGHT));
        mFocusLine.draw(batch, parentAlpha);

        mFocusLine.setPosition((int)x, (int)(y + loupeYTop));
        mFocusLine.draw(batch, parentAlpha);
    }

    @Override
    protected void drawChildren(SpriteBatch batch, float parentAlpha) {
        parentAlpha *= this.color.a;

        // Only the untransformed case is drawn, so child positions can be offset by x and y
        // directly.
        if (this.transform) {
            throw new IllegalStateException("Tranform case not supported properly");
        }

        // top/bottom bounds of main actors area
        float yHalfHeight = (getMeasuredHeight() - mLoupeHeight) * 0.5f;
        if (yHalfHeight < 0)
            return;
        float y1Top = y + yHalfHeight + mLoupeHeight;
        float y2Bottom = y + yHalfHeight;

        // Flushes pending geometry so it is not cut by the clip that follows.
        batch.flush(); // opengl hack

        // draw top/left spinner
        float measuredHeight = getMeasuredHeight();
        float spinnerHeightDiff = mSpinner.getMeasuredHeight();
        // Clip to the strip above the band.
        boolean needClip = clipBegin(x, y1Top, mLoupeList.getMeasuredWidth(), yHalfHeight);

        // The start spinner fills the gap between the top of the first item, as shifted up, and
        // the list top; it is centred when the gap is taller than the spinner.
        if (mShowSpinnerAtStart && !children.isEmpty()) {
            Actor actor = children.get(0);
            float yActor = actor.y + actor.getMeasuredHeight() + mHalfExpandingValue + mHalfGap;
            float gap = measuredHeight - yActor;
            if (gap > 0.0f) {
                if (gap > spinnerHeightDiff) {
                    mSpinner.y = y + yActor + (gap - spinnerHeightDiff) / 2.0f;
                }else {
                    mSpinner.y = y + yActor;
                }
                mSpinner.x += x;
                mSpinner.draw(batch, parentAlpha);
                mSpinner.x -= x;
            }
        }

        // draw actors above loupe list
        int i = 0;
        // Items are drawn shifted up by mHalfExpandingValue + mHalfGap until the first one whose
        // shifted top lies below the upper strip; that item starts the lower pass if, shifted
        // down, it still reaches the lower strip, otherwise the lower pass starts after it.
        for (int index = 0; index < children.size(); index++) {
            Actor actor = children.get(index);

            if (!actor.visible) continue;

            if (actor.y + actor.getMeasuredHeight() + mHalfExpandingValue + mHalfGap <= y1Top - y) { // actor doesn't reach the top area, the rest is drawn below the loupe
                if (actor.y - mHalfExpandingValue - mHalfGap < y2Bottom - y) { // actor reaches the bottom area, draw it there too
                    i = index;
                } else {
                    i = index + 1;
                }
                break;
            }
            // Offsets are added for drawing and removed afterwards so actors keep list-local
            // coordinates.
            actor.x += x;
            actor.y += y + mHalfExpandingValue + mHalfGap;
            actor.draw(batch, parentAlpha);
            actor.x -= x;
            actor.y -= y + mHalfExpandingValue + mHalfGap;
        }

        if (needClip) {
            batch.flush();
            clipEnd();
        }

        // draw actors below loupe list
        needClip = clipBegin(x, y, mLoupeList.getMeasuredWidth(), yHalfHeight);

        for (; i < children.size(); i++) {
            Actor actor = children.get(i);

            if (!actor.visible) continue;

            // The first item whose shifted top is below the list bottom ends the pass; later items
            // are lower still.
            if (actor.y + actor.getMeasuredHeight() - mHalfExpandingValue - mHalfGap < 0) { // actor is below the visible area, other actors don't need to be checked
                break;
            }
            actor.x += x;
            actor.y += y;
            actor.y -= mHalfExpandingValue + mHalfGap;
            actor.draw(batch, parentAlpha);
            actor.x -= x;
            actor.y += mHalfExpandingValue + mHalfGap;
            actor.y -= y;
        }

        // draw bottom/right spinner
        if (mShowSpinnerAtEnd && !children.isEmpty()) {
            Actor actor = children.get(children.size() - 1);
            float yActor = actor.y - mHalfExpandingValue - mHalfGap;
            if (yActor > 0.0f) {
                if (yActor > spinnerHeightDiff) {
                    mSpinner.y = y + (yActor - spinnerHeightDiff) / 2.0f;
                }else {
                    mSpinner.y = y + yActor - spinnerHeightDiff;
                }
                mSpinner.x += x;
                mSpinner.draw(batch, parentAlpha);
                mSpinner.x -= x;
            }
        }

        if (needClip) {
            batch.flush();
            clipEnd();
        }

        if (this.transform) {
            batch.flush();
        }
    }

    /**
     * Returns to the collapsed state at once, without animation: pending scroll targets are
     * dropped, actions (a pending delay or a running ListAction) are cleared, and updateExpanding
     * restores the collapsed band and, with expand-to-center, the resting y.
     */
    protected void resetExpanding() {
        mSmoothScrollIndexBox = null;
        mSmoothScrollToActor = null;
        mExpanded = false;
        mExpandingCollapsing = false;
        resetExpandingActor();
        clearActions();
        mExpandingValue = 0.0f;
        mCenterOffsetValue = 0.0f;
        updateExpanding();
    }

    protected void resetExpandingActor() {
        // The listener receives only the extra actor, with no list or loupe actor.
        if (mCurrentExpandedActor != null) {
            removeActor(mCurrentExpandedActor);

            if (mExpandableActorRecyclerListener != null) {
                mExpandableActorRecyclerListener.onActorRecycled(this, null, null, mCurrentExpandedActor);
            }
        }

        // Kept so recycleActor can still report it after the reset.
        mLastKnownExpandedActor = mCurrentExpandedActor;
        mCurrentExpandedActor = null;
    }

    @Override
    public void setActiveIndex(int index) {
        // Expansion is cleared first so the new active actor is placed with no expansion offset.
        resetExpanding(); // for proper active actor position
        super.setActiveIndex(index);
        mLoupeList.setActiveIndex(index);
    }

    @Override
    protected void onScrollCallback(int scrollPos) {
        super.onScrollCallback(scrollPos);

        // During scrolling the loupe list follows the main list's fractional active index, so both
        // lists move in step; skipped during layout.
        if (mLoupeListLayouted && mActiveActor != null) { // check if we in layout
            mLoupeList.setFractionalActiveIndex(getFractionalActiveIndex()); // before we bind active view
            mLoupeList.determineCurrentActive();
        }
    }

    // synchronize setting for touch capabilities
    @Override
    public void setActiveItemTouchable(boolean touchable) {
        super.setActiveItemTouchable(touchable);
        mLoupeList.setActiveItemTouchable(touchable);
    }

    /**
     * Schedules expandList() after the delay; clearActions or resetExpanding cancels it.
     */
    private void expandList(float delay) {
        mWaitingToExpanded = true;

        action(SimpleDelayAction.$(new SimpleDelayAction.ActionListener() {
            @Override
            public void onFinished() {
                expandList();
            }
        }, delay));
    }

    private void expandList() {
        // For a non-expandable item, it returns without changing any state.
        if (!isItemExpandable(getActiveIndex())) return; // list shouldn't expand

        mWaitingToExpanded = false;
        // Toggles the flag; the callers here schedule it only while collapsed, so it becomes true.
        mExpanded = !mExpanded;

        // Removes the finished delay action and any other action before the expand animation is
        // added.
        clearActions();

        // A null extra actor still marks the list expanded and animates with height 0.
        mCurrentExpandedActor = obtainExpandableActor(getActiveIndex());
        mLastKnownExpandedActor = mCurrentExpandedActor;
        float expandHeight = 0.0f;

        if (mCurrentExpandedActor != null) {
            measureChild(mCurrentExpandedActor);

            // super.addActor runs its attach steps, then the override drops the actor from
            // children so only LoupeList draws it.
            addActor(mCurrentExpandedActor);

            // Example: an extra actor 200 tall with margins 10 and 5 opens the band by 215.
            expandHeight = mCurrentExpandedActor.getMeasuredHeight() + mCurrentExpandedActor.getBottomMargin() + mCurrentExpandedActor.getTopMargin();
        }

        expandAction(expandHeight);
    }

    private boolean reExpandListIfNeeded() {
        mWaitingToExpanded = false;
        // Only an extra actor that requested a new measure is checked, and only a changed height
        // re-runs the animation; it restarts from 0 because onStart resets mExpandingValue.
        if (mCurrentExpandedActor == null || !mCurrentExpandedActor.isMeasureProcessRequested()) return false;

        int oldMeasuredHeight = mCurrentExpandedActor.getMeasuredHeight(); // save measured parameters before measure child
        measureChild(mCurrentExpandedActor);

        if (mCurrentExpandedActor.getMeasuredHeight() != oldMeasuredHeight) { // if measured parameters differ - run expand list
            expandAction(mCurrentExpandedActor.getMeasuredHeight() + mCurrentExpandedActor.getBottomMargin() + mCurrentExpandedActor.getTopMargin());
            return true;

        }
        return false;
    }

    /**
     * ListAction feeds a progress fraction as delta; with expandHeight 200 and delta 0.5 the band
     * grows by 100, e.g. from 170 to 270.
     */
    private void expandAction(final float expandHeight) {
        action(new ListAction(new ListAction.ActionListener() {

            @Override
            public void onStart() {
                mExpandingCollapsing = true;
                mExpandingValue = 0.0f;
                mCenterOffsetValue = 0;

                updateExpanding();
            }

            @Override
            public void onAct(float deltaTime, float delta) {
                mExpandingValue = expandHeight * delta;
                mCenterOffsetValue = mDefaultYCenterPosition * delta;

                updateExpanding();
            }

            @Override
            public void onFinished() {
                // Final values are set exactly, so the end state does not depend on the last
                // fraction seen.
                mExpandingCollapsing = false;
                mExpandingValue = expandHeight;
                mCenterOffsetValue = mDefaultYCenterPosition;

                updateExpanding();

                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationFinished(true);
                }
            }

            @Override
            public void onCancel() {

            }
        }, EXPANDING_ANIMATION_DURATION));
    }

    /**
     * Toggles mExpanded (expanded becomes collapsed) and animates the band back from the extra
     * actor's full height to 0.
     */
    public void collapseList() {
        mWaitingToExpanded = false;
        mExpanded = !mExpanded;

        clearActions();

        // The height is captured now, so the animation shrinks from the size actually shown.
        final float collapseHeight = mCurrentExpandedActor != null ? mCurrentExpandedActor.getMeasuredHeight() + mCurrentExpandedActor.getBottomMargin() + mCurrentExpandedActor.getTopMargin() : 0.0f;

        action(new ListAction(new ListAction.ActionListener() {

            @Override
            public void onStart() {
                mExpandingCollapsing = true;
                mExpandingValue = collapseHeight;
                mCenterOffsetValue = mDefaultYCenterPosition;

                updateExpanding();
            }

            @Override
            public void onAct(float deltaTime, float delta) {
                mExpandingValue = collapseHeight * (1.0f - delta);
                mCenterOffsetValue = mDefaultYCenterPosition * (1.0f - delta);

                updateExpanding();
            }

            @Override
            public void onFinished() {
                // for use after expanding
                Integer index = mSmoothScrollIndexBox;
                Actor actor = mSmoothScrollToActor;
                // reset all, set list to default position
                resetExpanding();

                if (index != null) {
                    smoothScrollToIndex(index);
                }else if(actor != null) {
                    smoothScrollToActor(actor);
                }

                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationFinished(false);
                }
            }

            @Override
            public void onCancel() {

            }
        }, COLLAPSING_ANIMATION_DURATION));
    }

    // BEGIN STAFF ABOUT SCROLLING

    @Override
    public boolean smoothScrollToIndex(int index) {
        // Out-of-range indices are refused without touching the expansion.
        if (!isIndexInAdapterRange(index)) {
            return false;
        }
        // Collapsed or mid-animation lists scroll at once; an expanded list stores the target and
        // collapses first.
        if (mExpandingCollapsing || !mExpanded) {
            return super.smoothScrollToIndex(index);
        }
        mSmoothScrollIndexBox = index;
        mSmoothScrollToActor = null;
        collapseList(); // scrolling continues after collapsing
        return true;
    }

    @Override
    protected boolean smoothScrollToActor(Actor actor) {
        // Same deferral as smoothScrollToIndex, but this path returns false when the scroll is
        // deferred.
        if (mExpandingCollapsing || !mExpanded) {
            return super.smoothScrollToActor(actor);
        }
        mSmoothScrollIndexBox = null;
        mSmoothScrollToActor = actor;
        collapseList(); // scrolling continues after collapsing
        return false;
    }

    @Override
    protected void scrollToActive() {
        if (checkAdapter()) {
            determineCurrentActive();
            if (mActiveActor != null && !mGestureDetector.isPanning() && mScroller.isFinished()) {
                super.smoothScrollToActor(mActiveActor);
            }
        }
    }

    // we need checkScrollingFinished in list because we need to suspend scrolling alogorithm when we expanding/collapsing
    @Override
    protected void checkScrollingFinished() {
        // Keeps the base list from finishing a scroll, which would change scroll state, while
        // expansion animates.
        if (!mExpandingCollapsing) {
            super.checkScrollingFinished();
        }
    }

    // END STAFF ABOUT SCROLLING

    // delegated method for children
    private void updateExpanding() {
        // Listeners get the band height and its lower edge; for height 500 and band 170 that edge
        // is 250 - 85 = 165.
        mHalfExpandingValue = mExpandingValue * 0.5f;
        mLoupeHeight = mCollapsedLoupeHeight + mExpandingValue;

        if (mAnimationListener != null) {
            mAnimationListener.onAnimation(mLoupeHeight, getHalfHeigth() - (int)(mLoupeHeight * 0.5f));
        }

        if (mLoupeHeightListener != null) {
            mLoupeHeightListener.onLoupeHeightChange(mLoupeHeight);
        }

        // if we need to display list in the center of the screen
        if (mIsExpandToCenter) {
            // Writes y directly, not through setPosition, so mDefaultYCenterPosition keeps the
            // caller's value.
            y = mDefaultYCenterPosition - mCenterOffsetValue;
        }
    }

    @Override
    protected void onScroll(int x, int y, int deltaX, int deltaY) {
        // Scroll movement is ignored during the animation so the band and items don't shift twice.
        if (!mExpandingCollapsing) {
            super.onScroll(x, y, deltaX, deltaY);
        }
    }

    protected boolean isItemExpandable(int position) {
        return mExpandableLoupeListAdapter.isExpandable(position);
    }

    // declare expandable child obtaining
    protected Actor obtainExpandableActor(int position) {
        // The adapter gets the cached actor for this position, or null; only the actor returned
        // for an empty slot is stored, so later calls keep reusing that one.
        Actor recycled = mExpandedRecycledActors.get(position);
        boolean isNewInstance = recycled == null;
        Actor expandedActor = mExpandableLoupeListAdapter.getExpandedActor(position, recycled);
        if (isNewInstance) {
            mExpandedRecycledActors.put(position, expandedActor);
        }

        return expandedActor;
    }

    private void reobtainExpandableActor() {
        // Rebinds the shown extra actor in place through the adapter; nothing happens unless it is
        // expanded and the adapter has items.
        if (mCurrentExpandedActor != null && mExpanded && checkAdapter()) {
            mExpandableLoupeListAdapter.getExpandedActor(getActiveIndex(), mCurrentExpandedActor);
        }
    }

    @Override
    public void addActor(Actor actor) {
        // The extra actor is kept out of children and groups so base drawing, hit tests and layout
        // skip it.
        super.addActor(actor);

        // delete our current expanded child from list
        if (mCurrentExpandedActor != null && mCurrentExpandedActor == actor) {
            this.children.remove(actor);
            if (actor instanceof Group) {
                this.groups.remove(actor);
            }
        }
    }

    @Override
    public void setSize(int width, int height) {
        // The loupe list always matches this list's size and position.
        super.setSize(width, height);
        mLoupeList.setSize(width, height);
    }


    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        mLoupeList.setPosition(x, y);

        // Recorded as the resting y used by expand-to-center.
        mDefaultYCenterPosition = y;
    }

    public boolean isExpandToCenter() {
        return mIsExpandToCenter;
    }

    public void setExpandToCenter(boolean isExpandToCenter) {
        this.mIsExpandToCenter = isExpandToCenter;
    }

    // clipping is always disabled, drawChildren clips by itself
    @Override
    public void setNeedCliping(boolean needTouchClip) {
        super.setNeedCliping(false);
    }

    // list is always centerable
    @Override
    public void setCenterable(boolean centerable) {
        super.setCenterable(true);
    }

    // spinner drawing is always disabled, drawChildren draws the spinner
    @Override
    public void setEnableDrawSpinner(boolean enable) {
        super.setEnableDrawSpinner(false);
    }

    // public API
    public float getLoupeHeight() {
        return mLoupeHeight;
    }

    public float getCollapsedLoupeHeight() {
        return mCollapsedLoupeHeight;
    }

    public ExpandableItemClickListener getExpandableItemClickListener() {
        return mExpandableItemClickListener;
    }

    public void setExpandableItemClickListener(ExpandableItemClickListener expandableItemClickListener) {
        this.mExpandableItemClickListener = expandableItemClickListener;
    }

    public Actor getCurrentExpandedActor() {
        return mCurrentExpandedActor;
    }

    public Actor getLoupeActiveActor() {
        return mLoupeList.mActiveActor;
    }

    public boolean isExpandindCollapsing() {
        return mExpandingCollapsing;
    }

    public AnimationListener getAnimationListener() {
        return mAnimationListener;
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.mAnimationListener = animationListener;
    }

    public LoupeHeightListener getLoupeHeightListener() {
        return mLoupeHeightListener;
    }

    public void setLoupeHeightListener(LoupeHeightListener loupeHeightListener) {
        this.mLoupeHeightListener = loupeHeightListener;
    }

    public void setDrawDefaultLoupeDecorator(boolean draw) {
        mDrawDefaultLoupeDecorator = draw;
    }

    /**
     * Call it if u use dynamic layout in expandable actors,
     * to make your layout change immediately
     */
    public void updateExplanded() {
        reobtainExpandableActor();
    }


    @Override
    protected void attachToStage(AttachInfo info) {
        super.attachToStage(info);
        mLoupeList.attachToStage(info);
    }


    /**
     * Callers here fill different slots: recycleActor sends the list actor and the last extra
     * actor, LoupeList sends only the loupe actor, and resetExpandingActor sends only the extra
     * actor.
     */
    public interface ExpandableActorRecyclerListener {
        public void onActorRecycled(AbsList parent,
                                    @Nullable Actor listActor,
                                    @Nullable Actor loupeActor,
                                    @Nullable Actor extraActor);
    }

    @Override
    public void setActorRecyclerListener(ActorRecyclerListener actorRecyclerListener) {
        // Recycling must go through the expandable listener so loupe and extra actors are reported
        // too.
        throw new IllegalStateException("Use setActorRecyclerListener(ExpandableActorRecyclerListener) instead");
    }

    public void setActorRecyclerListener(ExpandableActorRecyclerListener actorRecyclerListener) {
        this.mExpandableActorRecyclerListener = actorRecyclerListener;
    }


    @Override
    protected void recycleActor(Actor actor) {
        // Reports the last extra actor alongside each recycled main actor, even after a reset.
        super.recycleActor(actor);
        if (mExpandableActorRecyclerListener != null) {
            mExpandableActorRecyclerListener.onActorRecycled(this, actor, null, mLastKnownExpandedActor);
        }
    }

    @Override
    public void recycleAll() {
        // Both lists recycle, since each keeps its own actors.
        super.recycleAll();
        mLoupeList.recycleAll();
    }

    public void setFirstExpandingDelay(float firstExpandingDelay) {
        this.mFirstExpandingDelay = firstExpandingDelay;
    }

    public void setExpandingDelay(float expandingDelay) {
        this.mExpandingDelay = expandingDelay;
    }

    @Override
    public boolean keyDown(int keyCode, int repeats) {
        // Keys go to the extra actor first, and reach the list only if it doesn't handle them.
        if (mCurrentExpandedActor != null && mCurrentExpandedActor.keyDown(keyCode, repeats)) {
            return true;
        }else {
            return super.keyDown(keyCode, repeats);
        }
    }

    @Override
    public boolean keyUp(int keyCode) {
        if (mCurrentExpandedActor != null && mCurrentExpandedActor.keyUp(keyCode)) {
            return true;
        }else {
            return super.keyUp(keyCode);
        }
    }

    /**
     * Callback that indicates that
     * list start to expanding or collapsing
     */
    public interface AnimationListener {
        /**
         * onAnimation runs on every updateExpanding with band height and lower edge;
         * onAnimationFinished gets true after expanding and false after collapsing.
         */
        public void onAnimation(float loupeHeight, int loupeYPosition);
        public void onAnimationFinished(boolean expanded);
    }

    /**
     * Callback that indicates that
     * loupe height was changed
     */
    public interface LoupeHeightListener {
        public void onLoupeHeightChange(float loupeHeight);
    }

    /**
     * Callbak that indicates that item in expandable taped
     */
    public interface ExpandableItemClickListener {
        public boolean onExpandableItemClickListener(AbsList absList, ExpandableLoupeListAdapter absExpandableAdapter, boolean taped, int position, Actor mainActor, Actor loupeActor);
    }


    /**
     * List that draws the loupe (enlarged) items
     */
    private class LoupeList extends VerticalList {
        public LoupeList(String title) {
            super(title);
        }

        @Override
        protected void drawChildren(SpriteBatch batch, float parentAlpha) {
            // Draws only items that overlap the band; the clip in draw cuts them to its edges.
            VerticalExpandableList thisList = VerticalExpandableList.this;
            parentAlpha *= this.color.a;

            if (this.transform) {
                throw new IllegalStateException("Tranform case not supported properly");
            }

            // The loupe list has the outer list's size, so band bounds are computed in the same
            // local frame.
            float yLoupeBottom = (thisList.getMeasuredHeight() + mLoupeHeight) / 2.0f;
            float yLoupeTop = (thisList.getMeasuredHeight() - mLoupeHeight) / 2.0f;

            int i = 0;
            Actor actor = null;
            for (; i < this.children.size(); i++) {
                actor = children.get(i);

                if (!actor.visible) continue;

                // Items entirely above the band or entirely below it are skipped.
                if (actor.y >= yLoupeBottom) { // skip all which are above the loupe
                    continue;
                }
                if (actor.y + actor.getMeasuredHeight() <= yLoupeTop) { // skip all which hidden under topLoupe
                    continue;
                }
                // While expanded or animating, only the active item shows in the band, with the
                // extra actor below it.
                if ((mExpanded || mExpandingCollapsing) && mActiveActor != actor) continue; // skip all visible that isn't active.

                actor.x += thisList.x;
                // The active item moves up by half the expansion and the extra actor fills the
                // space below, so the band grows evenly about the centre.
                actor.y += thisList.y + mHalfExpandingValue;

                actor.draw(batch, parentAlpha);

                actor.x -= thisList.x;
                actor.y -=thisList.y + mHalfExpandingValue;

                // draw overlept actor
                if ((mExpanded || mExpandingCollapsing) && mCurrentExpandedActor != null) {
                    mCurrentExpandedActor.x = thisList.x + mCurrentExpandedActor.getLeftMargin();
                    // Places the extra actor under the loupe item as drawn, e.g. with the loupe
                    // item drawn at y 200, extra height 100 and top margin 5 it lands at y 95.
                    mCurrentExpandedActor.y = actor.y + thisList.y + mHalfExpandingValue - mCurrentExpandedActor.getMeasuredHeight() - mCurrentExpandedActor.getTopMargin(); // place child under loupe element
                    mCurrentExpandedActor.draw(batch, color.a * parentAlpha);
                }

            }

            if (this.transform) {
                batch.flush();
            }
        }

        @Override
        protected Matrix4 updateTransform() {
            VerticalExpandableList thisList = VerticalExpandableList.this;
            // The matrix is built with the outer list's parent swapped in, since the loupe list
            // shares this list's position; the parent is restored after.
            parent = VerticalExpandableList.this.parent;
            Matrix4 mat = super.updateTransform();
            parent = thisList;
            return mat;
        }

        @Override
        protected void attachToStage(AttachInfo info) {
            super.attachToStage(info);
            // do nothing
        }

        // need redirect focus and requestLayout to parent because everything inside
        // loupeList determined for position, size of parent
        @Override
        public void focus(Actor actor, int direction) {
            // Focus and layout requests go to the outer list, whose onLayout lays out both lists.
            VerticalExpandableList.this.focus(actor, direction);
        }

        @Override
        public void requestLayout() {
            VerticalExpandableList.this.requestLayout();
        }

        @Override
        protected void recycleActor(Actor actor) {
            // Only notifies the recycler listener with the loupe actor; the base recycleActor is
            // not called.
            if (mExpandableActorRecyclerListener != null) {
                mExpandableActorRecyclerListener.onActorRecycled(this, null, actor, null);
            }
        }
    }

}

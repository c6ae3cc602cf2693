/*
 * Shows adapter-supplied actors as a scrolling list along one axis, adding and removing them so
 * that only the visible items are children. Touch events pass through onInterceptTouchEvent and
 * onTouchEvent into a SingleTouchGestureDetector. Its pan, fling and tap callbacks either move
 * mNextScroll directly or start the Scroller, which act() polls every frame. Each scroll step runs
 * onScroll: children that left the view are removed, gaps are filled from the adapter, children
 * are positioned from mStartOffset, and a centerable list snaps the item under its middle into
 * place. The geometry helpers delegate to mCoordinateResolver, which stays null until
 * setOrientation runs. mStartViewAdapterIndex..mEndViewAdapterIndex always describe the children
 * in order, and mRecycledActors caches actors by adapter index.
 */
package tv.privara.frontstagesdk.widget.list;

import android.os.Build;
import android.util.SparseArray;
import android.widget.Scroller;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.ArrayList;

import tv.privara.frontstagesdk.SingleTouchGestureDetector;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.widget.RectangleShape;
import tv.privara.frontstagesdk.widget.Recyclable;
import tv.privara.frontstagesdk.widget.Spinner;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;

public abstract class AbsList extends Group implements ListAdapter.DataObserver, Recyclable {

    /**
     * Minimum travel along the list axis, in pixels, before a move counts as a drag; it comes from
     * the platform's scaled touch slop.
     */
    private static final int TOUCH_SLOP = TheApplication.getAndroidViewConfiguration().getScaledTouchSlop();
    /**
     * Marks the drawn index range as unset before the first layout.
     */
    private static final int INVALID_INDEX = -1;
    /**
     * Means no bound item is set, so getBoundChildActorByIndex falls back to the first or last
     * child.
     */
    public static final int DEFAULT_SCROLL_BOUND_INDEX = -1;
    private static final int DEFAULT_DURATION = 250;

    /**
     * Scroll states, reported through notifyScrollStateChanged only when the state actually
     * changes.
     */
    public static final int IDLE_SCROLL_STATE = 0;
    public static final int FLING_SCROLL_STATE = 1;
    public static final int PAN_SCROLL_STATE = 2;
    public static final int SCROLL_ACTIVE_SCROLL_STATE = 3;

    /**
     * Marks mBigRangeScrollDuration as not yet computed; smoothScrollToIndex computes it on the
     * first step of a multi-item jump.
     */
    public static final int INVALID_DURATION = -1;

    /**
     * Time budget that is divided by twice the jump distance to give the per-step duration; a jump
     * of 5 items gives 125 / 10 = 12 ms per step.
     */
    protected static final int FULL_BIG_RANGE_SCROLL_DURATION = 125;


    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    /**
     * Result holder for determineActorInfo. A single instance, mTempActorInfo, is reused, so its
     * contents are valid only until the next hit test.
     */
    class ActorInfo {
        public Actor actor;
        public int index;
    }

    private ActorInfo mTempActorInfo = new ActorInfo();

    public enum NavigationKeyMode {
        /** When key is pressed. Default value. **/
        DOWN,
        /** When key is released. **/
        UP
    }

    /**
     * Returning true means the listener handled the click, and the list skips its default scroll
     * to the clicked item.
     */
    public interface ItemClickListener {
        public boolean onItemClickListener(AbsList list, ListAdapter<?> adapter, boolean selectedItem, int index, Actor item);
    }

    public interface ScrollStateChangeListener {
        public void onScrollStateChanged(int state);
    }

    public interface ActiveItemChangeListener {
        public void onActiveItemChanged(AbsList list, ListAdapter<?> adapter, int oldIndex, Actor oldActor, int newIndex, Actor newActor);
    }

    public interface ActorRecyclerListener {
        public void onActorRecycled(AbsList list, Actor actor);
    }

    private ItemClickListener mItemClickListener;
    private ScrollStateChangeListener mScrollStateChangeListener;
    private ActiveItemChangeListener mActiveItemChangeListener;
    private ActorRecyclerListener mActorRecyclerListener;

    /**
     * Turns raw touch input into pan, fling and tap callbacks; it is fed from both
     * onInterceptTouchEvent and onTouchEvent.
     */
    protected SingleTouchGestureDetector mGestureDetector;

    /**
     * Origin for the touch-slop check. It is updated on touch down and after every move that
     * reaches the slop.
     */
    protected Vector2 mLastMotion = new Vector2();
    /**
     * Animates smooth scrolls and flings. computeScrollOffset copies its position on the list axis
     * into mNextScroll each frame.
     */
    protected Scroller mScroller;
    protected CoordinateResolver mCoordinateResolver;
    private int mDefaultScrollDuration = DEFAULT_DURATION;

    protected Actor mActiveActor = null;

    /**
     * mNextScroll is the accumulated scroll target and mCurrentScroll is the part already applied.
     * onScroll applies their difference and then makes them equal, and resetDrawingState zeroes
     * both.
     */
    protected int mNextScroll = 0;
    protected int mCurrentScroll = 0;

    /**
     * Inclusive adapter index range of the current children, in child order. An end of start - 1
     * means nothing is drawn yet.
     */
    protected int mStartViewAdapterIndex = INVALID_INDEX;
    protected int mEndViewAdapterIndex = INVALID_INDEX;
    /**
     * Stays true until fillList places actors from scratch. While true, the first actor is
     * centered or put at the list start instead of at the saved offset.
     */
    protected boolean mFirstLayout = true;
    /**
     * List-axis coordinate where the first child starts; positionChildren lays each following
     * child after it.
     */
    protected float mStartOffset = 0;
    /**
     * Where the active actor stood before a relayout cleared the children. fillListNextTime reads
     * one component back to restore the first actor's position.
     */
    protected float mSavedActiveOffsetX = 0;
    protected float mSavedActiveOffsetY = 0;

    protected ListAdapter<?> mAdapter;
    /**
     * Holds the children kept from the previous layout, but only while onLayout runs, so that
     * obtainActor can reuse them without rebinding; it is empty at all other times.
     */
    protected ArrayList<Actor> mActiveActors = new ArrayList<Actor>();
    /**
     * Maps adapter index to actor. onChange clears it so that every actor is rebound after a data
     * change.
     */
    protected SparseArray<Actor> mRecycledActors = new SparseArray<Actor>();

    private boolean mIsItemChildTouchable = false;
    private boolean mIsActiveItemTouchable = true;

    /**
     * Adapter index of the active item. It is set by determineCurrentActive from the actor under
     * the list middle, or directly by setActiveIndex.
     */
    protected int mActiveIndex = 0;
    /**
     * Active index captured when the detector saw the gesture's touch down; it is exposed through
     * getActiveIndexWhenTouched.
     */
    private int mActiveIndexWhenTouched = 0;

    protected boolean mDragged = false;

    private int mScrollState = IDLE_SCROLL_STATE;

    /**
     * True from touch down until the list claims the gesture from its interceptable parents.
     */
    private boolean mCanDisallowInterceptParents = false;

    private int mDividerSize = 0;
    /**
     * When true, hit tests widen each actor by the divider size and test only along the list axis,
     * so a point on a divider still selects an item.
     */
    private boolean mCheckDividerAsActor = true;

    /**
     * Adapter indexes of the items boundScrolling treats as first and last; -1 means the edge
     * child is used.
     */
    private int mLeftScrollBoundIndex = DEFAULT_SCROLL_BOUND_INDEX;
    private int mRightScrollBoundIndex = DEFAULT_SCROLL_BOUND_INDEX;

    /**
     * Set by onChange and cleared at the end of onLayout. It forces rebinding and skips saving a
     * non-centered active position.
     */
    protected boolean mDataChanged = false;
    private boolean mNeedCliping = false;
    private boolean mShouldRecycle = false;
    private boolean mPanningEnabled = true;
    private boolean mFlingEnabled = true;
    private boolean mTapEnabled = true;
    private boolean mStartPanCoaxial = false;

    private boolean mIsCenterable = true;
    /**
     * True during onScroll and measureLayoutRequestedChilds, so that layout requests raised by
     * children in the middle of a pass are dropped; isInLayout exposes it.
     */
    private boolean mLayoutBlocked = false;

    /**
     * Target index of a multi-item jump, or null when no jump is pending. The jump advances one
     * item each time scrolling becomes idle.
     */
    protected Integer mBigRangeScrollIndexBox = null;
    protected int mBigRangeScrollDuration = INVALID_DURATION;
    protected boolean mBigRangeScrollingEnabled = true;
    /**
     * When true, the next onLayout removes all children. Until that layout runs, act() does not
     * poll the scroller.
     */
    private boolean mClearOnLayout = true;
    private boolean mNotifyAdapterOnChanged = true;

    /**
     * The user flag arms the working copy on the first layout, so that the first assignment of an
     * active actor (from null) is reported once and then the working copy clears.
     */
    private boolean mUserNotifyFirstActiveChangedForce = false;
    protected boolean mNotifyFirstActiveChangedForce = false;

    private NavigationKeyMode mNavigationKeyMode = NavigationKeyMode.DOWN;

    private RectangleShape mBackground = new RectangleShape(null);

    /**
     * The spinner is not kept as a child; draw paints it separately, at the position
     * positionChildren computes.
     */
    protected Spinner mSpinner = Spinner.createDefaultProgressBar(Spinner.SpinnerStyle.MEDIUM, true);
    protected boolean mShowSpinnerAtStart = false;
    protected boolean mShowSpinnerAtEnd = false;
    /**
     * Recomputed in positionChildren; true when there is an empty gap at the list start or end
     * where the spinner fits.
     */
    protected boolean mDrawSpinner = false;

    private boolean mDrawSpinnerEnabled = false;

    /**
     * The orientation is not set here. setOrientation must run before the first measure or layout,
     * because every geometry helper goes through mCoordinateResolver.
     */
    public AbsList(String name) {
        super(name);
        transform = false;
        setShouldBeInLayoutProcess(true);
        mBackground.color.a = 0;
        mScroller = new Scroller(TheApplication.getAppContext());
        initGestureDetector();
        setInterceptable(true);
        initSpinner();
    }

    protected void setOrientation(Orientation orientation) {
        // VERTICAL selects the Y resolver; any other value selects the X resolver.
        mCoordinateResolver = (orientation == Orientation.VERTICAL) ? new YCoordinateResolver(this) : new XCoordinateResolver(this);
    }

    public void setFriction(float friction) {
        // Scroller.setFriction exists only from API level 11, so older platforms keep the default
        // friction.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mScroller.setFriction(friction);
        }
    }

    /**
     * addActor attaches the spinner to this group. Removing it from children again keeps it out of
     * the child list, which the list treats as its adapter items in adapter order.
     */
    private void initSpinner() {
        addActor(mSpinner);
        children.remove(mSpinner);
    }

    public void showSpinner(boolean atBegin, boolean atEnd) {
        mShowSpinnerAtStart = atBegin;
        mShowSpinnerAtEnd = atEnd;
    }

    private void initGestureDetector() {
        mGestureDetector = new SingleTouchGestureDetector(new SingleTouchGestureDetector.GestureListener() {
            @Override
            public boolean touchDown(int x, int y, int pointer) {
                // Remembers which item was active when the gesture began.
                mActiveIndexWhenTouched = mActiveIndex;
                return true;
            }

            @Override
            public boolean longPress(int x, int y) {
                return false;
            }

            @Override
            public boolean pan(int x, int y, int deltaX, int deltaY) {
                // Pans are ignored while panning is disabled or the adapter has no items;
                // returning false leaves the pan unconsumed.
                if (mPanningEnabled && checkAdapter()) {
                    onScroll(x, y, deltaX, deltaY);
                    return true;
                }
                return false;
            }

            @Override
            public boolean fling(float velocityX, float velocityY) {
                if (mFlingEnabled && checkAdapter()) {
                    return onFling(velocityX, velocityY);
                }
                return false;
            }

            @Override
            public boolean tap(int x, int y, int count) {
                // The list handles the tap first. If it does not, the tap falls back to the click
                // listener of the list itself, and false is returned.
                if (mTapEnabled && checkAdapter()) {
                    if (onTap(x, y, count)) {
                        return true;
                    }
                }
                Actor.ActorClickListener listener = getActorClickListener();
                if (listener != null) {
                    listener.onActorClicked(AbsList.this);
                }
                return false;
            }

        });
    }

    /**
     * Setting the same instance again does nothing. Otherwise the observer moves from the old
     * adapter to the new one, and onNewAdapterSet resets the active index to the adapter's start
     * index and rebuilds through onChange.
     */
    public void setAdapter(ListAdapter<?> adapter) {
        if (mAdapter == adapter) {
            return;
        } else {
            if (mAdapter != null) {
                mAdapter.unregisterDataObserver(this);
            }
            mAdapter = adapter;
            if (mAdapter != null) {
                mAdapter.registerDataObserver(this);
            }
            onNewAdapterSet();
        }
    }

    protected void onNewAdapterSet() {
        mActiveIndex = (mAdapter != null) ? mAdapter.getStartAdapterIndex() : 0;
        onChange();
    }

    /**
     * Clamps the index into the adapter range: with a minimum of 0 and a maximum of 9, an index of
     * 12 becomes 9. Without an adapter the index is kept as given. The list then rebuilds around
     * it from scratch.
     */
    public void setActiveIndex(int index) {
        if (mAdapter != null && index < mAdapter.getMinimumAdapterIndex()) {
            mActiveIndex = mAdapter.getMinimumAdapterIndex();
        } else if (mAdapter != null && index > mAdapter.getMaximumAdapterIndex()) {
            mActiveIndex = mAdapter.getMaximumAdapterIndex();
        } else {
            mActiveIndex = index;
        }
        resetDrawingState();
        requestLayout();
    }

    /**
     * Stops any animation and schedules a clearing first layout. The drawn range is emptied as
     * start = active and end = active - 1, so the next fill begins at the active item.
     */
    protected void resetDrawingState() {
        mScroller.forceFinished(true);
        mFirstLayout = true;
        mClearOnLayout = true;
        mNextScroll = 0;
        mCurrentScroll = 0;
        mActiveActor = null;
        mStartViewAdapterIndex = mActiveIndex;
        mEndViewAdapterIndex = mActiveIndex - 1;
    }

    /**
     * Runs at every layout. Unlike resetDrawingState, it keeps the scroll counters and leaves a
     * running scroller alone, and it records where the active actor sits before the children are
     * cleared.
     */
    protected void resetDrawingStateWithoutScroll() {
        clear();
        saveActiveOffset();
        mActiveActor = null;
        mStartViewAdapterIndex = mActiveIndex;
        mEndViewAdapterIndex = mActiveIndex - 1;
    }

    protected void saveActiveOffset() {
        // A non-centered list has no snapped item, so the active item becomes whichever actor lies
        // one unit inside the list start, at the middle of the list.
        if (!mIsCenterable && !mDataChanged) {
            int onListX;
            int onListY;
            if (getOrientation() == Orientation.VERTICAL) {
                onListX = (int) getListSize() / 2;
                onListY = getListStart() + getCoordinateDirectionSign() * 1;
            } else {
                onListX = getListStart() + getCoordinateDirectionSign() * 1;
                onListY = (int) getListSize() / 2;
            }
            determineActorInfo(mTempActorInfo, onListX, onListY);
            mActiveIndex = mTempActorInfo.index;
            mActiveActor = mTempActorInfo.actor;
        }
        
        // Stores the actor's x and its y plus measured height. fillListNextTime picks the
        // list-axis value back as the first actor's start; without an active actor, the
        // first-layout placement is used instead.
        if (mActiveActor != null) {
            mSavedActiveOffsetX = mActiveActor.x;
            mSavedActiveOffsetY = mActiveActor.y + mActiveActor.getMeasuredHeight();
        } else {
            mFirstLayout = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(TouchEvent event) {
        switch (event.type) {
            case 0:
                mLastMotion.x = event.x;
                mLastMotion.y = event.y;
                mDragged = false;
                mCanDisallowInterceptParents = true;
                if (!mScroller.isFinished()) {
                    return true;
                }
                break;
            case 1:
            case 3:
                mDragged = false;
                break;
            case 2:
                if (mDragged) {
                    return true;
                }

                float dx = event.x - mLastMotion.x;
                float dy = event.y - mLastMotion.y;
                if (Math.abs(selectCoordinate(dx, dy)) >= TOUCH_SLOP) {
                    if (!mStartPanCoaxial || Math.abs(selectCoordinate(dx, dy)) > Math.abs(selectOrthCoordinate(dx, dy))) {
                        mDragged = true;
                        disallowIntercepting();
                        mCanDisallowInterceptParents = false;
                        // Restarts the detector at the current point, so the pan is measured from
                        // where the drag was recognised.
                        mGestureDetector.touchDown(Math.round(event.x), Math.round(event.y), event.pointer, 0);
                    }
                    // The origin moves even when the coaxial check rejects the move, so a mostly
                    // orthogonal motion cannot build up toward the slop.
                    mLastMotion.x = event.x;
                    mLastMotion.y = event.y;
                }
                break;
        }
        return false;
    }

    @Override
    public void onTouchEvent(TouchEvent event) {
        super.onTouchEvent(event);
        switch (event.type) {
            case 0:
                mLastMotion.x = event.x;
                mLastMotion.y = event.y;
                if (focusedActor[event.pointer] == null) {
                    mDragged = true;
                    mCanDisallowInterceptParents = true;
                }
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                    abortBigRangeScrolling();
                } else {
                    mGestureDetector.touchDown(Math.round(event.x), Math.round(event.y), event.pointer, 0);
                }
                break;
            case 1:
                // Type 1 passes the release to the detector and then falls through to the type 3
                // handling. Both end dragging and snap to the active item.
                mGestureDetector.touchUp(Math.round(event.x), Math.round(event.y), event.pointer, 0);
            case 3:
                mDragged = false;
                scrollToActive();
                break;
            case 2:
            case 4:
                // While interceptable parents could still take the gesture, moves are held back
                // until the slop is reached along the list axis. The list then blocks the parents,
                // restarts the detector at this point, and forwards later moves as drags.
                if (mDragged) {
                    boolean haveIntercaptableParents = hasIntercaptableParents();
                    if (haveIntercaptableParents && mCanDisallowInterceptParents) {
                        float dx = event.x - mLastMotion.x;
                        float dy = event.y - mLastMotion.y;
                        if (focusedActor[event.pointer] == null && Math.abs(selectCoordinate(dx, dy)) >= TOUCH_SLOP) {
                            if (!mStartPanCoaxial || Math.abs(selectCoordinate(dx, dy)) > Math.abs(selectOrthCoordinate(dx, dy))) {
                                disallowIntercepting();
                                mGestureDetector.touchDown(Math.round(event.x), Math.round(event.y), event.pointer, 0);
                                mCanDisallowInterceptParents = false;
                            }
                        }
                    }
                    if (haveIntercaptableParents && mCanDisallowInterceptParents) {
                        break;
                    }
                    mGestureDetector.touchDragged(Math.round(event.x), Math.round(event.y), event.pointer);
                }
                break;
        }
    }

    @Override
    public boolean shouldTouchDownOnActor(Actor actor, float stageX, float stageY, int pointer) {
        if (!mIsItemChildTouchable && actor != mActiveActor) {
            return false;
        }
        return (mIsActiveItemTouchable || actor != mActiveActor);
    }

    public int getActiveIndex() {
        return mActiveIndex;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.max(ActorMeasureSpec.getSize(widthMeasureSpec), getMinimumWidth());
        int height = Math.max(ActorMeasureSpec.getSize(heightMeasureSpec), getMinimumHeight());
        setSize(width, height);
        mSpinner.measure(ActorMeasureSpec.makeMeasureSpec(mSpinner.getDesiredWidth(), 1073741824),
                ActorMeasureSpec.makeMeasureSpec(mSpinner.getDesiredHeight(), 1073741824));
        mSpinner.layoutingMeasured();
    }

    @Override
    public void onLayout(int width, int height) {
        super.onLayout(width, height);

        mSpinner.x = (width - mSpinner.getMeasuredWidth()) / 2;
        mSpinner.y = (height - mSpinner.getMeasuredHeight()) / 2;

        if (mClearOnLayout) {
            clear();
            mClearOnLayout = false;
        }

        mNotifyFirstActiveChangedForce = mUserNotifyFirstActiveChangedForce && mFirstLayout;

        mActiveActors.clear();
        if (!mFirstLayout && !mDataChanged) {
            mActiveActors.addAll(children);
        }
        if (checkAdapter()) {
            resetDrawingStateWithoutScroll();
            onScroll();
        }
        mActiveActors.clear();
        mDataChanged = false;
    }

    protected boolean checkAdapter() {
        return (mAdapter != null && mAdapter.getItemCount() > 0);
    }

    /**
     * isNeedCreateNewActor is read before obtainActor runs and tells whether an actor was already
     * cached for this index.
     */
    protected Actor addAndMeasureChild(int index, boolean append) {
        boolean isNeedCreateNewActor = (mRecycledActors.get(index) == null);
        Actor child = obtainActor(index);
        addActorToList(child, append);
        measureChild(child);
        // A cached nested list that recycles itself was cleared when it left the view, so it is
        // laid out again at once at its measured size.
        if (!isNeedCreateNewActor && child instanceof AbsList) {
            AbsList list = (AbsList) child;
            if (list.mShouldRecycle) {
                child.onLayout(child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
        return child;
    }

    /**
     * mRecycledActors maps adapter index to actor. The adapter is asked to bind again when the
     * actor is new, the data changed, or the actor is not among the children kept for this layout.
     * The old actor is passed to the adapter so it can be reused. Only a new actor, or one the
     * adapter returns in place of the stored one, is stored.
     */
    protected Actor obtainActor(int index) {
        Actor child = mRecycledActors.get(index);
        boolean isNeedCreateNewActor = (child == null);
        if (isNeedCreateNewActor || mDataChanged || !mActiveActors.contains(child)) {
            final Actor cachedChild = child;
            child = mAdapter.getActor(index, child);
            isNeedCreateNewActor |= child != cachedChild;
        }
        if (isNeedCreateNewActor) {
            mRecycledActors.put(index, child);
        }
        return child;
    }

    @Override
    public void onChange() {
        mDataChanged = true;
        if (mAdapter != null && !isIndexInAdapterRange(mActiveIndex)) {
            mActiveIndex = mAdapter.getStartAdapterIndex();
        }
        resetDrawingState();
        mRecycledActors.clear();
        requestLayout();
    }

    /**
     * Prepending at index 0 keeps the child order equal to the adapter order when items are added
     * before the first one.
     */
    protected void addActorToList(Actor actor, boolean append) {
        if (append) {
            addActor(actor);
        } else {
            addActorAt(0, actor);
        }
    }

    protected boolean isFirstItemInAdapter(int index) {
        return (index == mAdapter.getMinimumAdapterIndex());
    }

    protected boolean isLastItemInAdapter(int index) {
        return (index == mAdapter.getMaximumAdapterIndex());
    }

    protected Actor getMostStartActor() {
        return (children.size() > 0) ? children.get(0) : null;
    }

    protected Actor getMostEndActor() {
        return (children.size() > 0) ? children.get(children.size() - 1) : null;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!mClearOnLayout) {
            computeScrollOffset();
            checkScrollingFinished();
            if (mShowSpinnerAtStart || mShowSpinnerAtEnd) {
                mSpinner.act(delta);
            }
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        boolean clipstate = false;
        if (mNeedCliping) {
            batch.flush();
            clipstate = clipBegin(x, y, getMeasuredWidth(), getMeasuredHeight());
        }
        drawBackground(batch, parentAlpha);
        super.draw(batch, parentAlpha);
        if (mDrawSpinnerEnabled && mDrawSpinner && (mShowSpinnerAtStart || mShowSpinnerAtEnd)) {
            mSpinner.x += x;
            mSpinner.y += y;
            mSpinner.draw(batch, parentAlpha);
            mSpinner.x -= x;
            mSpinner.y -= y;
        }
        if (clipstate) {
            batch.flush();
            clipEnd();
        }
    }

    /**
     * Empty hook; mBackground is never drawn here, so subclasses decide whether and how to draw
     * it.
     */
    protected void drawBackground(SpriteBatch batch, float parentAlpha) {
    }

    public void setBackgroundColor(Color color) {
        mBackground.setColor(color);
    }

    protected RectangleShape getBackground() {
        return mBackground;
    }

    protected void checkScrollingFinished() {
        // Idle is reported only when no pan is in progress, the scroller has finished, and the
        // resolver measures a distance of exactly 0 between the active actor and the list's middle
        // point.
        boolean isFinished = !mGestureDetector.isPanning() && mScroller.isFinished();

        if (isFinished) {
            point.set(getHalfWidth(), getHalfHeigth());
            if (mActiveActor != null && calcAbsDistanceActorToPoint(mActiveActor, point) == 0) {
                if (mScrollState != IDLE_SCROLL_STATE) {
                    notifyScrollStateChanged(IDLE_SCROLL_STATE);
                }
            }
        }
    }

    /**
     * Only real state changes are dispatched. Every change also calls checkBigRangeScrolling, so
     * that reaching idle continues a pending multi-item jump.
     */
    protected void notifyScrollStateChanged(int state) {
        if (mScrollState != state) {
            mScrollState = state;
            if (mScrollStateChangeListener != null) {
                mScrollStateChangeListener.onScrollStateChanged(mScrollState);
            }
            checkBigRangeScrolling();
        }
    }

    public int getScrollState() {
        return mScrollState;
    }

    private void checkBigRangeScrolling() {
        // When idle with a pending target, the jump takes the next step if the target is not
        // reached yet, and otherwise ends.
        if (mBigRangeScrollIndexBox != null && mScrollState == IDLE_SCROLL_STATE) {
            if (mActiveIndex != mBigRangeScrollIndexBox) {
                smoothScrollToIndex(mBigRangeScrollIndexBox);
            } else {
                abortBigRangeScrolling();
            }
        }
    }

    /**
     * Only centerable lists handle taps. The hook runs first, then the listener. A listener
     * returning false, or no listener at all, scrolls a tapped non-active item to the middle. Any
     * hit returns true, whether or not the listener handled it.
     */
    protected boolean onTap(int x, int y, int button) {
        if (isCenterable() && determineActorInfo(mTempActorInfo, x, y)) {
            boolean itemIsSelected = (mActiveActor == mTempActorInfo.actor);
            onItemClickedInternal(itemIsSelected, mTempActorInfo.index, mTempActorInfo.actor);
            boolean bypassDefaultActions =
                    (mItemClickListener != null) ? !mItemClickListener.onItemClickListener(this, mAdapter, itemIsSelected, mTempActorInfo.index, mTempActorInfo.actor) : true;
            if (bypassDefaultActions) {
                if (!itemIsSelected) {
                    smoothScrollToActor(mTempActorInfo.actor);
                }
            }
            return true;
        }
        return false;
    }

    protected void onItemClickedInternal(boolean itemIsSelected, int index, Actor actor) {
    }

    public boolean isItemChildTouchable() {
        return mIsItemChildTouchable;
    }

    public void setItemChildTouchable(boolean ChildTouchable) {
        this.mIsItemChildTouchable = ChildTouchable;
    }

    public ScrollStateChangeListener getScrollStateChangeListener() {
        return mScrollStateChangeListener;
    }

    public void setScrollStateChangeListener(ScrollStateChangeListener mScrollStateChangeListener) {
        this.mScrollStateChangeListener = mScrollStateChangeListener;
    }

    public ItemClickListener getItemClickListener() {
        return mItemClickListener;
    }

    public void setItemClickListener(ItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void setShouldRecycle(boolean shouldRecycle) {
        this.mShouldRecycle = shouldRecycle;
    }

    @Override
    public void recycle() {
        if (mShouldRecycle) {
            recycleAll();
        }
    }

    protected void removeNonVisibleChildren(float signedDelta) {
        // Multiplying by the direction lets one comparison serve both axis directions. A start
        // child is dropped when its end, after the delta, is at or before the list start: with
        // direction 1 and start 0, an end of 10 with delta -15 gives -5, so the child is removed.
        float direction = Math.signum(getListEnd() - getListStart());
        Actor child;
        child = getMostStartActor();
        while (child != null && (getEnd(child) + signedDelta) * direction <= getListStart() * direction) {
            // Moves the offset past the removed child and its divider so that the remaining
            // children keep their places; no divider is counted after the adapter's last item.
            mStartOffset += ((isLastItemInAdapter(mStartViewAdapterIndex)) ? getSize(child) : (getDividerSize() + getSize(child))) * direction;
            removeActor(child);
            recycleActor(child);
            mStartViewAdapterIndex++;
            child = getMostStartActor();
        }
        child = getMostEndActor();
        // An end child is dropped when its start, after the delta, is at or beyond the list end.
        while (child != null && (getStart(child) + signedDelta) * direction >= getListEnd() * direction) {
            removeActor(child);
            recycleActor(child);
            mEndViewAdapterIndex--;
            child = getMostEndActor();
        }
    }

    /**
     * The first layout fills with zero delta, since the actors are placed from scratch and nothing
     * has moved yet.
     */
    protected void fillList(float signedDelta) {
        if (mFirstLayout) {
            fillListNextTime(0);
            mFirstLayout = false;
        } else {
            fillListNextTime(signedDelta);
        }
    }

    /**
     * Starts from the edges of the existing children. With no children, the active item is placed
     * first: centered on a first layout or an idle centerable list (a list of 1000 and a child of
     * 200 in direction 1 give start 400), at the list start on a non-centered first layout, and
     * otherwise at the saved offset.
     */
    protected void fillListNextTime(float signedDelta) {
        float direction = getCoordinateDirectionSign();
        float start = 0;
        float end = 0;
        
        if (getChildCount() > 0) {
            start = getStart(getMostStartActor());
            end = getEnd(getMostEndActor());
        } else {
            Actor child = addAndMeasureChild(mActiveIndex, true);
            mStartViewAdapterIndex = mActiveIndex;
            mEndViewAdapterIndex = mActiveIndex;
            if (mFirstLayout || (isCenterable() && getScrollState() == IDLE_SCROLL_STATE)) {
                if (isCenterable()) {
                    start = (getListSize() - getSize(child) * direction) / 2;
                } else {
                    start = getListStart();
                }
            } else {
                start = Math.round(mCoordinateResolver.selectCoordinate(mSavedActiveOffsetX, mSavedActiveOffsetY));
            }
            end = start + getSize(child) * direction;
        }

        // Appends items while the end plus delta plus divider is still short of the list end and
        // the adapter has more. With end 600, divider 10, list end 1000 and sizes of 200, two
        // items are added, reaching 810 and then 1020.
        while ((end + signedDelta + getDividerSize()) * direction < getListEnd() * direction && mEndViewAdapterIndex < mAdapter.getMaximumAdapterIndex()) {
            mEndViewAdapterIndex++;
            Actor child = addAndMeasureChild(mEndViewAdapterIndex, true);
            end += (getSize(child) + getDividerSize()) * direction;
        }

        // Prepends toward the list start in the same way, stopping at the adapter minimum.
        while ((start + signedDelta - getDividerSize()) * direction > getListStart() * direction && mStartViewAdapterIndex > mAdapter.getMinimumAdapterIndex()) {
            mStartViewAdapterIndex--;
            Actor child = addAndMeasureChild(mStartViewAdapterIndex, false);
            start -= (getSize(child) + getDividerSize()) * direction;
        }

        // Stored without the delta, because positionChildren adds the delta next.
        mStartOffset = start;
    }

    /**
     * Shifts the start offset by the delta and lays the children end to end with dividers. A
     * spinner in a start gap is centered when the gap is larger than the spinner: a gap of 100 and
     * a spinner of 40 place it at start + 30. Otherwise its far edge meets the first child: a gap
     * of 20 places it at start - 20.
     */
    protected void positionChildren(float signedDelta) {
        if (mDrawSpinnerEnabled) {
            mSpinner.x = (getMeasuredWidth() - mSpinner.getMeasuredWidth()) / 2;
            mSpinner.y = (getMeasuredHeight() - mSpinner.getMeasuredHeight()) / 2;
        }

        int childCount = immutableChildren.size();
        if (childCount > 0) {

            mStartOffset += signedDelta;
            float offset = mStartOffset;
            
            if (mDrawSpinnerEnabled && mShowSpinnerAtStart) {
                float direction = getCoordinateDirectionSign();
                float x = (offset - getListStart());
                mDrawSpinner = (direction * x > 0);
                if (mDrawSpinner) {
                    float absx = Math.abs(x);
                    float size = mCoordinateResolver.selectCoordinate(mSpinner.getMeasuredWidth(), mSpinner.getMeasuredHeight());
                    if (absx > size) {
                        positionChildNoMargin(mSpinner, getListStart() + direction * (absx - size) / 2);
                    } else {
                        positionChildNoMargin(mSpinner, getListStart() + direction * (absx - size));
                    }
                }
            }

            for (int i = 0; i < childCount; i++) {
                Actor child = immutableChildren.get(i);
                positionChild(child, offset);
                offset += (getSize(child) + getDividerSize()) * getCoordinateDirectionSign();
            }

            if (mDrawSpinnerEnabled && mShowSpinnerAtEnd) {
                int direction = getCoordinateDirectionSign();
                // Gap between the last child's end (without its trailing divider) and the list
                // end. The spinner is centered in it when it fits, and otherwise starts at the
                // gap's start and sticks out past the list end.
                float x = (getListEnd() - (offset - getDividerSize() * direction));
                mDrawSpinner = (direction * x > 0);
                if (mDrawSpinner) {
                    float absx = Math.abs(x);
                    float size = mCoordinateResolver.selectCoordinate(mSpinner.getMeasuredWidth(), mSpinner.getMeasuredHeight());
                    if (absx > size) {
                        positionChildNoMargin(mSpinner, getListEnd() - direction * (absx + size) / 2);
                    } else {
                        positionChildNoMargin(mSpinner, getListEnd() - direction * absx);
                    }
                }
            }
        }
    }

    public void setEnableDrawSpinner(boolean enable) {
        mDrawSpinnerEnabled = enable;
    }

    protected void computeScrollOffset() {
        // While the scroller is animating, its position on the list axis becomes the new target
        // and is applied at once.
        if (mScroller.computeScrollOffset()) {
            mNextScroll = Math.round(mCoordinateResolver.selectCoordinate(mScroller.getCurrX(), mScroller.getCurrY()));
            onScroll();
        }
    }

    /**
     * The distance from the list middle to the actor's center; a center at 700 with a middle of
     * 500 gives 200, and the list then scrolls by -200.
     */
    protected boolean smoothScrollToActor(Actor actor) {
        float centerDelta = mCoordinateResolver.getCenter(actor) - mCoordinateResolver.selectCoordinate(getHalfWidth(), getHalfHeigth());
        return smoothDistanceScroll(centerDelta);
    }

    /**
     * Zero distance does nothing. Distances up to half a pixel are applied at once without bounds
     * or animation, and the call returns false. Larger ones animate from mCurrentScroll, using the
     * per-step duration while a multi-item jump is pending.
     */
    private boolean smoothDistanceScroll(float distanceScroll) {
        if (Math.abs(distanceScroll) > 0) {
            if (Math.abs(distanceScroll) <= 0.5f) {
                scrollBy(-distanceScroll, false);
                return false;
            } else {
                mScroller.forceFinished(true);
                mCoordinateResolver.scrollerStartScroll(mScroller, mCurrentScroll, -Math.round(distanceScroll),
                        (isBigRangeScrolling()) ? getBigRangeScrollDuration() : getDefaultScrollDuration());
                notifyScrollStateChanged(SCROLL_ACTIVE_SCROLL_STATE);
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces any running animation with a fling that starts at the current scroll, using the
     * velocity along the list axis.
     */
    protected boolean onFling(float velocityX, float velocityY) {
        mScroller.forceFinished(true);
        mCoordinateResolver.scrollerFling(mScroller, mCurrentScroll, mCoordinateResolver.selectCoordinate(velocityX, velocityY));
        notifyScrollStateChanged(FLING_SCROLL_STATE);
        return true;
    }

    /**
     * Pan deltas accumulate into the target, so a step of the pan applies only the part not yet
     * applied.
     */
    protected void onScroll(int x, int y, int deltaX, int deltaY) {
        mNextScroll += mCoordinateResolver.selectCoordinate(deltaX, deltaY);
        onScroll();
        notifyScrollStateChanged(PAN_SCROLL_STATE);
    }

    /**
     * Applies the difference between target and applied scroll while layout requests are blocked.
     * scrollToActive then updates the active item and snaps when the motion has ended.
     */
    protected void onScroll() {
        mLayoutBlocked = true;
        int signedDelta = mNextScroll - mCurrentScroll;
        setScroll(signedDelta);
        onScrollCallback(signedDelta);
        mCurrentScroll = mNextScroll;
        mLayoutBlocked = false;
        scrollToActive();
    }

    // called after each scroll step with the requested delta
    protected void onScrollCallback(int signedDelta) {
    }

    protected void setScroll(float signedDelta) {
        scrollBy(signedDelta, true);
    }

    /**
     * Removing first lets the fill start from the surviving edges, and positioning last moves both
     * old and new children by the same delta. Passing false for bound skips clamping; the
     * sub-pixel snaps and the fractional-index moves use this.
     */
    protected void scrollBy(float signedDelta, boolean bound) {
        if (bound) {
            signedDelta = boundScrolling(signedDelta);
        }
        removeNonVisibleChildren(signedDelta);
        fillList(signedDelta);
        positionChildren(signedDelta);
    }

    protected void scrollToActive() {
        // Updates the active item on every call for a centerable list, but starts a snap only when
        // no pan or animation is running.
        if (mIsCenterable && checkAdapter()) {
            determineCurrentActive();
            if (mActiveActor != null && !mGestureDetector.isPanning() && mScroller.isFinished()) {
                smoothScrollToActor(mActiveActor);
            }
        }
    }

    @Override
    protected void onAttachedToStage() {
        super.onAttachedToStage();
        // Restarts the snap when the list reaches the stage in a non-idle state with nothing
        // animating.
        if (mScroller.isFinished() && mScrollState != IDLE_SCROLL_STATE) {
            scrollToActive();
        }
    }

    /**
     * The active item is the actor under the list's middle point. A change from a null actor is
     * reported only while the first-notify flag is armed, and that flag is cleared after the first
     * such report.
     */
    protected void determineCurrentActive() {
        Actor oldActive = mActiveActor;
        int oldIndex = mActiveIndex;
        determineActorInfo(mTempActorInfo, getHalfWidth(), getHalfHeigth());
        mActiveActor = mTempActorInfo.actor;
        mActiveIndex = mTempActorInfo.index;
        if (oldActive != mActiveActor) {
            if (mNotifyFirstActiveChangedForce || oldActive != null) {
                notifyActiveChanged(oldIndex, oldActive, mActiveIndex, mActiveActor);
                if (mNotifyFirstActiveChangedForce && oldActive == null) {
                    mNotifyFirstActiveChangedForce = false;
                }
            }
        }
    }

    public boolean isInLayout() {
        return mLayoutBlocked;
    }

    protected void notifyActiveChanged(final int oldIndex, final Actor oldActor, final int newIndex, final Actor newActor) {
        // An adapter returning true from onActiveChanged has its old and new items measured again.
        // While the first-notify flag is armed, the listener call goes through
        // GdxHelper.runOnGdxThread; otherwise it runs directly.
        if (mAdapter != null && mNotifyAdapterOnChanged) {
            if (mAdapter.onActiveChanged(oldIndex, oldActor, newIndex, newActor)) {
                remeasureChild(oldIndex);
                remeasureChild(newIndex);
            }
        }
        if (mActiveItemChangeListener != null) {
            if (mNotifyFirstActiveChangedForce) {
                GdxHelper.runOnGdxThread(new Runnable() {
                    @Override
                    public void run() {
                        mActiveItemChangeListener.onActiveItemChanged(AbsList.this, mAdapter, oldIndex, oldActor, newIndex, newActor);
                    }
                });
            } else {
                mActiveItemChangeListener.onActiveItemChanged(this, mAdapter, oldIndex, oldActor, newIndex, newActor);
            }
        }
    }

    private void remeasureChild(int index) {
        measureChild(obtainActor(index));
    }

    /**
     * Child i of the drawn range maps to adapter index start + i.
     */
    public int getAdapterIndexByDrawingIndex(int drawingIndex) {
        return mStartViewAdapterIndex + drawingIndex;
    }

    /**
     * Scans the drawn range in adapter order, and the first actor hit wins. It returns false when
     * no actor is cached or none is hit, and leaves info unchanged in that case.
     */
    protected boolean determineActorInfo(ActorInfo info, int stageX, int stageY) {
        if (mRecycledActors.size() == 0) {
            return false;
        }
        boolean hitted = false;
        Actor actor;
        for (int index = mStartViewAdapterIndex; index <= mEndViewAdapterIndex; index++) {
            actor = mRecycledActors.get(index);
            if (actor != null && checkActorHit(actor, stageX, stageY)) {
                info.actor = actor;
                info.index = index;
                hitted = true;
                break;
            }
        }
        return hitted;
    }

    private boolean checkActorHit(Actor actor, int stageX, int stageY) {
        // Without divider checking, the test uses the actor's own hit. With it, the actor is
        // widened by the divider, half on each side, and only the list-axis coordinate is tested;
        // the other coordinate is pinned to the rectangle middle. With a divider of 10 and a width
        // of 200, the horizontal strip runs from -5 to 205.
        if(!mCheckDividerAsActor) {
            toChildCoordinates(actor, stageX, stageY, point);
            Actor hitted = actor.hit(point.x, point.y);
            return hitted != null;
        } else {
            Orientation orientation = getOrientation();
            if (orientation == Orientation.HORIZONTAL) {
                tempRectangle.set(-getDividerSize() / 2f, 0, actor.getMeasuredWidth() + getDividerSize(), actor.getMeasuredHeight());
            } else {
                tempRectangle.set(0, -getDividerSize() / 2f, actor.getMeasuredWidth(), actor.getMeasuredHeight() + getDividerSize());
            }
            toChildCoordinates(actor, stageX, stageY, point);
            if (orientation == Orientation.HORIZONTAL) {
                return tempRectangle.contains(point.x, tempRectangle.y + tempRectangle.getHeight() / 2);
            } else {
                return tempRectangle.contains(tempRectangle.x + tempRectangle.getWidth() / 2, point.y);
            }
        }
    }

    /**
     * Takes adapter indexes; each one is used only while that item is in the drawn range.
     */
    public void setBoundScrollIndexes(int leftItemIndex, int rightItemIndex) {
        this.mLeftScrollBoundIndex = leftItemIndex;
        this.mRightScrollBoundIndex = rightItemIndex;
    }

    private Actor getLeftBoundScrollActor() {
        return getBoundChildActorByIndex(0, mLeftScrollBoundIndex);
    }

    private Actor getRightBoundScrollActor() {
        return getBoundChildActorByIndex(children.size() - 1, mRightScrollBoundIndex);
    }

    private Actor getBoundChildActorByIndex(int childIndexInDrawingRange, int setBoundIndex) {
        // Turns an adapter index into a child position, and otherwise keeps the given child
        // position. The result is null when that position has no child.
        if (setBoundIndex > DEFAULT_SCROLL_BOUND_INDEX && isAdapterIndexInDrawingRange(setBoundIndex)) {
            childIndexInDrawingRange = setBoundIndex - mStartViewAdapterIndex;
        }
        return (children.size() > 0 && childIndexInDrawingRange >= 0 && childIndexInDrawingRange < children.size()) ? children.get(childIndexInDrawingRange) : null;
    }

    /**
     * Returns the delta, possibly reduced. Circular adapters and empty lists are not bounded. An
     * edge actor at least as large as the list scrolls freely unless it is the adapter's end item.
     * A centerable list stops the bound item's center at the middle: with a list of 1000, a first
     * center of 450 and delta +100, it returns 50 and stops the scroller.
     */
    protected float boundScrolling(float signedDelta) {
        if (mAdapter == null || mAdapter.isCircular() || children.size() <= 0) {
            return signedDelta;
        }
        
        int direction = getCoordinateDirectionSign();
        Actor firstActor = getLeftBoundScrollActor();
        Actor lastActor = getRightBoundScrollActor();
        float listSize = getListSize();
        float positiveDelta = direction * signedDelta;

        boolean isFirstItemInAdapter = isFirstItemInAdapter(getAdapterIndexByDrawingIndex(0));
        boolean isLastItemInAdapter = isLastItemInAdapter(getAdapterIndexByDrawingIndex(children.size() - 1));

        if (positiveDelta > 0 && getSize(firstActor) >= listSize && !isFirstItemInAdapter) {
            return signedDelta;
        } else if (positiveDelta < 0 && getSize(lastActor) >= listSize && !isLastItemInAdapter) {
            return signedDelta;
        } else {
            if (isCenterable()) {
                // A single bound actor that is not at the adapter edge in the direction of motion
                // moves freely.
                if (firstActor == lastActor && !(positiveDelta < 0 && isLastItemInAdapter) && !(positiveDelta > 0 && isFirstItemInAdapter)) {
                    return signedDelta;
                }
                float center = listSize / 2;
                if (positiveDelta > 0 && (getCenter(firstActor) + signedDelta) * direction >= center * direction) {
                    mScroller.forceFinished(true);
                    return center - getCenter(firstActor);
                } else if (positiveDelta < 0 && (getCenter(lastActor) + signedDelta) * direction <= center * direction) {
                    mScroller.forceFinished(true);
                    return center - getCenter(lastActor);
                }
            } else {
                if (positiveDelta > 0 && isFirstItemInAdapter && ((getStart(firstActor) + signedDelta) * direction) >= getListStart() * direction) {
                    mScroller.forceFinished(true);
                    return getListStart() - getStart(firstActor);
                } else if (positiveDelta < 0 && isLastItemInAdapter && ((getEnd(lastActor) + signedDelta) * direction) <= getListEnd() * direction) {
                    mScroller.forceFinished(true);
                    // When both the first and the last adapter items are shown, the content is
                    // pinned and the delta becomes 0.
                    return (!isFirstItemInAdapter) ? getListEnd() - getEnd(lastActor) : 0;
                }
            }
        }
        return signedDelta;
    }

    public boolean hasStartOverScroll() {
        // Returns true when the adapter's first item starts strictly inside the list start and
        // leaves a gap, and also when there are no children.
        int direction = getCoordinateDirectionSign();
        Actor firstActor = getMostStartActor();
        if (firstActor != null) {
            return (!isFirstItemInAdapter(getAdapterIndexByDrawingIndex(0))) || (getStart(firstActor) * direction <= getListStart() * direction) ? false : true;
        }
        return true;
    }

    public boolean hasEndOverScroll() {
        // The mirror of hasStartOverScroll: true when the adapter's last item ends strictly before
        // the list end, or when there are no children.
        int direction = getCoordinateDirectionSign();
        Actor lastActor = getMostEndActor();
        if (lastActor != null) {
            return (!isLastItemInAdapter(getAdapterIndexByDrawingIndex(children.size() - 1))) || (getEnd(lastActor) * direction >= getListEnd() * direction) ? false : true;
        }
        return true;
    }

    protected double getFractionalActiveIndex() {
        // The active index plus the center offset in item pitches. With active 3, center 560, list
        // 1000, size 100 and divider 20, the result is 3 + 60 / 120 = 3.5. It needs an active
        // actor.
        return getActiveIndex() + (getCenter(mActiveActor) - getListSize() / 2) / (double) (getSize(mActiveActor) + getDividerSize());
    }

    /**
     * With children present, it scrolls without bounds by the index difference times the pitch:
     * from 3.5 to 4 with a pitch of 120, that is 60. An empty list instead sets the rounded index
     * as active, stores the computed offset as the saved start, and fills through scrollBy(0).
     */
    protected void setFractionalActiveIndex(double fractionalIndex) {
        Actor activeActor = mActiveActor;
        if (activeActor == null) {
            activeActor = obtainActor((int) Math.round(fractionalIndex));
            if (activeActor == null) {
                return;
            }
            measureChild(activeActor);
        }
        if (getChildCount() > 0) {
            float delta = (float) ((fractionalIndex - getFractionalActiveIndex()) * (getSize(activeActor) + getDividerSize()));
            scrollBy(delta, false);
        } else { // fill new list with fractional item on center
            mActiveIndex = (int) Math.round(fractionalIndex);
            mEndViewAdapterIndex = mActiveIndex - 1;
            mStartViewAdapterIndex = mActiveIndex;
            float newOffset = (float) ((getListSize() / 2) + (fractionalIndex + 0.5 - mActiveIndex) * getSize(activeActor) + getDividerSize());
            if (getOrientation() == Orientation.VERTICAL) {
                mSavedActiveOffsetY = newOffset;
            } else {
                mSavedActiveOffsetX = newOffset;
            }
            scrollBy(0, false);
        }
    }

    /**
     * Both ends of the range are inclusive.
     */
    public boolean isAdapterIndexInDrawingRange(int index) {
        return mStartViewAdapterIndex <= index && index <= mEndViewAdapterIndex;
    }

    public boolean isIndexInAdapterRange(int index) {
        return (mAdapter != null && index >= mAdapter.getMinimumAdapterIndex() && index <= mAdapter.getMaximumAdapterIndex());
    }

    /**
     * A drawn item is scrolled to the middle. An undrawn but valid neighbour is fetched from the
     * adapter and measured, then scrolled by half of both sizes plus the divider. A farther target
     * is recorded and reached one item per idle step: from 2 to 8 the distance is 6, each step
     * takes max(1, 125 / 12) = 10 ms, and the first step goes to 3.
     */
    public boolean smoothScrollToIndex(int index) {
        int distance = Math.abs(mActiveIndex - index);
        if (isAdapterIndexInDrawingRange(index)) {
            if (children.size() > 0) {
                Actor actor = mRecycledActors.get(index);
                if (actor != null) {
                    return smoothScrollToActor(actor);
                }
            }
        } else if (mBigRangeScrollingEnabled && isIndexInAdapterRange(index)) {
            if (distance > 0) {
                int direction = (mActiveIndex - index > 0) ? -1 : 1;
                if (distance != 1) {
                    mBigRangeScrollIndexBox = index;
                    if (mBigRangeScrollDuration == INVALID_DURATION) {
                        mBigRangeScrollDuration = Math.max(1, (int) (FULL_BIG_RANGE_SCROLL_DURATION / (distance * 2)));
                    }
                    smoothScrollToIndex(mActiveIndex + direction);
                    return true;
                } else {
                    Actor actor = mAdapter.getActor(index, null);
                    if (actor != null && mActiveActor != null) {
                        measureChild(actor);
                        float max = direction * ((getSize(mActiveActor) + getSize(actor)) / 2 + getDividerSize());
                        return smoothDistanceScroll(max);
                    }
                }
            }
        }
        return false;
    }

    public boolean smoothScrollUp() {
        // Targets the previous index; smoothScrollDown targets the next one.
        return smoothScrollToIndex(getActiveIndex() - 1);
    }

    public boolean smoothScrollDown() {
        return smoothScrollToIndex(getActiveIndex() + 1);
    }

    /**
     * Measures again the children that asked for it, but does not reposition them. A size change
     * is therefore only logged, and the layout stays blocked meanwhile.
     */
    protected void measureLayoutRequestedChilds() {
        mLayoutBlocked = true;
        Actor child;
        for (int index = mStartViewAdapterIndex; index <= mEndViewAdapterIndex; index++) {
            child = mRecycledActors.get(index);
            if (child != null && child.isShouldBeInLayoutProcess() && child.isMeasureProcessRequested()) {
                int oldMeasuredWidth = child.getMeasuredWidth();
                int oldMeasuredHeight = child.getMeasuredHeight();
                measureChild(child);
                if (child.getMeasuredWidth() != oldMeasuredWidth || child.getMeasuredHeight() != oldMeasuredHeight) {
                    Log.w(Log.GL, "Child size was changed after layoting without positioning");
                }
            }
        }
        mLayoutBlocked = false;
    }

    protected int getBigRangeScrollDuration() {
        return mBigRangeScrollDuration;
    }

    public boolean isBigRangeScrolling() {
        return mBigRangeScrollIndexBox != null;
    }

    public void abortBigRangeScrolling() {
        // Also resets the duration, so the next jump computes it from its own distance.
        mBigRangeScrollIndexBox = null;
        mBigRangeScrollDuration = INVALID_DURATION;
    }

    public Integer getBigRangeScrollIndex() {
        return mBigRangeScrollIndexBox;
    }

    @Override
    public void requestLayout() {
        // Requests raised while mLayoutBlocked is set are dropped, not deferred.
        if (!mLayoutBlocked) {
            super.requestLayout();
        }
    }

    public int getDividerSize() {
        return mDividerSize;
    }

    public void setDividerSize(int pad) {
        this.mDividerSize = pad;
    }

    /**
     * Called on every actor the list adds, and again when the adapter asks for a remeasure after
     * an active change.
     */
    protected abstract void measureChild(Actor child);

    public Actor getActiveActor() {
        return mActiveActor;
    }

    public ListAdapter<?> getAdapter() {
        return mAdapter;
    }

    public boolean isPanningEnabled() {
        return mPanningEnabled;
    }

    public void setPanningEnabled(boolean panningEnabled) {
        this.mPanningEnabled = panningEnabled;
    }

    public boolean isFlingEnabled() {
        return mFlingEnabled;
    }

    public void setFlingEnabled(boolean flingEnabled) {
        this.mFlingEnabled = flingEnabled;
    }

    public boolean isTapEnabled() {
        return mTapEnabled;
    }

    public void setTapEnabled(boolean tapEnabled) {
        this.mTapEnabled = tapEnabled;
    }

    public ActiveItemChangeListener getActiveItemChangeListener() {
        return mActiveItemChangeListener;
    }

    public void setActiveItemChangeListener(ActiveItemChangeListener mActiveItemChangeListener) {
        this.mActiveItemChangeListener = mActiveItemChangeListener;
    }

    public ActorRecyclerListener getActorRecyclerListener() {
        return mActorRecyclerListener;
    }

    public void setActorRecyclerListener(ActorRecyclerListener mActorRecyclerListener) {
        this.mActorRecyclerListener = mActorRecyclerListener;
    }

    public boolean isActiveItemTouchable() {
        return mIsActiveItemTouchable;
    }

    public void setActiveItemTouchable(boolean activeItemTouchable) {
        this.mIsActiveItemTouchable = activeItemTouchable;
    }

    public int getDefaultScrollDuration() {
        return mDefaultScrollDuration;
    }

    /**
     * Duration, in milliseconds, of scroller animations for key steps and snaps outside multi-item
     * jumps.
     */
    public void setDefaulScrollDuration(int defaultScrollDuration) {
        this.mDefaultScrollDuration = defaultScrollDuration;
    }

    public boolean isNeedCliping() {
        return mNeedCliping;
    }

    public void setNeedCliping(boolean needCliping) {
        this.mNeedCliping = needCliping;
    }

    public boolean isCenterable() {
        return mIsCenterable;
    }

    /**
     * Centerable lists snap the active item to the middle and handle taps. Otherwise key
     * navigation scrolls by the size of the cached actor at index 0 plus the divider.
     */
    public void setCenterable(boolean centerable) {
        this.mIsCenterable = centerable;
    }

    public boolean isCheckDividerAsActor() {
        return mCheckDividerAsActor;
    }

    public void setCheckDividerAsActor(boolean checkDividerAsActor) {
        this.mCheckDividerAsActor = checkDividerAsActor;
    }

    protected int getActiveIndexWhenTouched() {
        return mActiveIndexWhenTouched;
    }

    public boolean isBigRangeScrollingEnabled() {
        return mBigRangeScrollingEnabled;
    }

    public void setBigRangeScrollingEnabled(boolean bigRangeScrollingEnabled) {
        this.mBigRangeScrollingEnabled = bigRangeScrollingEnabled;
    }

    public boolean isNotifyAdapterOnChanged() {
        return mNotifyAdapterOnChanged;
    }

    public void setNotifyAdapterOnChanged(boolean notifyAdapterOnChanged) {
        this.mNotifyAdapterOnChanged = notifyAdapterOnChanged;
    }

    public void setUserNotifyFirstActiveChangedForce(boolean notifyFirstActiveChangedForce) {
        this.mUserNotifyFirstActiveChangedForce = notifyFirstActiveChangedForce;
    }

    public void setStartPanCoaxial(boolean mStartPanCoaxial) {
        this.mStartPanCoaxial = mStartPanCoaxial;
    }

    @Override
    public boolean keyDown(int keycode, int repeat) {
        if (checkAdapter()) {
            if (mActiveActor != null) {
                if (mActiveActor.keyDown(keycode, repeat)) {
                    return true;
                }
            }
            if (mNavigationKeyMode == NavigationKeyMode.DOWN) {
                if (Keys.isVertNav(keycode) && getOrientation() == Orientation.VERTICAL) {
                    if (repeat < 1) {
                        int count = Math.min(Math.max(repeat, 1), 2);
                        scroll((Keys.KEYCODE_DPAD_UP == keycode) ? count * -1 : count);
                    }
                    return true;
                } else if (Keys.isHorzNav(keycode) && getOrientation() == Orientation.HORIZONTAL) {
                    if (repeat < 1) {
                        int count = Math.min(Math.max(repeat, 1), 2);
                        return scroll((Keys.KEYCODE_DPAD_LEFT == keycode) ? count * -1 : count);
                    }
                    return true;
                }
            }
        }
        return super.keyDown(keycode, repeat);
    }

    @Override
    public boolean keyUp(int keycode) {
        if (checkAdapter()) {
            if (Keys.likeEnter(keycode)) {
                if (click()) {
                    return true;
                }
            }
            if (mActiveActor != null) {
                if (mActiveActor.keyUp(keycode)) {
                    return true;
                }
            }
            if (mNavigationKeyMode == NavigationKeyMode.UP) {
                if (Keys.isVertNav(keycode) && getOrientation() == Orientation.VERTICAL) {
                    return scroll((Keys.KEYCODE_DPAD_UP == keycode) ? -1 : 1);
                } else if (Keys.isHorzNav(keycode) && getOrientation() == Orientation.HORIZONTAL) {
                    return scroll((Keys.KEYCODE_DPAD_LEFT == keycode) ? -1 : 1);
                }
            }
        }
        return super.keyUp(keycode);
    }

    /**
     * A centerable list steps by index. Otherwise it scrolls count times the size of the cached
     * actor at adapter index 0 plus the divider: a size of 180, a divider of 20 and count -1 give
     * -200. If no actor is cached at index 0, it returns false.
     */
    protected boolean scroll(int count) {
        if (isCenterable()) {
            if (count != 0) {
                return smoothScrollToIndex(getActiveIndex() + count);
            }
        } else {
            Actor actor = mRecycledActors.get(0);
            if (actor != null) {
                int direction = getSize(actor) + getDividerSize();
                mScroller.forceFinished(true);
                mCoordinateResolver.scrollerStartScroll(mScroller, mCurrentScroll, count * direction, getDefaultScrollDuration());
                notifyScrollStateChanged(SCROLL_ACTIVE_SCROLL_STATE);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the listener handled the click. Otherwise the default scroll runs and
     * false lets keyUp offer the key to the active actor.
     */
    protected boolean click() {
        int index = getActiveIndex();
        Actor actor = mRecycledActors.get(index);
        if (actor != null) {
            boolean activeItemClicked = (mActiveActor == actor);
            onItemClickedInternal(activeItemClicked, index, actor);
            boolean bypassDefaultActions =
                    (mItemClickListener != null) ? !mItemClickListener.onItemClickListener(this, mAdapter, activeItemClicked, index, actor) : true;
            if (bypassDefaultActions) {
                if (!activeItemClicked) {
                    smoothScrollToActor(actor);
                }
            }
            return !bypassDefaultActions;
        }
        return false;
    }

    /**
     * Each child is recycled and reported to the recycler listener before all of them are removed.
     */
    public void recycleAll() {
        for (Actor actor : getActors()) {
            recycleActor(actor);
        }
        clear();
    }

    protected void recycleActor(Actor actor) {
        if (actor instanceof Recyclable) {
            ((Recyclable) actor).recycle();
        }
        if(mActorRecyclerListener != null) {
            mActorRecyclerListener.onActorRecycled(this, actor);
        }
    }

    public void setNavigationKeyMode(NavigationKeyMode mode) {
        this.mNavigationKeyMode = mode;
    }

    public Orientation getOrientation() {
        return mCoordinateResolver.getOrientation();
    }

    protected int getListStart() {
        return mCoordinateResolver.getListStart();
    }

    protected int getListEnd() {
        return mCoordinateResolver.getListEnd();
    }

    protected float getListSize() {
        return mCoordinateResolver.getListSize();
    }

    protected int getCoordinateDirectionSign() {
        return mCoordinateResolver.getCoordinateDirectionSign();
    }

    protected int getStart(Actor actor) {
        return mCoordinateResolver.getStart(actor);
    }

    protected int getEnd(Actor actor) {
        return mCoordinateResolver.getEnd(actor);
    }

    protected int getSize(Actor actor) {
        return mCoordinateResolver.getSize(actor);
    }

    protected float getCenter(Actor actor) {
        return mCoordinateResolver.getCenter(actor);
    }

    protected void positionChildNoMargin(Actor child, float offset) {
        mCoordinateResolver.positionChildNoMargin(child, offset);
    }

    protected void positionChild(Actor child, float offset) {
        mCoordinateResolver.positionChild(child, offset);
    }

    protected int calcDistanceActors(Actor actor1, Actor actor2) {
        return mCoordinateResolver.calcDistanceActors(actor1, actor2);
    }

    protected int calcAbsDistanceActors(Actor actor1, Actor actor2) {
        return mCoordinateResolver.calcAbsDistanceActors(actor1, actor2);
    }

    protected int calcAbsDistanceActorToPoint(Actor actor, Vector2 point) {
        return mCoordinateResolver.calcAbsDistanceActorToPoint(actor, point);
    }

    protected int calcDistanceActorToPoint(Actor actor, Vector2 point) {
        return mCoordinateResolver.calcDistanceActorToPoint(actor, point);
    }

    /**
     * Rounds the list-axis component; selectOrthCoordinate does the same for the other axis.
     */
    protected int selectCoordinate(float x, float y) {
        return Math.round(mCoordinateResolver.selectCoordinate(x, y));
    }

    protected int selectOrthCoordinate(float x, float y) {
        return Math.round(mCoordinateResolver.selectOrthCoordinate(x, y));
    }

    /**
     * Overridden to do nothing; the tap callback invokes the list's click listener itself when no
     * item handles the tap.
     */
    @Override
    protected void notifyActorClickListener() {
    }

    /**
     * Maps list geometry onto one axis. The direction sign points from list start to list end, and
     * a center is start + sign * size / 2; a start of 100, a size of 50 and a sign of -1 give 75.
     */
    public static abstract class CoordinateResolver {
        final protected AbsList mList;

        public CoordinateResolver(AbsList list) {
            this.mList = list;
        }

        public abstract void scrollerStartScroll(Scroller scroller, int currentScroll, int signedDelta, int duration);

        public abstract void scrollerFling(Scroller scroller, int startScroll, float signedVelocity);

        abstract Orientation getOrientation();

        abstract int getListStart();

        abstract int getListEnd();

        float getListSize() {
            return Math.abs(getListEnd() - getListStart());
        }

        /**
         * Returns +1 or -1 from the order of start and end, or 0 when they are equal.
         */
        int getCoordinateDirectionSign() {
            return (int) Math.signum(getListEnd() - getListStart());
        }

        abstract int getStart(Actor actor);

        abstract int getEnd(Actor actor);

        abstract int getSize(Actor actor);

        float getCenter(Actor actor) {
            return getStart(actor) + getCoordinateDirectionSign() * getSize(actor) / 2f;
        }

        abstract void positionChildNoMargin(Actor child, float offset);

        abstract void positionChild(Actor child, float offset);

        abstract int calcDistanceActors(Actor actor1, Actor actor2);

        abstract int calcAbsDistanceActors(Actor actor1, Actor actor2);

        abstract int calcAbsDistanceActorToPoint(Actor actor, Vector2 point);

        abstract int calcDistanceActorToPoint(Actor actor, Vector2 point);

        public abstract float selectCoordinate(float x, float y);

        public abstract float selectOrthCoordinate(float x, float y);
    }
}

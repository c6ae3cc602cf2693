package tv.privara.frontstagesdk.widget;

import android.os.Build;
import android.widget.Scroller;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.SingleTouchGestureDetector;
import tv.privara.frontstagesdk.TheApplication;

/**
 * Represents grouping actor which operate single child actor and can pan it.<br>
 * Use {@link #setContent(Actor)} for adding content to this container.
 */
public class ScrollGroup extends FrameGroup {

    /**
     * Scroll state values passed to the listener. The state changes only through
     * notifyScrollStateChanged, so each transition is reported once.
     */
    public static final int IDLE_SCROLL_STATE = 0;
    public static final int FLING_SCROLL_STATE = 1;
    public static final int PAN_SCROLL_STATE = 2;

    private static final int DEFAULT_DURATION = 250;
    private static final int KEYS_SCROLL_OFFSET = 25;
    /**
     * Read once when the class loads, so the application's view configuration must already be
     * available then. The same threshold applies to both axes, when intercepting and when handling
     * touches.
     */
    private static final int TOUCH_SLOP = TheApplication.getAndroidViewConfiguration().getScaledTouchSlop();

    /**
     * Listener which listen for the move state of scrolling actor.
     */
    public interface ScrollStateChangeListener {

        /**
         * Invoked each time when scrolling state of this <tt>ScrollGroup</tt> changed.
         *
         * @param scrollState specify new scrolling state for the container.
         */
        void onScrollStateChanged(int scrollState);

    }

    protected SingleTouchGestureDetector mGestureDetector = new SingleTouchGestureDetector(
            new SingleTouchGestureDetector.GestureListener() {
                @Override
                public boolean touchDown(int x, int y, int pointer) {
                    return true;
                }

                @Override
                public boolean tap(int x, int y, int count) {
                    return false;
                }

                @Override
                public boolean longPress(int x, int y) {
                    return false;
                }

                @Override
                public boolean fling(float velocityX, float velocityY) {
                    // When flings are disabled the gesture is not consumed and the scroller keeps
                    // its current motion.
                    if (mFlingEnabled)
                        return onFling(velocityX, velocityY);
                    return false;
                }

                @Override
                public boolean pan(int x, int y, int deltaX, int deltaY) {
                    // Pan deltas are consumed only while panning is enabled. They accumulate into
                    // mNextScroll, not into the content position.
                    if (mPanningEnabled) {
                        onScroll(x, y, deltaX, deltaY);
                        return true;
                    }
                    return false;
                }
            });

    /**
     * Reference point for the touch slop test. It is reset on touch type 0 and again when a drag
     * starts.
     */
    protected Vector2 mLastMotion = new Vector2();
    /**
     * mNextScroll is the target offset and mCurrentScroll the last applied one. onScroll() moves
     * the content by their difference. Clamping in boundContent does not feed back into either
     * vector.
     */
    protected Vector2 mNextScroll = new Vector2();
    protected Vector2 mCurrentScroll = new Vector2();

    protected Scroller mScroller;

    /**
     * Passed as both the minimum and maximum for the x and y axes of every fling, so the Scroller
     * barely limits the fling. boundContent keeps the content in range.
     */
    protected int mMinFling = Integer.MIN_VALUE + 1;
    protected int mMaxFling = Integer.MAX_VALUE;

    protected boolean mDragged = false;

    private int mScrollState = IDLE_SCROLL_STATE;
    /**
     * True from touch type 0 until this group claims the gesture from its parents. While true,
     * drag moves are not sent to the gesture detector if parents can intercept.
     */
    private boolean mCanDisallowInterceptParents = false;
    private boolean mNeedCliping = false;
    private boolean mBlockXScroll = false;
    private boolean mBlockYScroll = false;
    private boolean mPanningEnabled = true;
    private boolean mFlingEnabled = true;
    private boolean mLayoutBlocked = false;

    private RectangleShape mBackground = new RectangleShape(null);
    private ScrollStateChangeListener mScrollStateChangeListener;
    private Actor mContent;

    /**
     * Constructs new scroll group with specified id and initial default properties.
     *
     * @param id the ID of this scroll group.
     */
    public ScrollGroup(String id) {
        super(id);
        mBackground.color.a = 0;
        mScroller = new Scroller(TheApplication.getAppContext());
        setInterceptable(true);
        setLayoutWithGravity(true);
    }

    @Override
    public void addActor(Actor actor) {
        // Only one child is allowed because measuring reads the content as children.get(0).
        // setContent goes through super to bypass these throwing overrides.
        throw new IllegalArgumentException("Use setContent(Actor) instead");
    }

    @Override
    public void addActorAt(int index, Actor actor) {
        throw new IllegalArgumentException("Use setContent(Actor) instead");
    }

    @Override
    public void addActorBefore(Actor actorBefore, Actor actor) {
        throw new IllegalArgumentException("Use setContent(Actor) instead");
    }

    @Override
    public void addActorAfter(Actor actorAfter, Actor actor) {
        throw new IllegalArgumentException("Use setContent(Actor) instead");
    }

    @Override
    public void removeActor(Actor actor) {
        throw new IllegalArgumentException("Use setContent(Actor) instead");
    }

    @Override
    public void removeActorRecursive(Actor actor) {
        throw new IllegalArgumentException("Use setContent(Actor) instead");
    }

    @Override
    public void clear() {
        throw new IllegalArgumentException("Use setContent(Actor) instead");
    }

    /**
     * Sets this group's container content, replacing the previous one.<br>
     * <p>Use this method instead of {@link #addActor(Actor)}, which is not supported by this group.</p>
     *
     * @param content new actor content which will be operated by this container.
     */
    public void setContent(Actor content) {
        // Both axes stay unscrollable and clipping stays off until the next onMeasure compares the
        // content size with this group. Resetting the same content still resets these flags.
        mBlockYScroll = mBlockXScroll = true;
        mNeedCliping = false;
        if (mContent != content) {
            if (!getActors().isEmpty()) {
                // super.removeActor is used because the override in this class throws.
                super.removeActor(mContent);
                mContent = null;
            }
            // A null content leaves the group empty, and mContent stays null.
            if (content != null) {
                mContent = content;
                super.addActor(mContent);
            }
        }
    }

    /**
     * Sets the friction for the scroller.
     *
     * <p>Friction controls how fast or far content scrolled within it.</p>
     * <p><tt>Note:</tt> Only applied on API 11+.</p>
     *
     * @param friction the friction for the scroller.
     */
    public void setFriction(float friction) {
        // Scroller.setFriction exists only from API 11, so on older platforms the call is skipped
        // silently.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
            mScroller.setFriction(friction);
    }

    @Override
    public boolean onInterceptTouchEvent(TouchEvent eve) {
        switch (eve.type) {
            case 0:
                mLastMotion.set(eve.x, eve.y);
                mDragged = false;
                mCanDisallowInterceptParents = true;
                // A touch during a running scroll stops it and claims the touch stream, so the
                // touch that halts a fling does not reach a child.
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                    return true;
                }
                break;
            case 2:
                if (mDragged)
                    return true;
                else if (((!mBlockXScroll && Math.abs(eve.x - mLastMotion.x) >= TOUCH_SLOP) ||
                        (!mBlockYScroll && Math.abs(eve.y - mLastMotion.y) >= TOUCH_SLOP))) {
                    mDragged = true;
                    disallowIntercepting();
                    mCanDisallowInterceptParents = false;
                    // The gesture detector is started at the current point, so the first pan delta
                    // excludes the slop distance already travelled and the content does not jump.
                    mGestureDetector.touchDown(Math.round(eve.x), Math.round(eve.y), eve.pointer, 0);
                    mLastMotion.set(eve.x, eve.y);
                }
                break;
            case 3:
            case 1:
                mDragged = false;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.badlogic.gdx.scenes.scene2d.Actor#onTouchEvent(com.badlogic.gdx.scenes.scene2d.Actor.TouchEvent)
     */
    @Override
    public void onTouchEvent(TouchEvent eve) {
        super.onTouchEvent(eve);
        switch (eve.type) {
            case 0:
                mLastMotion.set(eve.x, eve.y);
                // With no focused child under this pointer, the group itself owns the touch and
                // starts dragging at once.
                if (focusedActor[eve.pointer] == null)
                    mCanDisallowInterceptParents = mDragged = true;
                mScroller.forceFinished(true);
                mGestureDetector.touchDown(Math.round(eve.x), Math.round(eve.y), eve.pointer, 0);
                break;
            case 2:
            case 4:
                if (mDragged) {
                    boolean hasIntercaptableParents = hasIntercaptableParents();
                    // Parents are told to stop intercepting only once: while the group has not yet
                    // claimed the gesture, no child is focused, and the slop is crossed on a
                    // scrollable axis.
                    if (hasIntercaptableParents && mCanDisallowInterceptParents && focusedActor[eve.pointer] == null &&
                            ((!mBlockXScroll && Math.abs(eve.x - mLastMotion.x) >= TOUCH_SLOP) ||
                            (!mBlockYScroll && Math.abs(eve.y - mLastMotion.y) >= TOUCH_SLOP))) {
                        disallowIntercepting();
                        mGestureDetector.touchDown(Math.round(eve.x), Math.round(eve.y), eve.pointer, 0);
                        mCanDisallowInterceptParents = false;
                    }

                    // Moves reach the detector only when no parent could intercept or after this
                    // group has claimed the gesture. Earlier moves are dropped, so parents can
                    // still take the gesture.
                    if (!hasIntercaptableParents || !mCanDisallowInterceptParents)
                        mGestureDetector.touchDragged(Math.round(eve.x), Math.round(eve.y), eve.pointer);
                }
                break;
            case 1:
                // Only type 1 ends the gesture in the detector, letting it evaluate a fling. Type
                // 3 just resets the drag flag.
                mGestureDetector.touchUp(Math.round(eve.x), Math.round(eve.y), eve.pointer, 0);
                // falls through
            case 3:
                mDragged = false;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0) {
            Actor contetnt = children.get(0);
            contetnt.visible = contetnt.isVisible();
            // Content with visibility 2 is not measured, and this group keeps its previous size.
            if (contetnt.getVisibility() == 2)
                return;
            // A desired dimension of -2 is measured with makeMeasureSpec(0, 0) instead of this
            // group's spec. That lets the content size differ from the group's and become
            // scrollable.
            measureChildWithMargins(contetnt,
                    (contetnt.getDesiredWidth() == -2 ?
                            ActorMeasureSpec.makeMeasureSpec(0, 0) :
                            widthMeasureSpec),
                    0,
                    (contetnt.getDesiredHeight() == -2 ?
                            ActorMeasureSpec.makeMeasureSpec(0, 0) :
                            heightMeasureSpec),
                    0);
            int maxWidth = Math.max(0,
                    contetnt.getMeasuredWidth() +
                            contetnt.getLeftMargin() +
                            contetnt.getRightMargin());
            // Both dimensions honour the minimum size: height here, width in the setSize call
            // below.
            int maxHeight = Math.max(Math.max(
                    0,
                    contetnt.getMeasuredHeight() +
                            contetnt.getTopMargin() +
                            contetnt.getBottomMargin()),
                    getMinimumHeight());
            setSize(resolveSize(Math.max(maxWidth, getMinimumWidth()), widthMeasureSpec),
                    resolveSize(maxHeight, heightMeasureSpec));
        }
        if (mContent != null) {
            // An axis scrolls only when the content is strictly larger. For example, content 1000
            // tall in a group 400 tall unblocks y and turns clipping on, while equal sizes block
            // it.
            mBlockXScroll = mContent.getMeasuredWidth() <= getMeasuredWidth();
            mBlockYScroll = mContent.getMeasuredHeight() <= getMeasuredHeight();
            mNeedCliping = !mBlockXScroll || !mBlockYScroll;
        }
    }

    @Override()
    public void onLayout(int newWidth, int newHeight) {
        super.onLayout(newWidth, newHeight);
        if (mContent != null) {
            // Layout resets the scroll position of each scrollable axis. X goes to left 0. Y is
            // top-aligned in bottom-up coordinates, for example bottom 400 - 1000 = -600.
            if (!mBlockXScroll) mContent.setPosition(0, mContent.getBottom());
            if (!mBlockYScroll)
                mContent.setPosition(mContent.getLeft(), getMeasuredHeight() - mContent.getMeasuredHeight());
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The scroller is advanced before the idle check, so a fling that ends this frame reports
        // IDLE in the same frame.
        computeScrollOffset();
        checkScrollingFinished();
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        boolean needRestoreClip = false;
        if (mNeedCliping) {
            // Flushing first keeps sprites batched before this group from being drawn under its
            // clip.
            batch.flush();
            needRestoreClip = clipBegin(x, y, getMeasuredWidth(), getMeasuredHeight());
        }
        super.draw(batch, parentAlpha);
        if (needRestoreClip) {
            // Flushing before clipEnd makes the content sprites render while the clip is still
            // active. The clip is ended only if clipBegin reported that it applied one.
            batch.flush();
            clipEnd();
        }
    }

    /**
     * Check if scroll movement is finish and if so, invoke listener
     * for notify that we are finish scroll container to some point.
     */
    protected void checkScrollingFinished() {
        // IDLE is reported only when neither a pan nor a scroller motion is running. Repeated
        // calls notify nothing, because notify filters unchanged states.
        if (!mGestureDetector.isPanning() && mScroller.isFinished())
            notifyScrollStateChanged(IDLE_SCROLL_STATE);
    }

    /**
     * Notify for changing of scroll state.
     *
     * @param scrollState new scroll state for this container.
     */
    protected void notifyScrollStateChanged(int scrollState) {
        if (mScrollState != scrollState) {
            mScrollState = scrollState;
            if (mScrollStateChangeListener != null)
                mScrollStateChangeListener.onScrollStateChanged(scrollState);
        }
    }

    /**
     * Returns current scrolling state. <br>
     *
     * @return state of scrolling.
     * @see #IDLE_SCROLL_STATE
     * @see #FLING_SCROLL_STATE
     * @see #PAN_SCROLL_STATE
     */
    public int getScrollState() {
        return mScrollState;
    }

    /**
     * Returns a listener that is called when the scrolling state change.
     */
    public ScrollStateChangeListener getScrollStateChangeListener() {
        return mScrollStateChangeListener;
    }

    /**
     * Sets a listener that will be called when the scrolling state change.
     *
     * @param listener the listener that will be called when the scrolling state change.
     */
    public void setScrollStateChangeListener(ScrollStateChangeListener listener) {
        mScrollStateChangeListener = listener;
    }

    /**
     * Compute the next scroll offset according to data from the scroller.
     * <p>Calls {@link #onScroll()} if scrolling is indicated.</p>
     */
    protected void computeScrollOffset() {
        if (mScroller.computeScrollOffset()) {
            // Scroller positions share the coordinate space of mCurrentScroll, since flings start
            // from that offset.
            mNextScroll.set(mScroller.getCurrX(), mScroller.getCurrY());
            onScroll();
        }
    }

    /**
     * Invoked when the user performs a fling action
     * while dragging at a particular velocity.
     *
     * @param velocityX horizontal fling velocity in pixels per second.
     * @param velocityY vertical fling velocity in pixels per second.
     * @return true if the event is consumed, false if the event should continue to propagate up.
     */
    protected boolean onFling(float velocityX, float velocityY) {
        // Any running motion is dropped so the new fling starts from the offset already applied.
        mScroller.forceFinished(true);
        mScroller.fling((int) mCurrentScroll.x, (int) mCurrentScroll.y,
                Math.round(velocityX), Math.round(velocityY), mMinFling,
                mMaxFling, mMinFling, mMaxFling);
        notifyScrollStateChanged(FLING_SCROLL_STATE);
        return true;
    }

    /**
     * Invoked when the user performs a scroll action.
     *
     * @param x      current x position of the pointer on the screen.
     * @param y      current y position of the pointer on the screen.
     * @param deltaX the new amount of displacement along the x axis.
     * @param deltaY the new amount of displacement along the y axis.
     */
    protected void onScroll(int x, int y, int deltaX, int deltaY) {
        mNextScroll.set(mNextScroll.x + deltaX, mNextScroll.y + deltaY);
        onScroll();
        notifyScrollStateChanged(PAN_SCROLL_STATE);
    }

    /**
     * Invoked when next scroll offset is assigned by
     * {@link #onScroll(int, int, int, int)} or {@link #computeScrollOffset()} methods.
     */
    protected void onScroll() {
        mLayoutBlocked = true;
        // mContent must be set before this is called. Blocked axes contribute no movement, and the
        // deltas are truncated toward zero, for example 2.7 moves 2 pixels.
        float dx = mBlockXScroll ? 0 : mNextScroll.x - mCurrentScroll.x;
        float dy = mBlockYScroll ? 0 : mNextScroll.y - mCurrentScroll.y;
        if (mContent != null)
            mContent.setPosition(mContent.getLeft() + (int) dx, mContent.getBottom() + (int) dy);
        boundContent();
        // The offset advances even when clamping absorbed the movement, so further deltas stay
        // relative to the latest input.
        mCurrentScroll.set(mNextScroll);
        mLayoutBlocked = false;
    }

    /**
     * Invoked to confine the bounds of the <tt>mContent</tt>.
     */
    private void boundContent() {
        if (mContent != null) {
            if (!mBlockYScroll) {
                // With the group 400 tall and content 1000 tall, the bottom is kept within [-600,
                // 0]: first raised to -600 so no gap shows above, then lowered to 0.
                if (mContent.getBottom() + mContent.getMeasuredHeight() < getMeasuredHeight())
                    mContent.setPosition(mContent.getLeft(), getMeasuredHeight() - mContent.getMeasuredHeight());
                if (mContent.getBottom() > 0) mContent.setPosition(mContent.getLeft(), 0);
            }
            if (!mBlockXScroll) {
                // The left edge stays within [width - contentWidth, 0]. The second check runs
                // last, so it wins if both ever apply.
                if (mContent.getLeft() > 0) mContent.setPosition(0, mContent.getBottom());
                if (mContent.getLeft() + mContent.getMeasuredWidth() < getMeasuredWidth())
                    mContent.setPosition(getMeasuredWidth() - mContent.getMeasuredWidth(), mContent.getBottom());
            }
        }
    }

    /**
     * Returns whether this scroll container is panning enabled.
     *
     * @return true if panning is enabled
     */
    public boolean isPanningEnabled() {
        return mPanningEnabled;
    }

    /**
     * Sets panning enabled or disabled for this scroll container.
     *
     * @param enabled set true if you want enable panning for this group.
     */
    public void setPanningEnabled(boolean enabled) {
        mPanningEnabled = enabled;
    }

    /**
     * Returns whether this scroll container is fling enabled.
     *
     * @return true if flings is enabled
     */
    public boolean isFlingEnabled() {
        return mFlingEnabled;
    }

    /**
     * Sets fling enabled or disabled for this scroll container.
     *
     * @param enabled set true if you want enable flings for this group.
     */
    public void setFlingEnabled(boolean enabled) {
        mFlingEnabled = enabled;
    }

    @Override
    public boolean keyDown(int keyCode, int keyRepeatCount) {
        if (mPanningEnabled) {
            if (Keys.isVertNav(keyCode) && !mBlockYScroll) {
                // Only the first press scrolls, by 25 pixels. Repeats are still consumed so the
                // key is not passed to super while the axis can scroll.
                if (keyRepeatCount < 1)
                    onScroll(0, 0, 0, (keyCode == Keys.KEYCODE_DPAD_UP ? -KEYS_SCROLL_OFFSET : KEYS_SCROLL_OFFSET));
                return true;
            }
            if (Keys.isHorzNav(keyCode) && !mBlockXScroll) {
                if (keyRepeatCount < 1)
                    onScroll(0, 0, (keyCode == Keys.KEYCODE_DPAD_LEFT ? KEYS_SCROLL_OFFSET : -KEYS_SCROLL_OFFSET), 0);
                return true;
            }
        }
        return super.keyDown(keyCode, keyRepeatCount);
    }

}

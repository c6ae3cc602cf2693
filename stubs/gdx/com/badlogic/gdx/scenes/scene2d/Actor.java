// Stand-in for libGDX's Actor (the fork's scene2d): Android-like measure/layout, touch events with interception, actions.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.utils.ScissorStack;
import com.badlogic.gdx.utils.PooledLinkedList;

import java.util.ArrayList;

/**
 * A node of the scene. Coordinates are relative to the parent, with y up. The layout follows
 * Android's View: measure(spec, spec) sets the measured size through onMeasure, layoutingMeasured()
 * applies it and calls onLayout(measuredWidth, measuredHeight); the parent then places the actor.
 */
public class Actor {
	public static final int MATCH_PARENT = -1;
	public static final int WRAP_CONTENT = -2;

	/** Visibility codes: VISIBLE draws, GONE also takes no space, INVISIBLE keeps its space. */
	static final int VISIBLE = 1, GONE = 2;

	public Group parent;
	public final String name;
	public float x, y, width, height, originX, originY, rotation;
	public float scaleX = 1, scaleY = 1;
	public final Color color = new Color(1, 1, 1, 1);
	/** The draw and hit flag; setVisibility keeps it in step with the visibility code. */
	public boolean visible = true;
	public boolean touchable = true;

	protected int mMeasuredWidth, mMeasuredHeight;
	protected final PooledLinkedList<Action> actions = new PooledLinkedList<Action>(10);

	Stage stage;
	private int mDesiredWidth = WRAP_CONTENT, mDesiredHeight = WRAP_CONTENT;
	private int mMinimumWidth, mMinimumHeight;
	private int mLeftMargin, mRightMargin, mBottomMargin, mTopMargin;
	private int mGravity = -1;
	private int mVisibility = VISIBLE;
	private boolean mMeasureRequested = true;
	private boolean mLayoutPending = true;
	/** The specs of the last measure; -1 is no valid spec. */
	private int mOldWidthMeasureSpec = -1, mOldHeightMeasureSpec = -1;
	private boolean mShouldBeInLayoutProcess;

	private ActorClickListener mClickListener;
	private boolean mChangeAlphaOnTouch;
	private boolean mPressed;
	private float mAlphaBeforePress;
	boolean interceptable;
	/** Set by a descendant's disallowIntercepting() for the rest of the gesture. */
	boolean interceptDisallowed;

	private final Rectangle clipArea = new Rectangle(), clipScissor = new Rectangle();

	public Actor(String name) {
		this.name = name;
	}

	/** Android's View.MeasureSpec: the mode in the top two bits, the size below. */
	public static class ActorMeasureSpec {
		private static final int MODE_MASK = 3 << 30;
		public static final int UNSPECIFIED = 0;
		public static final int EXACTLY = 1 << 30;
		public static final int AT_MOST = 2 << 30;

		public static int makeMeasureSpec(int size, int mode) {
			return (size & ~MODE_MASK) | (mode & MODE_MASK);
		}

		public static int getMode(int measureSpec) {
			return measureSpec & MODE_MASK;
		}

		public static int getSize(int measureSpec) {
			return measureSpec & ~MODE_MASK;
		}
	}

	public interface ActorClickListener {
		void onActorClicked(Actor actor);
	}

	/**
	 * A touch in the receiver's coordinates. Types as Android's MotionEvent: 0 down, 1 up, 2 move,
	 * 3 cancel, 4 a move outside the receiver.
	 */
	public static class TouchEvent {
		public int type;
		public float x, y;
		public int pointer;

		TouchEvent(int type, float x, float y, int pointer) {
			this.type = type;
			this.x = x;
			this.y = y;
			this.pointer = pointer;
		}
	}

	/** What attachToStage hands down the tree. */
	public static class AttachInfo {
		final Stage stage;

		AttachInfo(Stage stage) {
			this.stage = stage;
		}
	}

	// Drawing and acting

	public void draw(SpriteBatch batch, float parentAlpha) {
	}

	/**
	 * Runs every queued action; a finished one is removed, its listener fired, then finish()ed.
	 * Runs whether or not the actor is on a stage.
	 */
	public void act(float delta) {
		ArrayList<Action> acting = new ArrayList<Action>();
		actions.iter();
		for (Action action; (action = actions.next()) != null;)
			acting.add(action);
		for (Action action : acting) {
			// A listener fired earlier in this loop may have removed it.
			if (!findAction(action, false))
				continue;
			action.act(delta);
			if (action.isDone() && findAction(action, true)) {
				action.callActionCompletedListener();
				action.finish();
			}
		}
	}

	private boolean findAction(Action action, boolean remove) {
		actions.iter();
		for (Action a; (a = actions.next()) != null;) {
			if (a == action) {
				if (remove)
					actions.remove();
				return true;
			}
		}
		return false;
	}

	/** Starts the action: its start values are taken now, in setTarget. */
	public void action(Action action) {
		action.setTarget(this);
		actions.add(action);
	}

	/** Drops every action without firing listeners. */
	public void clearActions() {
		actions.clear();
	}

	/** Drops the action if queued, firing no listener; with finish, also calls its finish(). */
	public void removeAction(Action action, boolean finish) {
		if (findAction(action, true) && finish)
			action.finish();
	}

	public void post(Runnable runnable) {
		Gdx.app.postRunnable(runnable);
	}

	public void post(Runnable runnable, long delayMs) {
		Gdx.app.postRunnable(runnable, delayMs);
	}

	public void removeRunnable(Runnable runnable) {
		Gdx.app.removeRunnable(runnable);
	}

	// Stage membership

	public Stage getStage() {
		return stage;
	}

	/** Joins the stage once; fires onAttachedToStage with the parent already set. */
	protected void attachToStage(AttachInfo info) {
		if (stage == null) {
			stage = info.stage;
			onAttachedToStage();
		}
	}

	void detachFromStage() {
		if (stage != null) {
			stage = null;
			onDetachedFromStage();
		}
	}

	protected void onAttachedToStage() {
	}

	protected void onDetachedFromStage() {
	}

	// Measure and layout

	/**
	 * As Android's View.measure: calls onMeasure, and lays the content out again at the next
	 * layoutingMeasured, only when a layout was requested or a spec changed. A pass with the same
	 * specs keeps the measured size and leaves the content where it is.
	 */
	public final void measure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!mMeasureRequested && widthMeasureSpec == mOldWidthMeasureSpec && heightMeasureSpec == mOldHeightMeasureSpec)
			return;
		onMeasure(widthMeasureSpec, heightMeasureSpec);
		mOldWidthMeasureSpec = widthMeasureSpec;
		mOldHeightMeasureSpec = heightMeasureSpec;
		mMeasureRequested = false;
		mLayoutPending = true;
	}

	/** Must end with setSize(w, h). By default the spec size, or the minimum when unspecified. */
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setSize(defaultSize(mMinimumWidth, widthMeasureSpec), defaultSize(mMinimumHeight, heightMeasureSpec));
	}

	private static int defaultSize(int size, int measureSpec) {
		return ActorMeasureSpec.getMode(measureSpec) == ActorMeasureSpec.UNSPECIFIED ? size
				: ActorMeasureSpec.getSize(measureSpec);
	}

	/**
	 * Applies the measured size and lays out the content; the parent positions the actor. The
	 * content is laid out once per measure (a group's default layout and its gravity or Layouter
	 * placement both come here).
	 */
	public void layoutingMeasured() {
		width = mMeasuredWidth;
		height = mMeasuredHeight;
		if (mLayoutPending) {
			mLayoutPending = false;
			onLayout(mMeasuredWidth, mMeasuredHeight);
		}
	}

	/** Called with the actor's own measured width and height. */
	public void onLayout(int width, int height) {
	}

	/** Marks this actor and its ancestors for measuring; the stage lays them out before drawing. */
	public void requestLayout() {
		mMeasureRequested = true;
		mLayoutPending = true;
		if (parent != null)
			parent.requestLayout();
	}

	public boolean isMeasureProcessRequested() {
		return mMeasureRequested;
	}

	public void setShouldBeInLayoutProcess(boolean inLayoutProcess) {
		mShouldBeInLayoutProcess = inLayoutProcess;
	}

	public boolean isShouldBeInLayoutProcess() {
		return mShouldBeInLayoutProcess;
	}

	/** Android's resolveSize: the spec size when exact, at most it when bounded, else size. */
	public static int resolveSize(int size, int measureSpec) {
		int specSize = ActorMeasureSpec.getSize(measureSpec);
		switch (ActorMeasureSpec.getMode(measureSpec)) {
		case ActorMeasureSpec.EXACTLY:
			return specSize;
		case ActorMeasureSpec.AT_MOST:
			return Math.min(size, specSize);
		default:
			return size;
		}
	}

	/** Sets both the measured size and width/height. */
	public void setSize(int width, int height) {
		mMeasuredWidth = width;
		mMeasuredHeight = height;
		this.width = width;
		this.height = height;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getMeasuredWidth() {
		return mMeasuredWidth;
	}

	public int getMeasuredHeight() {
		return mMeasuredHeight;
	}

	/** Each is MATCH_PARENT, WRAP_CONTENT (the default) or pixels. */
	public void setDesiredSize(int width, int height) {
		mDesiredWidth = width;
		mDesiredHeight = height;
	}

	public int getDesiredWidth() {
		return mDesiredWidth;
	}

	public int getDesiredHeight() {
		return mDesiredHeight;
	}

	/** A lower bound that onMeasure implementations apply. */
	public void setMinimumSize(int width, int height) {
		mMinimumWidth = width;
		mMinimumHeight = height;
	}

	public int getMinimumWidth() {
		return mMinimumWidth;
	}

	public int getMinimumHeight() {
		return mMinimumHeight;
	}

	public void setMargin(int margin) {
		setMargin(margin, margin, margin, margin);
	}

	/** Note the order: left, right, bottom, top. */
	public void setMargin(int left, int right, int bottom, int top) {
		mLeftMargin = left;
		mRightMargin = right;
		mBottomMargin = bottom;
		mTopMargin = top;
	}

	public int getLeftMargin() {
		return mLeftMargin;
	}

	public int getRightMargin() {
		return mRightMargin;
	}

	public int getTopMargin() {
		return mTopMargin;
	}

	public int getBottomMargin() {
		return mBottomMargin;
	}

	/** An android.view.Gravity value; -1 (the default) is unset. */
	public void setGravity(int gravity) {
		mGravity = gravity;
	}

	public int getGravity() {
		return mGravity;
	}

	/** 1 visible, 2 gone, 3 (or any other) invisible. Also sets visible; going to or from gone requests layout. */
	public void setVisibility(int visibility) {
		boolean relayout = (visibility == GONE) != (mVisibility == GONE);
		mVisibility = visibility;
		visible = visibility == VISIBLE;
		if (relayout)
			requestLayout();
	}

	public void setVisibility(boolean visible) {
		setVisibility(visible ? VISIBLE : 3);
	}

	public int getVisibility() {
		return mVisibility;
	}

	public boolean isVisible() {
		return mVisibility == VISIBLE;
	}

	public int getLeft() {
		return (int) x;
	}

	public int getBottom() {
		return (int) y;
	}

	public int getRight() {
		return getLeft() + mMeasuredWidth;
	}

	public int getTop() {
		return getBottom() + mMeasuredHeight;
	}

	/**
	 * The centre of the box at x/y, truncated: a list centres an item of odd size at a half pixel
	 * (y 313.5, height 93), whose centre is then the list's (360).
	 */
	public int getCenterX() {
		return (int) Math.floor(x + mMeasuredWidth / 2f);
	}

	public int getCenterY() {
		return (int) Math.floor(y + mMeasuredHeight / 2f);
	}

	public int getHalfWidth() {
		return mMeasuredWidth / 2;
	}

	public int getHalfHeigth() {
		return mMeasuredHeight / 2;
	}

	// Coordinates and clipping

	/** The deepest touchable actor at the local point, or null; a leaf answers itself when inside. */
	public Actor hit(float x, float y) {
		return touchable && isInside(x, y) ? this : null;
	}

	boolean isInside(float x, float y) {
		return x >= 0 && y >= 0 && x < width && y < height;
	}

	/** Stage coordinates to this actor's, in place. */
	public void toLocalCoordinates(Vector2 stageCoords) {
		for (Actor a = this; a != null; a = a.parent)
			stageCoords.set(stageCoords.x - a.x, stageCoords.y - a.y);
	}

	/** This actor's position in stage coordinates (y up from the bottom). */
	public Vector2 localPositionToScreenPosition() {
		Vector2 position = new Vector2(x, y);
		for (Group p = parent; p != null; p = p.parent)
			position.set(position.x + p.x, position.y + p.y);
		return position;
	}

	/** Pushes a scissor for the area; false (nothing pushed) for an empty area or off stage. */
	public boolean clipBegin(float x, float y, float width, float height) {
		if (width <= 0 || height <= 0 || stage == null)
			return false;
		clipArea.set(x, y, width, height);
		ScissorStack.calculateScissors(stage.getCamera(), stage.getSpriteBatch().getTransformMatrix(), clipArea, clipScissor);
		return ScissorStack.pushScissors(clipScissor);
	}

	public void clipEnd() {
		ScissorStack.popScissors();
	}

	// Touch

	/** A touchable actor takes the touch: it gets the following drags and the up. */
	public boolean touchDown(float x, float y, int pointer) {
		if (!touchable)
			return false;
		onTouchEvent(new TouchEvent(0, x, y, pointer));
		return true;
	}

	public void touchDragged(float x, float y, int pointer) {
		onTouchEvent(new TouchEvent(isInside(x, y) ? 2 : 4, x, y, pointer));
	}

	public void touchUp(float x, float y, int pointer) {
		onTouchEvent(new TouchEvent(1, x, y, pointer));
	}

	/** The gesture was taken by an intercepting ancestor. */
	void touchCancelled(float x, float y, int pointer) {
		onTouchEvent(new TouchEvent(3, x, y, pointer));
	}

	/** Whether this actor itself (not a child) owns the pointer's gesture. */
	boolean ownsTouch(int pointer) {
		return true;
	}

	/**
	 * Press feedback and clicks: a down that this actor owns presses it (dimmed with
	 * setChangeAlphaOnTouch); an up while pressed clicks; cancel or leaving the actor releases it.
	 */
	public void onTouchEvent(TouchEvent event) {
		switch (event.type) {
		case 0:
			setPressed(ownsTouch(event.pointer));
			break;
		case 1:
			if (mPressed) {
				setPressed(false);
				notifyActorClickListener();
			}
			break;
		case 3:
		case 4:
			setPressed(false);
			break;
		}
	}

	private void setPressed(boolean pressed) {
		if (pressed == mPressed)
			return;
		mPressed = pressed;
		if (mChangeAlphaOnTouch) {
			if (pressed) {
				mAlphaBeforePress = color.a;
				color.a *= 0.5f;
			} else {
				color.a = mAlphaBeforePress;
			}
		}
	}

	public void setChangeAlphaOnTouch(boolean changeAlphaOnTouch) {
		mChangeAlphaOnTouch = changeAlphaOnTouch;
	}

	public void setActorClickListener(ActorClickListener listener) {
		mClickListener = listener;
	}

	public ActorClickListener getActorClickListener() {
		return mClickListener;
	}

	protected void notifyActorClickListener() {
		if (mClickListener != null)
			mClickListener.onActorClicked(this);
	}

	/** An interceptable group sees its descendants' touch events first and may take the gesture. */
	public void setInterceptable(boolean interceptable) {
		this.interceptable = interceptable;
	}

	/** Whether an ancestor may still take the current gesture. */
	public boolean hasIntercaptableParents() {
		for (Group p = parent; p != null; p = p.parent)
			if (p.interceptable && !p.interceptDisallowed)
				return true;
		return false;
	}

	/** For the rest of the gesture no ancestor may intercept it. */
	public void disallowIntercepting() {
		for (Group p = parent; p != null; p = p.parent)
			p.interceptDisallowed = true;
	}

	// Keys

	/** repeatCount is Android's KeyEvent repeat count. */
	public boolean keyDown(int keycode, int repeatCount) {
		return false;
	}

	public boolean keyUp(int keycode) {
		return false;
	}
}

// Stand-in for libGDX's Group (the fork's scene2d): children, drawing with offsets, touch and key dispatch, layout helpers.
package com.badlogic.gdx.scenes.scene2d;

import android.view.Gravity;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Children are drawn, acted and offered touches in list order (touches from the last, topmost,
 * down). Children's x/y are relative to the group. Keys are not offered to the children (Actor's
 * default): each container hands them on itself, to its keyable actors, active item or page.
 */
public class Group extends Actor {
	private static final int MAX_POINTERS = 20;

	public boolean transform = true;
	protected final List<Actor> children = new ArrayList<Actor>();
	protected final List<Actor> immutableChildren = Collections.unmodifiableList(children);
	protected final List<Group> groups = new ArrayList<Group>();
	/** The child that took each pointer's touch, or null when this group owns it. */
	protected final Actor[] focusedActor = new Actor[MAX_POINTERS];
	protected final Vector2 point = new Vector2();
	protected final Rectangle tempRectangle = new Rectangle();
	private final Matrix4 localTransform = new Matrix4();

	public Group() {
		this(null);
	}

	public Group(String name) {
		super(name);
	}

	// Children

	public void addActor(Actor actor) {
		insert(children.size(), actor);
	}

	public void addActorAt(int index, Actor actor) {
		insert(index, actor);
	}

	/** The add methods insert here, not through each other, so a subclass may disable one (EditTextActor). */
	private void insert(int index, Actor actor) {
		children.add(index, actor);
		if (actor instanceof Group)
			groups.add((Group) actor);
		actor.parent = this;
		if (stage != null)
			actor.attachToStage(new AttachInfo(stage));
	}

	/** Inserts below actorBefore in drawing order, or on top when it is not a child. */
	public void addActorBefore(Actor actorBefore, Actor actor) {
		int index = children.indexOf(actorBefore);
		insert(index < 0 ? children.size() : index, actor);
	}

	/** Inserts above actorAfter in drawing order, or on top when it is not a child. */
	public void addActorAfter(Actor actorAfter, Actor actor) {
		int index = children.indexOf(actorAfter);
		insert(index < 0 ? children.size() : index + 1, actor);
	}

	public void removeActor(Actor actor) {
		removeChild(actor);
	}

	/** Removes the actor from this group or from the first descendant group holding it. */
	public void removeActorRecursive(Actor actor) {
		removeDescendant(actor);
	}

	private boolean removeDescendant(Actor actor) {
		if (children.contains(actor)) {
			removeChild(actor);
			return true;
		}
		for (int i = 0; i < groups.size(); i++)
			if (groups.get(i).removeDescendant(actor))
				return true;
		return false;
	}

	private void removeChild(Actor actor) {
		if (!children.remove(actor))
			return;
		groups.remove(actor);
		for (int i = 0; i < MAX_POINTERS; i++)
			if (focusedActor[i] == actor)
				focusedActor[i] = null;
		actor.detachFromStage();
		if (actor.parent == this)
			actor.parent = null;
	}

	public void clear() {
		while (!children.isEmpty())
			removeChild(children.get(children.size() - 1));
	}

	public List<Actor> getActors() {
		return immutableChildren;
	}

	public int getChildCount() {
		return children.size();
	}

	/** The first child with the name, else the first found in the child groups, in order. */
	public Actor findActor(String name) {
		for (Actor child : children)
			if (name.equals(child.name))
				return child;
		for (int i = 0; i < groups.size(); i++) {
			Actor found = groups.get(i).findActor(name);
			if (found != null)
				return found;
		}
		return null;
	}

	@Override
	protected void attachToStage(AttachInfo info) {
		super.attachToStage(info);
		for (int i = 0; i < children.size(); i++)
			children.get(i).attachToStage(info);
	}

	@Override
	void detachFromStage() {
		for (int i = 0; i < children.size(); i++)
			children.get(i).detachFromStage();
		super.detachFromStage();
	}

	/** A copy, for loops whose calls may change the children. */
	private List<Actor> snapshot() {
		return new ArrayList<Actor>(children);
	}

	// Drawing and acting

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		drawChildren(batch, parentAlpha);
	}

	/**
	 * Each visible child is drawn with this group's x/y added for the call and the alpha
	 * multiplied by this group's. A transform group would move the batch instead; nothing reaches
	 * GL here, so it gets the same offset (scale and rotation are not applied to children).
	 */
	protected void drawChildren(SpriteBatch batch, float parentAlpha) {
		parentAlpha *= color.a;
		for (int i = 0; i < children.size(); i++) {
			Actor child = children.get(i);
			if (!child.visible)
				continue;
			child.x += x;
			child.y += y;
			child.draw(batch, parentAlpha);
			child.x -= x;
			child.y -= y;
		}
		if (transform)
			batch.flush();
	}

	/** The local-to-parent transform (a translation by x/y; nothing is drawn through GL here). */
	protected Matrix4 updateTransform() {
		localTransform.idt();
		localTransform.val[12] = x;
		localTransform.val[13] = y;
		return localTransform;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		for (Actor child : snapshot())
			child.act(delta);
	}

	// Measure and layout

	/**
	 * Lays out every child that is not gone and leaves it where it is: subclasses place their
	 * children (FrameGroup by gravity, lists as they scroll).
	 */
	@Override
	public void onLayout(int width, int height) {
		for (int i = 0; i < children.size(); i++) {
			Actor child = children.get(i);
			if (child.getVisibility() != GONE)
				child.layoutingMeasured();
		}
	}

	/** Android's getChildMeasureSpec: the child's spec from the parent's, the used space and the desired size. */
	public static int getChildMeasureSpec(int parentSpec, int padding, int childDimension) {
		int mode = ActorMeasureSpec.getMode(parentSpec);
		int available = Math.max(0, ActorMeasureSpec.getSize(parentSpec) - padding);
		if (childDimension >= 0)
			return ActorMeasureSpec.makeMeasureSpec(childDimension, ActorMeasureSpec.EXACTLY);
		if (mode == ActorMeasureSpec.UNSPECIFIED)
			return ActorMeasureSpec.makeMeasureSpec(0, ActorMeasureSpec.UNSPECIFIED);
		if (childDimension == MATCH_PARENT)
			return ActorMeasureSpec.makeMeasureSpec(available, mode);
		return ActorMeasureSpec.makeMeasureSpec(available, ActorMeasureSpec.AT_MOST);
	}

	protected void measureChildWithMargins(Actor child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		child.measure(
				getChildMeasureSpec(parentWidthMeasureSpec,
						child.getLeftMargin() + child.getRightMargin() + widthUsed, child.getDesiredWidth()),
				getChildMeasureSpec(parentHeightMeasureSpec,
						child.getTopMargin() + child.getBottomMargin() + heightUsed, child.getDesiredHeight()));
	}

	/** Lays the child out (layoutingMeasured) and returns a Layouter placing it. */
	public Layouter getLayouter(Actor child) {
		child.layoutingMeasured();
		return new Layouter(child);
	}

	/**
	 * Places a laid-out child in its parent's coordinates. A reference actor that is the child's
	 * ancestor stands for the box (0, 0, measured size); a sibling for its own bounds.
	 */
	public static class Layouter {
		private final Actor child;
		private boolean withMargins;

		Layouter(Actor child) {
			this.child = child;
		}

		private boolean isAncestor(Actor a) {
			for (Group p = child.parent; p != null; p = p.parent)
				if (p == a)
					return true;
			return false;
		}

		private int left(Actor a) {
			return isAncestor(a) ? 0 : a.getLeft();
		}

		private int bottom(Actor a) {
			return isAncestor(a) ? 0 : a.getBottom();
		}

		private Layouter setX(int x) {
			child.x = x;
			return this;
		}

		private Layouter setY(int y) {
			child.y = y;
			return this;
		}

		/** Margins then apply to alignInternalTop, alignLeft and alignRight as well; the other calls always use them. */
		public Layouter withMargins() {
			withMargins = true;
			return this;
		}

		/** Gravity placement in the parent, as FrameGroup does it; unset gravity is bottom-left. */
		public Layouter layout() {
			int w = child.parent.getMeasuredWidth(), h = child.parent.getMeasuredHeight();
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			int gravity = child.getGravity() == -1 ? Gravity.BOTTOM | Gravity.LEFT : child.getGravity();
			int left = child.getLeftMargin(), right = child.getRightMargin();
			int top = child.getTopMargin(), bottom = child.getBottomMargin();
			switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.RIGHT:
				setX(w - cw - right);
				break;
			case Gravity.CENTER_HORIZONTAL:
				setX((w - cw) / 2 + left - right);
				break;
			default:
				setX(left);
			}
			switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.TOP:
				return setY(h - ch - top);
			case Gravity.CENTER_VERTICAL:
				return setY((h - ch) / 2 - top + bottom);
			default:
				return setY(bottom);
			}
		}

		public Layouter centerIn(Actor a) {
			return centerHorizontal(a, 0).centerVertical(a, 0);
		}

		public Layouter alignExternalCenter(Actor a) {
			return centerIn(a);
		}

		public Layouter centerHorizontalWithMargins(Actor a) {
			return centerHorizontal(a, child.getLeftMargin() - child.getRightMargin());
		}

		public Layouter centerVerticalWithMargins(Actor a) {
			return centerVertical(a, child.getBottomMargin() - child.getTopMargin());
		}

		private Layouter centerHorizontal(Actor a, int shift) {
			return setX(left(a) + (a.getMeasuredWidth() - child.getMeasuredWidth()) / 2 + shift);
		}

		private Layouter centerVertical(Actor a, int shift) {
			return setY(bottom(a) + (a.getMeasuredHeight() - child.getMeasuredHeight()) / 2 + shift);
		}

		public Layouter aboveWithMargins(Actor a) {
			return setY(bottom(a) + a.getMeasuredHeight() + child.getBottomMargin());
		}

		public Layouter belowWithMargins(Actor a) {
			return setY(bottom(a) - child.getMeasuredHeight() - child.getTopMargin());
		}

		public Layouter toRightOf(Actor a) {
			return setX(left(a) + a.getMeasuredWidth() + child.getLeftMargin());
		}

		public Layouter toLeftOf(Actor a) {
			return setX(left(a) - child.getMeasuredWidth() - child.getRightMargin());
		}

		/** Top edges coincide. */
		public Layouter alignExternalTop(Actor a) {
			return setY(bottom(a) + a.getMeasuredHeight() - child.getMeasuredHeight());
		}

		/** Bottom edges coincide. */
		public Layouter alignExternalBottom(Actor a) {
			return setY(bottom(a));
		}

		public Layouter alignInternalTop(Actor a) {
			return setY(bottom(a) + a.getMeasuredHeight() - child.getMeasuredHeight()
					- (withMargins ? child.getTopMargin() : 0));
		}

		public Layouter alignLeft(Actor a) {
			return setX(left(a) + (withMargins ? child.getLeftMargin() : 0));
		}

		public Layouter alignRight(Actor a) {
			return setX(left(a) + a.getMeasuredWidth() - child.getMeasuredWidth()
					- (withMargins ? child.getRightMargin() : 0));
		}
	}

	// Coordinates

	/** Parent-local to child-local. */
	public static void toChildCoordinates(Actor child, float x, float y, Vector2 out) {
		out.set(x - child.x, y - child.y);
	}

	/** The deepest touchable child hit, else this group when touchable and the point is inside. */
	@Override
	public Actor hit(float x, float y) {
		if (!touchable)
			return null;
		for (int i = children.size() - 1; i >= 0; i--) {
			Actor child = children.get(i);
			if (!child.visible)
				continue;
			Actor hit = child.hit(x - child.x, y - child.y);
			if (hit != null)
				return hit;
		}
		return super.hit(x, y);
	}

	// Touch

	/** An interceptable group, or one with a click listener, receives its own touch events. */
	private boolean receivesTouch() {
		return interceptable || getActorClickListener() != null;
	}

	@Override
	boolean ownsTouch(int pointer) {
		return focusedActor[pointer] == null;
	}

	public void focus(Actor actor, int pointer) {
		focusedActor[pointer] = actor;
	}

	/** Whether the child may take a touch at the group-local point; true by default. */
	public boolean shouldTouchDownOnActor(Actor child, float x, float y, int pointer) {
		return true;
	}

	/** Sees the descendants' events first when interceptable; true takes the gesture (the child gets cancel). */
	public boolean onInterceptTouchEvent(TouchEvent event) {
		return false;
	}

	private boolean intercepts(int type, float x, float y, int pointer) {
		return interceptable && !interceptDisallowed
				&& onInterceptTouchEvent(new TouchEvent(type, x, y, pointer));
	}

	/**
	 * Offers the touch to the topmost child hit that takes it, unless this group intercepts it;
	 * then delivers the down to this group's own onTouchEvent.
	 */
	@Override
	public boolean touchDown(float x, float y, int pointer) {
		if (!touchable)
			return false;
		focusedActor[pointer] = null;
		interceptDisallowed = false;
		if (!intercepts(0, x, y, pointer)) {
			for (int i = children.size() - 1; i >= 0; i--) {
				Actor child = children.get(i);
				if (!child.visible || child.hit(x - child.x, y - child.y) == null
						|| !shouldTouchDownOnActor(child, x, y, pointer))
					continue;
				if (child.touchDown(x - child.x, y - child.y, pointer)) {
					focusedActor[pointer] = child;
					break;
				}
			}
		}
		boolean own = receivesTouch();
		if (own)
			onTouchEvent(new TouchEvent(0, x, y, pointer));
		return own || focusedActor[pointer] != null;
	}

	@Override
	public void touchDragged(float x, float y, int pointer) {
		int type = isInside(x, y) ? 2 : 4;
		Actor child = childForEvent(type, x, y, pointer);
		if (child != null)
			child.touchDragged(x - child.x, y - child.y, pointer);
		if (receivesTouch())
			onTouchEvent(new TouchEvent(type, x, y, pointer));
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		Actor child = childForEvent(1, x, y, pointer);
		if (child != null)
			child.touchUp(x - child.x, y - child.y, pointer);
		if (receivesTouch())
			onTouchEvent(new TouchEvent(1, x, y, pointer));
		focusedActor[pointer] = null;
	}

	/** The child owning the pointer after this group had its chance to intercept the event. */
	private Actor childForEvent(int type, float x, float y, int pointer) {
		Actor child = focusedActor[pointer];
		if (child != null && intercepts(type, x, y, pointer)) {
			focusedActor[pointer] = null;
			child.touchCancelled(x - child.x, y - child.y, pointer);
			return null;
		}
		return child;
	}

	@Override
	void touchCancelled(float x, float y, int pointer) {
		Actor child = focusedActor[pointer];
		focusedActor[pointer] = null;
		if (child != null)
			child.touchCancelled(x - child.x, y - child.y, pointer);
		if (receivesTouch())
			onTouchEvent(new TouchEvent(3, x, y, pointer));
	}
}

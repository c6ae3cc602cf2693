/*
 * Maps the axis-neutral operations of AbsList.CoordinateResolver onto the x axis for a horizontal
 * list. Distances come from the SceneUtils x helpers, an actor's start and end are its left and
 * right edges, and its size is its measured width. The list runs from 0 to its measured width, so
 * start is the low coordinate, unlike the y resolver. Scroller calls move only along x, and
 * selectCoordinate and selectOrthCoordinate pick x as the main axis and y as the cross axis.
 */
package tv.privara.frontstagesdk.widget.list;

import android.widget.Scroller;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.SceneUtils;

public class XCoordinateResolver extends AbsList.CoordinateResolver {

	public XCoordinateResolver(AbsList list) {
		super(list);
	}

	@Override
	AbsList.Orientation getOrientation() {
		return AbsList.Orientation.HORIZONTAL;
	}

	@Override
	protected int calcDistanceActors(Actor actor1, Actor actor2) {
		return SceneUtils.distanceXActors(actor1, actor2);
	}

	@Override
	protected int calcAbsDistanceActors(Actor actor1, Actor actor2) {
		return SceneUtils.absDistanceXActors(actor1, actor2);
	}

	@Override
	protected int calcAbsDistanceActorToPoint(Actor actor, Vector2 point) {
		return SceneUtils.absDistanceXActorToPoint(actor, point);
	}

	@Override
	int calcDistanceActorToPoint(Actor actor, Vector2 point) {
		return SceneUtils.distanceXActorToPoint(actor, point);
	}

	@Override
	protected int getListEnd() {
		return mList.getMeasuredWidth();
	}

	@Override
	protected int getStart(Actor actor) {
		return actor.getLeft();
	}

	@Override
	protected int getEnd(Actor actor) {
		return actor.getRight();
	}

	@Override
	protected int getSize(Actor actor) {
		return actor.getMeasuredWidth();
	}

	@Override
	protected void positionChild(Actor child, float start) {
		// Margins move the child right by its left margin and up by its bottom margin: start 200
		// with left margin 8 gives x = 208.
		child.x = (start + child.getLeftMargin());
		child.y = (child.getBottomMargin());
	}
	
	@Override
	void positionChildNoMargin(Actor child, float start) {
		// Only x is set, and y keeps its current value.
		child.x = start;
	}

	@Override
	public void scrollerStartScroll(Scroller scroller, int start, int dx, int duration) {
		scroller.startScroll(start, 0, dx, 0, duration);
	}

	@Override
	public void scrollerFling(Scroller scroller, int start, float velocity) {
		// The x limits are plus and minus Integer.MAX_VALUE, so the scroller sets no practical x
		// bound. The y limits are pinned at 0.
		scroller.fling(start, 0, Math.round(velocity), 0, -Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
	}

	@Override
	protected int getListStart() {
		return 0;
	}

	@Override
	public float selectCoordinate(float x, float y) {
		return x;
	}

	@Override
	public float selectOrthCoordinate(float x, float y) {
		return y;
	}
}

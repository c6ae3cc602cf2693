/*
 * Maps the axis-neutral operations of AbsList.CoordinateResolver onto the y axis for a vertical
 * list. Distances use the SceneUtils y helpers, an actor's size is its measured height, and its
 * start and end are its top and bottom. The list starts at its measured height and ends at 0, so
 * positions decrease from start to end as items stack downward. Scroller calls and flings move
 * only along y, and selectCoordinate returns y with x as the cross axis.
 */
package tv.privara.frontstagesdk.widget.list;

import android.widget.Scroller;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.SceneUtils;

public class YCoordinateResolver extends AbsList.CoordinateResolver {

	public YCoordinateResolver(AbsList list) {
		super(list);
	}

	@Override
	AbsList.Orientation getOrientation() {
		return AbsList.Orientation.VERTICAL;
	}

	@Override
	int calcDistanceActors(Actor actor1, Actor actor2) {
		return SceneUtils.distanceYActors(actor1, actor2);
	}

	@Override
	int calcAbsDistanceActors(Actor actor1, Actor actor2) {
		return SceneUtils.absDistanceYActors(actor1, actor2);
	}

	@Override
	int calcAbsDistanceActorToPoint(Actor actor, Vector2 point) {
		return SceneUtils.absDistanceYActorToPoint(actor, point);
	}

	@Override
	int calcDistanceActorToPoint(Actor actor, Vector2 point) {
		return SceneUtils.distanceYActorToPoint(actor, point);
	}
	
	/**
	 * The start is the top edge: a list 600 high starts at 600 and ends at 0, matching getListEnd.
	 */
	@Override
	int getListStart() {
		return mList.getMeasuredHeight();
	}

	@Override
	int getStart(Actor actor) {
		return actor.getTop();
	}

	@Override
	int getEnd(Actor actor) {
		return actor.getBottom();
	}

	@Override
	int getSize(Actor actor) {
		return actor.getMeasuredHeight();
	}

	@Override
	void positionChild(Actor child, float start) {
		// x is always the left margin, so every child lines up on the left of the column.
		child.x = (child.getLeftMargin());
		// start is the top of the slot and y is the child's bottom. Example: start 500, height
		// 100, top margin 10 gives y = 390.
		child.y = (start - child.getTopMargin() - child.getMeasuredHeight());
	}
	
	@Override
	void positionChildNoMargin(Actor child, float start) {
		// Same placement without the top margin: start 500 and height 100 give y = 400. x is left
		// unchanged.
		child.y = (start - child.getMeasuredHeight());
	}

	@Override
	public void scrollerStartScroll(Scroller scroller, int start, int dy, int duration) {
		scroller.startScroll(0, start, 0, dy, duration);
	}

	@Override
	public void scrollerFling(Scroller scroller, int start, float velocity) {
		// The x limits are pinned at 0, and the y limits are plus and minus Integer.MAX_VALUE, so
		// the scroller sets no practical y bound.
		scroller.fling(0, start, 0, Math.round(velocity), 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	int getListEnd() {
		return 0;
	}

	@Override
	public float selectCoordinate(float x, float y) {
		return y;
	}

	@Override
	public float selectOrthCoordinate(float x, float y) {
		return x;
	}

}

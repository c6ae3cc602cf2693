// Stand-in for libGDX's MoveTo (the fork's scene2d actions): the actor's x/y from its position at start to a target.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.AnimationAction;

public class MoveTo extends AnimationAction {
	protected float x, y;
	protected float startX, startY, endX, endY;

	/**
	 * New each call; libGDX's $ takes one from a pool.
	 */
	public static MoveTo $(float x, float y, float duration) {
		return init(new MoveTo(), x, y, duration);
	}

	static <T extends MoveTo> T init(T action, float x, float y, float duration) {
		action.x = x;
		action.y = y;
		action.duration = duration;
		action.invDuration = 1 / duration;
		return action;
	}

	@Override
	public void setTarget(Actor actor) {
		target = actor;
		startX = actor.x;
		startY = actor.y;
		endX = x;
		endY = y;
		taken = 0;
		done = false;
	}

	@Override
	public void act(float delta) {
		float alpha = createInterpolatedAlpha(delta);
		target.x = startX + (endX - startX) * alpha;
		target.y = startY + (endY - startY) * alpha;
	}

	/**
	 * Drops the interpolator, which libGDX's copy keeps.
	 */
	@Override
	public Action copy() {
		return $(x, y, duration);
	}
}

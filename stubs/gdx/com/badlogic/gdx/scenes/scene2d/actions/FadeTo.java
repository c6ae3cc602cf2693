// Stand-in for libGDX's FadeTo (the fork's scene2d actions): the actor's alpha from its value at start to a target.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.AnimationAction;

public class FadeTo extends AnimationAction {
	protected float toAlpha;
	private float startAlpha;

	/**
	 * A new action each call; libGDX's $ takes one from its pool.
	 */
	public static FadeTo $(float alpha, float duration) {
		return init(new FadeTo(), alpha, duration);
	}

	static <T extends FadeTo> T init(T action, float alpha, float duration) {
		action.toAlpha = alpha;
		action.duration = duration;
		action.invDuration = 1 / duration;
		return action;
	}

	@Override
	public void setTarget(Actor actor) {
		target = actor;
		startAlpha = actor.color.a;
		taken = 0;
		done = false;
	}

	@Override
	public void act(float delta) {
		float alpha = createInterpolatedAlpha(delta);
		target.color.a = startAlpha + (toAlpha - startAlpha) * alpha;
	}

	@Override
	public Action copy() {
		return $(toAlpha, duration);
	}
}

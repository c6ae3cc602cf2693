// Stand-in for libGDX's Delay (the fork's scene2d actions): waits, then runs an inner action.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * The inner action takes its start values when the wait ends; its own completion listener fires
 * when it is done, and this one's (through the actor) right after.
 */
public class Delay extends Action {
	private Action action;
	private float delay, taken;
	private Actor target;
	private boolean started;

	public static Delay $(Action action, float delay) {
		Delay result = new Delay();
		result.action = action;
		result.delay = delay;
		return result;
	}

	@Override
	public void setTarget(Actor actor) {
		target = actor;
		taken = 0;
		started = false;
	}

	@Override
	public Actor getTarget() {
		return target;
	}

	@Override
	public void act(float delta) {
		if (!started) {
			taken += delta;
			if (taken < delay)
				return;
			started = true;
			action.setTarget(target);
			delta = taken - delay;
		}
		action.act(delta);
		if (action.isDone())
			action.callActionCompletedListener();
	}

	@Override
	public boolean isDone() {
		return started && action.isDone();
	}

	@Override
	public void finish() {
		action.finish();
	}

	@Override
	public Action copy() {
		return $(action.copy(), delay);
	}
}

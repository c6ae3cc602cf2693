// Stand-in for libGDX's Parallel (the fork's scene2d actions): runs actions together.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** Each inner action's completion listener fires as it is done; this one is done when all are. */
public class Parallel extends Action {
	private Action[] actions;
	private Actor target;

	public static Parallel $(Action... actions) {
		Parallel result = new Parallel();
		result.actions = actions;
		return result;
	}

	@Override
	public void setTarget(Actor actor) {
		target = actor;
		for (Action action : actions)
			action.setTarget(actor);
	}

	@Override
	public Actor getTarget() {
		return target;
	}

	@Override
	public void act(float delta) {
		for (Action action : actions) {
			if (action.isDone())
				continue;
			action.act(delta);
			if (action.isDone())
				action.callActionCompletedListener();
		}
	}

	@Override
	public boolean isDone() {
		for (Action action : actions)
			if (!action.isDone())
				return false;
		return true;
	}

	@Override
	public void finish() {
		for (Action action : actions)
			action.finish();
	}

	@Override
	public Action copy() {
		Action[] copies = new Action[actions.length];
		for (int i = 0; i < actions.length; i++)
			copies[i] = actions[i].copy();
		return $(copies);
	}
}

// Stand-in for libGDX's ActionResetingPool (the fork's scene2d): a pool handing out actions without an old listener.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.AnimationAction;
import com.badlogic.gdx.utils.Pool;

/**
 * obtain() clears the completion listener and interpolator left by an earlier use; setTarget
 * resets the rest.
 */
public abstract class ActionResetingPool<T extends Action> extends Pool<T> {
	public ActionResetingPool(int initialCapacity, int max) {
		super(initialCapacity, max);
	}

	@Override
	public T obtain() {
		T action = super.obtain();
		action.setCompletionListener(null);
		if (action instanceof AnimationAction)
			((AnimationAction) action).setInterpolator(null);
		return action;
	}
}

// Stand-in for libGDX's Action (the fork's scene2d): something an actor runs each frame until done.
package com.badlogic.gdx.scenes.scene2d;

/**
 * Actor.act removes a done action, fires its completion listener, then calls finish(). Removing
 * an action any other way fires no listener.
 */
public abstract class Action {
	private OnActionCompleted listener;
	private boolean listenerCalled;

	/** Takes the start values from the target. */
	public abstract void setTarget(Actor actor);

	public abstract Actor getTarget();

	public abstract void act(float delta);

	public abstract boolean isDone();

	public abstract Action copy();

	/** Clean-up once the action is over; pooled actions go back to their pool here. */
	public void finish() {
	}

	public Action setCompletionListener(OnActionCompleted listener) {
		this.listener = listener;
		listenerCalled = false;
		return this;
	}

	/** Fires the listener, at most once per listener set. */
	public void callActionCompletedListener() {
		if (listener != null && !listenerCalled) {
			listenerCalled = true;
			listener.completed(this);
		}
	}
}

// Stand-in for libGDX's AnimationAction (the fork's scene2d): an action running for a duration.
package com.badlogic.gdx.scenes.scene2d;

/**
 * Subclasses set duration and invDuration (1 / duration), take their start values in setTarget
 * (resetting taken and done) and apply createInterpolatedAlpha in act.
 */
public abstract class AnimationAction extends Action {
	protected float duration;
	protected float invDuration;
	protected float taken;
	protected Actor target;
	protected boolean done;
	protected Interpolator interpolator;

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	/**
	 * Advances the elapsed time, sets done at the end and returns the progress in [0, 1]: 1 once
	 * done (so a zero duration gives no NaN), mapped through the interpolator when one is set.
	 */
	protected float createInterpolatedAlpha(float delta) {
		taken += delta;
		if (taken >= duration) {
			taken = duration;
			done = true;
		}
		float alpha = done ? 1 : Math.min(1, taken * invDuration);
		return interpolator == null ? alpha : interpolator.getInterpolation(alpha);
	}

	@Override
	public boolean isDone() {
		return done;
	}

	@Override
	public Actor getTarget() {
		return target;
	}
}

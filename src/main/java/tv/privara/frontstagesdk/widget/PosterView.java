/*
 * PosterView is a center-cropped WebImage whose drawing alpha is scaled by a separate highlight
 * alpha, and it can draw an optional black rectangle behind itself. setHighlight chooses full or
 * half alpha and always animates. setAlpha either stores the value directly or starts a pooled
 * HighlightFadeTo action that moves mHighlightAlpha from its current value to the target over
 * FADE_ANIMATION_DURATION. Before starting a new fade, it removes the previously started one. draw
 * multiplies the highlight alpha into the parent alpha for the image only.
 */
package tv.privara.frontstagesdk.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.AnimationAction;
import com.badlogic.gdx.scenes.scene2d.actions.ActionResetingPool;

/**
 * Poster view with highlighting feature
 */
public class PosterView extends WebImage {

	/**
	 * Works only on PosterView targets because setTarget and act cast the target, so attaching it
	 * to any other actor throws ClassCastException.
	 */
	private static class HighlightFadeTo extends AnimationAction {

		/**
		 * Instances are recycled: $ obtains one and finish returns it here, so a finished action
		 * must not be kept and reused by its holder.
		 */
		private static final ActionResetingPool<HighlightFadeTo> pool = new ActionResetingPool<HighlightFadeTo>(4, 100) {
			@Override
			protected HighlightFadeTo newObject() {
				return new HighlightFadeTo();
			}
		};

		protected float startAlpha;
		protected float toAlpha = 0;
		protected float deltaAlpha = 0;

		public HighlightFadeTo() {
		}

		/**
		 * The target alpha is clamped to [0, 1], so 1.3 becomes 1 and -0.2 becomes 0. The start
		 * alpha is not known yet and is captured when setTarget runs.
		 */
		public static HighlightFadeTo $(float fadeToAlpha, float duration) {
			HighlightFadeTo action = pool.obtain();
			action.toAlpha = Math.min(Math.max(fadeToAlpha, 0), 1);
			action.duration = duration;
			action.invDuration = 1f / duration;
			return action;
		}

		@Override
		public void setTarget(Actor target) {
			this.target = target;
			// animate from the current highlight alpha of the poster
			startAlpha = ((PosterView)this.target).mHighlightAlpha;
			// Signed distance to travel, for example -0.5 when fading from 1 down to 0.5.
			// Resetting taken and done lets a pooled instance restart from the beginning.
			deltaAlpha = toAlpha - startAlpha;
			this.taken = 0;
			this.done = false;
		}

		@Override
		public void act(float delta) {
			// Interpolated progress from the base class for this frame; done is checked after this
			// call so the final frame lands on the target.
			float alphaDelta = createInterpolatedAlpha(delta);
			PosterView target = (PosterView)this.target;
			// When finished it snaps to exactly toAlpha; otherwise with start 1, delta -0.5 and
			// progress 0.4 the result is 1 + (-0.5 × 0.4) = 0.8, clamped to [0, 1].
			if (done) {
				target.mHighlightAlpha = toAlpha;
			} else {
				target.mHighlightAlpha = Math.min(Math.max(startAlpha + (deltaAlpha * alphaDelta), 0), 1);
			}
		}

		@Override
		public void finish() {
			super.finish();
			pool.free(this);
		}

		@Override
		public Action copy() {
			// The copy is a fresh pooled action with the same target alpha and duration; its start
			// alpha is recomputed when it receives its own target.
			HighlightFadeTo action = HighlightFadeTo.$(toAlpha, duration);
			if (interpolator != null)
				action.setInterpolator(interpolator.copy());
			return action;
		}
	}

	public static final float FADE_ANIMATION_DURATION = .15f;
	public static final float DEFAULT_HIDDEN_ALPHA = .5f;
	public static final float DEFAULT_SHOWN_ALPHA = 1.0f;

	/**
	 * Kept in [0, 1] by the fade action, but the non-animated setAlpha path stores the caller's
	 * value without clamping.
	 */
	private float mHighlightAlpha = DEFAULT_SHOWN_ALPHA;
	private RectangleShape mBlackBackground;

	/**
	 * The most recently started fade, removed before the next one starts so two fades do not write
	 * the alpha on the same frame.
	 */
	private Action mHighlightAction;

	public PosterView(String name) {
		super(name);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setAlpha(float highlightAlpha, boolean animate) {
		if (animate) {
			if (mHighlightAction != null)
				removeAction(mHighlightAction, true);
			mHighlightAction = HighlightFadeTo.$(highlightAlpha, FADE_ANIMATION_DURATION);
			action(mHighlightAction);
		} else {
			mHighlightAlpha = highlightAlpha;
		}
	}

	public void setDrawBackground(boolean flag) {
		if (flag) {
			// A new rectangle is built on every true call, colored black at full opacity.
			mBlackBackground = new RectangleShape(null);
			mBlackBackground.setColor(new Color(0, 0, 0, DEFAULT_SHOWN_ALPHA));
		} else {
			mBlackBackground = null;
		}
	}

	public void setHighlight(boolean flag) {
		setAlpha(flag ? DEFAULT_SHOWN_ALPHA : DEFAULT_HIDDEN_ALPHA, true);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// draw background first
		if (mBlackBackground != null) {
			// Position is truncated to whole pixels and the size follows the measured size. The
			// background uses the poster's own color alpha rather than the highlight alpha, so it
			// stays dark while the image dims.
			mBlackBackground.setPosition((int)x, (int)y);
			mBlackBackground.setSize(getMeasuredWidth(), getMeasuredHeight());
			mBlackBackground.draw(batch, color.a * parentAlpha);
		}
		// and draw icon
		super.draw(batch, mHighlightAlpha * parentAlpha);
	}
}

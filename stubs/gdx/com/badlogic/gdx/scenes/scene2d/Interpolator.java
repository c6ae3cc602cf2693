// Stand-in for the interpolator type of libGDX's AnimationAction (the fork's scene2d); the app only copies it.
package com.badlogic.gdx.scenes.scene2d;

public interface Interpolator {
	/** Maps linear progress in [0, 1] to the animated one. */
	float getInterpolation(float input);

	Interpolator copy();
}

// Stand-in for libGDX's Graphics (the fork's core): the surface size and frame timing.
package com.badlogic.gdx;

public interface Graphics {
	int getWidth();

	int getHeight();

	/** Seconds since the previous frame. */
	float getDeltaTime();

	int getFramesPerSecond();
}

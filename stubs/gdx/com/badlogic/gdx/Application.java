// Stand-in for libGDX's Application (the fork's core), with the fork's delayed post and removeRunnable.
package com.badlogic.gdx;

public interface Application {
	/** Runs the runnable on the render thread before the next frame. */
	void postRunnable(Runnable runnable);

	/** Runs the runnable on the render thread before the first frame after delayMs. */
	void postRunnable(Runnable runnable, long delayMs);

	/** Drops every pending post of the runnable, delayed or not. */
	void removeRunnable(Runnable runnable);
}

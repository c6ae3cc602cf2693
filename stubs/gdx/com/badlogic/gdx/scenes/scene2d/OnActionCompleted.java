// Stand-in for libGDX's OnActionCompleted (the fork's scene2d).
package com.badlogic.gdx.scenes.scene2d;

public interface OnActionCompleted {
	/** action is the one whose listener fired. */
	void completed(Action action);
}

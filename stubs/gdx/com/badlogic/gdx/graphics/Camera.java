// Stand-in for libGDX's Camera (the fork's graphics) in pure Java: a 2D view of the world onto the screen.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;

/**
 * The position is the world point at the centre of the view; a 2D stage needs no depth.
 */
public abstract class Camera {
	public final Vector2 position = new Vector2();
	public float viewportWidth;
	public float viewportHeight;
	/** Projection times view, recomputed by update(). */
	public final Matrix4 combined = new Matrix4();

	public abstract void update();
}

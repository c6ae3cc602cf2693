// Stand-in for libGDX's SpriteBatch (the fork's g2d): no GL here, so sprites are taken and nothing is drawn.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.math.Matrix4;

/**
 * Subclassed by the app's MySpriteBatch. Texts drawn through a batch are recorded by BitmapFont.
 */
public class SpriteBatch {
	private final Matrix4 transformMatrix = new Matrix4();

	public SpriteBatch() {
	}

	public void begin() {
	}

	public void end() {
	}

	public void flush() {
	}

	public void enableBlending() {
	}

	public void disableBlending() {
	}

	public void setColor(float r, float g, float b, float a) {
	}

	public void draw(TextureRegion region, float x, float y, float width, float height) {
	}

	public void draw(TextureRegion region, float x, float y, float originX, float originY, float width, float height,
			float scaleX, float scaleY, float rotation) {
	}

	public Matrix4 getTransformMatrix() {
		return transformMatrix;
	}

	public void setProjectionMatrix(Matrix4 projection) {
	}

	public void dispose() {
	}
}

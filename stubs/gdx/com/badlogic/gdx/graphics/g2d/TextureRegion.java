// Stand-in for libGDX's TextureRegion (the fork's g2d): a texture and the size of the part drawn.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Texture;

/**
 * Nothing is drawn, so the region's position and flip do not matter and are not kept.
 */
public class TextureRegion {
	private Texture texture;
	private int regionWidth, regionHeight;

	public TextureRegion() {
	}

	public TextureRegion(Texture texture) {
		setRegion(texture);
	}

	/** The whole texture. */
	public void setRegion(Texture texture) {
		this.texture = texture;
		setRegion(0, 0, texture.getWidth(), texture.getHeight());
	}

	public void setRegion(int x, int y, int width, int height) {
		regionWidth = width;
		regionHeight = height;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	public Texture getTexture() {
		return texture;
	}

	public int getRegionWidth() {
		return regionWidth;
	}

	public int getRegionHeight() {
		return regionHeight;
	}

	public void flip(boolean x, boolean y) {
	}
}

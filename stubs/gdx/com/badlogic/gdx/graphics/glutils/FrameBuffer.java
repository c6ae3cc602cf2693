// Stand-in for libGDX's FrameBuffer (the fork's glutils): no GL here, so it holds only its colour-buffer texture.
package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public class FrameBuffer {
	private final Texture colorTexture;

	public FrameBuffer(Pixmap.Format format, int width, int height, boolean hasDepth) {
		colorTexture = new Texture(width, height, format);
	}

	public void begin() {
	}

	public void end() {
	}

	public Texture getColorBufferTexture() {
		return colorTexture;
	}

	public void dispose() {
		colorTexture.dispose();
	}
}

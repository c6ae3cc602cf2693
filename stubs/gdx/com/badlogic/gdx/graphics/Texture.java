// Stand-in for libGDX's Texture (the fork's graphics): no GL here, a texture only has a size and a handle.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The handle is non-zero until dispose; 0 tells the app the GL object is gone and must be rebuilt.
 */
public class Texture {
	public enum TextureFilter {
		Linear, MipMapLinearLinear
	}

	private static int sLastHandle;

	private final TextureData data;
	private final int width;
	private final int height;
	private int handle = nextHandle();

	/** The size comes from the PNG header of the file. */
	public Texture(FileHandle file, boolean useMipMaps) {
		data = null;
		try (DataInputStream png = new DataInputStream(file.read())) {
			png.skipBytes(16); // signature, IHDR length and type
			width = png.readInt();
			height = png.readInt();
		} catch (IOException e) {
			throw new GdxRuntimeException("Cannot read image size of " + file.path(), e);
		}
	}

	public Texture(TextureData data) {
		this.data = data;
		width = data.getWidth();
		height = data.getHeight();
	}

	/** An empty texture, as a frame buffer's colour buffer. */
	public Texture(int width, int height, Pixmap.Format format) {
		data = null;
		this.width = width;
		this.height = height;
	}

	private static synchronized int nextHandle() {
		return ++sLastHandle;
	}

	/** The fork's one-time GL set-up, called from create(); there is nothing to set up without GL. */
	public static void createGLHandle() {
	}

	public void setUsedForFont(boolean usedForFont) {
	}

	public void setFilter(TextureFilter minFilter, TextureFilter magFilter) {
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getTextureObjectHandle() {
		return handle;
	}

	/** Null for textures not built from TextureData. */
	public TextureData getTextureData() {
		return data;
	}

	public void dispose() {
		handle = 0;
	}
}

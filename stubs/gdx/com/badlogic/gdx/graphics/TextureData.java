// Stand-in for libGDX's TextureData (the fork's graphics): what a Texture is built from.
package com.badlogic.gdx.graphics;

public interface TextureData {
	enum TextureDataType {
		Pixmap, Compressed
	}

	TextureDataType getType();

	boolean isPrepared();

	void prepare();

	Pixmap consumePixmap();

	boolean disposePixmap();

	void consumeCompressedData();

	int getWidth();

	int getHeight();

	Pixmap.Format getFormat();

	boolean useMipMaps();

	boolean isManaged();
}

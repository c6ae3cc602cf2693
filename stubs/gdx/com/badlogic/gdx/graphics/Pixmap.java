// Stand-in for libGDX's Pixmap (the fork's graphics): only the format enum and the type are used; there are no pixels.
package com.badlogic.gdx.graphics;

public class Pixmap {
	public enum Format {
		RGBA8888
	}
}

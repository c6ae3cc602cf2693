// Stand-in for libGDX's AndroidApplicationConfiguration (the fork's Android backend): the fields the app sets; nothing reads them without GL.
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
	public boolean useAccelerometer;
	public boolean useCompass;
	public boolean useGL20;
	public int r, g, b, a;
	public int depth, stencil;
}

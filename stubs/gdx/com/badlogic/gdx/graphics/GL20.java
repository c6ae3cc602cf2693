// Stand-in for libGDX's GL20 (the fork's graphics): the calls the app makes; the backend's instance draws nothing.
package com.badlogic.gdx.graphics;

/** Constants carry the OpenGL ES 2.0 values. */
public interface GL20 {
	int GL_DEPTH_BUFFER_BIT = 0x100;
	int GL_COLOR_BUFFER_BIT = 0x4000;
	int GL_SRC_ALPHA = 0x302;
	int GL_ONE_MINUS_SRC_ALPHA = 0x303;
	int GL_TEXTURE_2D = 0xDE1;
	int GL_BLEND = 0xBE2;

	void glClearColor(float red, float green, float blue, float alpha);

	void glClear(int mask);

	void glEnable(int cap);

	void glBlendFunc(int sfactor, int dfactor);

	void glFinish();
}

// Stand-in for libGDX's ApplicationListener (the fork's core): all calls come on the render thread.
package com.badlogic.gdx;

public interface ApplicationListener {
	void create();

	void resize(int width, int height);

	void render();

	void pause();

	void resume();

	void dispose();
}

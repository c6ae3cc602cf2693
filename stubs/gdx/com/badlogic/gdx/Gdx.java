// Stand-in for libGDX's Gdx (the fork's core): the statics a backend fills in.
package com.badlogic.gdx;

import com.badlogic.gdx.graphics.GL20;

/**
 * Set by the backend (AndroidApplication.initializeForView); null until then.
 */
public class Gdx {
	public static Application app;
	public static Graphics graphics;
	public static Input input;
	public static Files files;
	public static GL20 gl20;
}

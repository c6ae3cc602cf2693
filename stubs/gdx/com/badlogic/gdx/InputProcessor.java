// Stand-in for libGDX's InputProcessor (the fork's core): keys take Android key codes, touches screen pixels with y down.
package com.badlogic.gdx;

public interface InputProcessor {
	/** repeatCount is the Android KeyEvent repeat count. */
	boolean keyDown(int keycode, int repeatCount);

	boolean keyUp(int keycode);

	boolean keyTyped(char character);

	boolean touchDown(int screenX, int screenY, int pointer, int button);

	boolean touchUp(int screenX, int screenY, int pointer, int button);

	boolean touchDragged(int screenX, int screenY, int pointer);
}

// Stand-in for libGDX's ClickListener (the fork's scene2d ui); the app calls it itself.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;

public interface ClickListener {
	void click(Actor actor);
}

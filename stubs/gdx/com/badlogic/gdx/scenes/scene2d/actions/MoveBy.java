// Stand-in for libGDX's MoveBy (the fork's scene2d actions): the actor's x/y moved by an offset from its position at start.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class MoveBy extends MoveTo {
	public static MoveBy $(float dx, float dy, float duration) {
		return init(new MoveBy(), dx, dy, duration);
	}

	@Override
	public void setTarget(Actor actor) {
		super.setTarget(actor);
		endX = startX + x;
		endY = startY + y;
	}

	@Override
	public Action copy() {
		return $(x, y, duration);
	}
}

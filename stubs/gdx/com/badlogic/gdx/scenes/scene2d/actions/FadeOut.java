// Stand-in for libGDX's FadeOut (the fork's scene2d actions): the actor's alpha from its value at start to 0.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public class FadeOut extends FadeTo {
	public static FadeOut $(float duration) {
		return init(new FadeOut(), 0, duration);
	}

	@Override
	public Action copy() {
		return $(duration);
	}
}

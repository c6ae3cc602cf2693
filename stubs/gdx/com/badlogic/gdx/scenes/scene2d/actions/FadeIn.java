// Stand-in for libGDX's FadeIn (the fork's scene2d actions): the actor's alpha from its value at start to 1.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public class FadeIn extends FadeTo {
	public static FadeIn $(float duration) {
		return init(new FadeIn(), 1, duration);
	}

	@Override
	public Action copy() {
		return $(duration);
	}
}

// Stand-in for libGDX's ScissorStack (the fork's scene2d ui.utils): nested clip rectangles; no GL scissor here.
package com.badlogic.gdx.scenes.scene2d.ui.utils;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;

/** Each pushed rectangle is cut to the one below it. */
public class ScissorStack {
	private static final ArrayList<Rectangle> scissors = new ArrayList<Rectangle>();

	/** The area moved by the batch transform's translation; the stage maps 1:1 to the screen. */
	public static void calculateScissors(Camera camera, Matrix4 batchTransform, Rectangle area, Rectangle scissor) {
		scissor.set(area.x + batchTransform.val[12], area.y + batchTransform.val[13], area.width, area.height);
	}

	/** Always pushes (an empty cut stays empty), so each push pairs with one pop. */
	public static boolean pushScissors(Rectangle scissor) {
		Rectangle r = new Rectangle(scissor);
		if (!scissors.isEmpty()) {
			Rectangle top = scissors.get(scissors.size() - 1);
			float x = Math.max(r.x, top.x), y = Math.max(r.y, top.y);
			r.set(x, y, Math.max(0, Math.min(r.x + r.width, top.x + top.width) - x),
					Math.max(0, Math.min(r.y + r.height, top.y + top.height) - y));
		}
		scissors.add(r);
		return true;
	}

	public static void popScissors() {
		scissors.remove(scissors.size() - 1);
	}
}

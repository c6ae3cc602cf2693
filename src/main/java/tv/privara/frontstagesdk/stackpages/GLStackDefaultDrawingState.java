/*
 * Draws the whole page stack unless it is hidden, and reports no animation, so the manager passes
 * touch input on while this state is current.
 */
package tv.privara.frontstagesdk.stackpages;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import tv.privara.frontstagesdk.GLStackPages;

/**
 * Default state
 * 
 */
public class GLStackDefaultDrawingState extends GLStackDrawingState {

	public GLStackDefaultDrawingState(GLStackPages stack) {
		super(stack);
	}

	@Override
	public void draw(SpriteBatch batch, float dt) {
		if (!mStack.isHidden()) {
				
			// Draw whole stack
			mStack.defaultDraw(batch, dt);
		}
	}

	@Override
	public boolean isAnimated() {
		return false;
	}
}

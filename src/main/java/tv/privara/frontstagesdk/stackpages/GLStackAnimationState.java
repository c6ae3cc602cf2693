/*
 * Draws only the manager's captured image layer while a stack animation runs, and only when built
 * with shouldDraw true. It always reports itself as animated, so the manager drops touch input
 * while it is current.
 */
package tv.privara.frontstagesdk.stackpages;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.actors.Image;

import tv.privara.frontstagesdk.GLStackPages;

public class GLStackAnimationState extends GLStackDrawingState {
	private GLStackDrawingManager mManager;
	private boolean mShouldDraw; 

	public GLStackAnimationState(GLStackDrawingManager manager, GLStackPages stackPages, boolean shouldDraw) {
		super(stackPages);
		mManager = manager;
		mShouldDraw = shouldDraw;
	}

	@Override
	public void draw(SpriteBatch batch, float dt) {
		if (mShouldDraw) {
			// Draw only image layer
			Image imageLayer = mManager.getImageLayer();
			imageLayer.draw(batch, 1.0f);
		}
	}	

	@Override
	public boolean isAnimated() {
		return true;
	}	

}

/*
 * Renders one frame of the stack into the manager's frame buffer and draws that capture on screen
 * through the image layer. It then queues a state that keeps drawing only the image.
 */
package tv.privara.frontstagesdk.stackpages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.actors.Image;

import tv.privara.frontstagesdk.GLStackPages;

public class GLStackDrawToBufferState extends GLStackDrawingState {
	private GLStackDrawingManager mManager;
	private boolean mIsAnimated;

	public GLStackDrawToBufferState(GLStackDrawingManager manager, GLStackPages stackPages) {
		super(stackPages);
		mManager = manager;
		mIsAnimated = false;
	}

	@Override
	public void draw(SpriteBatch batch, float dt) {
		FrameBuffer frameBuffer = mManager.getFrameBuffer();
		Image imageLayer = mManager.getImageLayer();
		mStack.getCurrentPage();
		
		// Capture a frame of the stack into the frame buffer
		{
			// The batch must be ended before binding the buffer and reopened inside it, so that
			// the stack's sprites land in the buffer. It is reopened after unbinding so the batch
			// is open again, as it was on entry.
			batch.end();
			frameBuffer.begin();
			batch.begin();
			Gdx.gl20.glClearColor(0, 0, 0, 0);
			Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
			mStack.defaultDraw(batch, dt);
			batch.end();
		}
			
		frameBuffer.end();
		batch.begin();
			
		mIsAnimated = true;
		
		if (!mStack.getActors().contains(imageLayer)) {
				
			// Add image layer as a last actor to draw it above anything else
			mStack.addActor(imageLayer);
		}

		// Draw
		imageLayer.draw(batch, 1.0f);
		
		mManager.changeState(new GLStackAnimationState(mManager, mStack, true));				
	}

	@Override
	public boolean isAnimated() {
		return true;
	}
}

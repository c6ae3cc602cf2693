/*
 * Switches the page stack between normal drawing and a snapshot-based zoom animation, and forwards
 * touch input to the current screen. changeState only queues a state, and draw installs it on the
 * next frame, so a state can replace itself during its own draw. An animation queues a capture
 * state, which renders the stack into the frame buffer once and hands over to a state that shows
 * only that image while actions move, scale and fade it. Completion posts the finish step, which
 * removes the image and restores default drawing.
 */
package tv.privara.frontstagesdk.stackpages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.actors.Image;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.GLStackPages;
import tv.privara.frontstagesdk.MultiTouchGestureDetector;
import tv.privara.frontstagesdk.animations.GLStackAnimations;
import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.hubmenu.HubScreen;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.widget.input.InputManager;
import tv.privara.frontstagesdk.widget.input.edittext.Inputable;

public class GLStackDrawingManager {

	private GLListener mListener;
	private MultiTouchGestureDetector mGeneralMultitouch;
	
	private GLStackDrawingState mCurrentState;
	private GLStackDrawingState mNextState;
	
	private GLStackPages mStack;
	private AbstractScreen mCurrent;
	
	private FrameBuffer mFrameBufferHidePage;
	private Image mImageHidePage;
	private TextureRegion mTextureRegion;
	
	protected final Vector2 point = new Vector2();
	
	public GLStackDrawingManager(GLListener listener, GLStackPages stack) {
		Log.trace(Log.GL);
		mListener = listener;
		mStack = stack;
		mImageHidePage = new Image(null);
		mGeneralMultitouch = new MultiTouchGestureDetector(new MultiTouchGestureDetector.OnMultitouchListener.DefaultImpl(mListener) {
			@Override
			public boolean onTwoFingersAction(int distance) {
				return (mCurrent != null && mCurrent.onTwoFingersAction(distance)) || super.onTwoFingersAction(distance);
			}
		});
        // The state is only queued here, so no state is current until the first draw; until then
        // isAnimated logs an error and returns false.
        changeState(new GLStackDefaultDrawingState(mStack));
	}
	
	public void changeState(GLStackDrawingState nextState) {
		Log.trace(Log.GL, "state: ", nextState);
		// Only animation states trigger this; queuing a default or capture state for a hidden
		// stack leaves its screens open.
		if (mStack.isHidden() && nextState instanceof GLStackAnimationState) {
			
			// ensure that camera and notifiers will be stopped
			mStack.closeAllScreens();
		}
		mNextState = nextState;
	}
	
	/**
	 * Must run before any animation, since the frame buffer that the capture state draws into is
	 * created only here.
	 */
	public void resize(int width, int height) {
		Log.trace(Log.GL);
		if (mFrameBufferHidePage != null) {
			mFrameBufferHidePage.dispose();
			mTextureRegion.getTexture().dispose();
		}
        mFrameBufferHidePage = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);        
        mTextureRegion = new TextureRegion(mFrameBufferHidePage.getColorBufferTexture());
        // Frame buffer textures come out upside down for the batch, so the region is flipped
        // vertically.
        mTextureRegion.flip(false, true);
        mImageHidePage.region = mTextureRegion;
        mImageHidePage.width = width;
        mImageHidePage.height = height;
	}	

	public void draw(SpriteBatch batch, float dt) {
		swapStates();
		
		Log.eIf(Log.GL, mCurrentState == null, "Invalid state");
		
		if (mCurrentState != null) {
			mCurrentState.draw(batch, dt);
		}
	}
	
	private void swapStates() {
		if (mNextState != null) {
			mCurrentState = mNextState;
			mNextState = null;
		}
	}	

	public boolean isAnimated() {
		Log.eIf(Log.GL, mCurrentState == null, "Invalid state");
		return mCurrentState != null ? mCurrentState.isAnimated() : false;
	}
		
	public FrameBuffer getFrameBuffer() {
		return mFrameBufferHidePage;
	}
	
	public Image getImageLayer() {
		return mImageHidePage;
	}
	
    private void startAnimation() {
        // put capturing frame of current page to image
        changeState(new GLStackDrawToBufferState(this, mStack));
    }
    
    /**
     * Kept as a single instance so that finishAnimation can remove any still-pending posting of
     * it, and an old finish cannot end a newer animation.
     */
    private final Runnable mFinishAnimationRunnable = new Runnable() {
		@Override
		public void run() {
			finishAnimation();
		}
	};
    
    private void finishAnimation() {
        // Remove image layer
        mImageHidePage.clearActions();
        mStack.removeActor(mImageHidePage);
        
        // Set default drawing state
        changeState(new GLStackDefaultDrawingState(mStack));
        
        // Cancel any other finisher
        Gdx.app.removeRunnable(mFinishAnimationRunnable);
    }	

    public void zoomInAnimation(OnActionCompleted listener) {
    	Log.trace(Log.GL);
        // Queues the capture, then resets the shared image to full size, full opacity and the
        // origin, since an earlier animation may have left it scaled, faded or moved.
        startAnimation();
		mImageHidePage.scaleX = 1.0f;
		mImageHidePage.scaleY = 1.0f;
		mImageHidePage.color.a = 1.0f;
		mImageHidePage.x = 0.0f;
		mImageHidePage.y = 0.0f;
		mImageHidePage.action(GLStackAnimations.createZoomInAnimation(mStack.width, mStack.height, new ResetActionCompleted(listener)));
    }	
	
    public void zoomOutHideAnimation(OnActionCompleted listener) {
    	Log.trace(Log.GL);
        startAnimation();
		mImageHidePage.scaleX = 1.0f;
		mImageHidePage.scaleY = 1.0f;
		mImageHidePage.color.a = 1.0f;
		mImageHidePage.x = 0.0f;
		mImageHidePage.y = 0.0f;
		mImageHidePage.action(GLStackAnimations.createZoomOutHideAnimation(mStack.width, mStack.height, new ResetActionCompleted(listener)));
    }	
	
	public void zoomOutShowAnimation(OnActionCompleted listener) {
		startAnimation();
		// Begins at half scale and transparent, offset by a quarter of the stack size: an 800 by
		// 480 stack puts it at 200,120.
		mImageHidePage.scaleX = 0.5f;
		mImageHidePage.scaleY = 0.5f;
		mImageHidePage.color.a = 0.0f;
		mImageHidePage.x = mStack.width / 4.0f;
		mImageHidePage.y = mStack.height / 4.0f;
		mImageHidePage.action(GLStackAnimations.zoomOutShowAnimation(mStack.width, mStack.height, new ResetActionCompleted(listener)));
	}	

	/**
	 * Every animation's completion first posts the finish step and then notifies the caller, so
	 * any runnables the caller posts run after the finish.
	 */
	private class ResetActionCompleted implements OnActionCompleted {
	
		private OnActionCompleted mListener;
	
		public ResetActionCompleted(OnActionCompleted listener) {
			mListener = listener;
		}
		
		@Override
		public void completed(Action action) {
			Gdx.app.postRunnable(mFinishAnimationRunnable);
			
			// Notify listener
			if (mListener != null) {
				mListener.completed(action);
			}
		}
	}

	public void setCurrent(AbstractScreen current) {
		mCurrent = current;
	}

	public boolean touchDown(float x, float y, int pointer) {
		if (isAnimated()) {
			// Ignore interaction while animating
			return false;
		}
		
		if (pointer > 1) {
			// Same check as in touchUp()
			return false;
		}
		
		if (mStack.isHidden()) {
			// Ignore interaction with hidden stack
			return false;
		}

		// A touch outside the focused input actor clears keyboard focus, but only when the screen
		// allows that for this touch.
		if (mCurrent != null) {
			mCurrent.touchDown(x, y, pointer);
			final Inputable inputable = InputManager.getInstance().getInputable(); 
			if (inputable instanceof Actor) {
				point.x = x;
				point.y = y;
				final Actor actor = inputable.getInputActor();
				actor.toLocalCoordinates(point);
				boolean hit = actor.hit(point.x, point.y) != null;
				if (mCurrent.isKeyboardHideableAfterTouchDown(x, y, pointer) && !hit)
					InputManager.getInstance().clearFocus();
			}
		}
		mGeneralMultitouch.touchDown(x, y, pointer);
		return true;
	}
	
	public Actor hit(float x, float y) {
		Actor returned = mStack.invokeSuperHit(x, y);
		if (returned != null) {
			return returned;
		} else {
			return mStack;
		}
	}
	
	public void touchUp(float x, float y, int pointer) {
		if (pointer > 1 || isAnimated()) {
			return;
		}
		
		if (mCurrent != null) {
			mCurrent.touchUp(x, y, pointer);
		}
		mGeneralMultitouch.touchUp(x, y, pointer);
	}

	public void touchDragged(float x, float y, int pointer) {
		if (isAnimated() || pointer > 1) {
			return;
		}
		
		mGeneralMultitouch.touchDragged(x, y, pointer);
		// Drags reach the screen only while the detector sees no multi-touch gesture.
		if (!mGeneralMultitouch.isMultiTouch() && mCurrent != null) {
			mCurrent.touchDragged(x, y, pointer);
		}
	}
	
	public void showMenu(boolean animation) {
		boolean isHidden = mStack.isHidden();
		mStack.show();
		// Ends any running animation at once; the default state it queues is overwritten if an
		// animation is queued right after.
		finishAnimation();
		if (animation) {
			if (!isHidden) {
				// From a visible stack, the hide animation runs only when the current screen is
				// not the hub screen; otherwise nothing more happens here.
				if (!(mCurrent instanceof HubScreen)) 
				zoomOutHideAnimation(new OnActionCompleted() {
					@Override
					public void completed(Action action) {
						mListener.startTopLevelScreen();
						// Posting the show animation lets the finish step, posted before this
						// callback, run first. Started directly, that finish would replace its
						// capture state with default drawing and remove the image.
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								zoomOutShowAnimation(null);
							}
						});
						AnalyticsManager.hubOpenEvent();
					}
				});
			} else {
				mListener.startTopLevelScreen();
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						zoomOutShowAnimation(null);
					}
				});
				AnalyticsManager.hubOpenEvent();
			}
		} else { 
			mListener.startTopLevelScreen();
			AnalyticsManager.hubOpenEvent();
		}
	}

	public boolean hideMenu(boolean animation) {
		if (mStack.isHidden()) {
			return false;
		}
		finishAnimation();
		mStack.hide();
		if (animation) {
			// Screens then close only once the capture frame switches to the animation state and
			// changeState sees the hidden stack, so that frame still draws them.
			zoomInAnimation(null);
		} else { 
			mStack.closeAllScreens();
		}
		return true;
	}
}

package tv.privara.frontstagesdk;

import android.annotation.SuppressLint;
import android.os.Message;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;
import com.badlogic.gdx.scenes.scene2d.actions.MoveTo;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;

import java.util.LinkedList;
import java.util.List;

import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.DetachableRequestResultReceiver;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.GdxRequestResultReceiver;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.watching.WatchingController;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;
import tv.privara.frontstagesdk.widget.RectangleShape;
import tv.privara.frontstagesdk.widget.ScreenButtonsBar;
import tv.privara.frontstagesdk.widget.input.InputManager;
import tv.privara.frontstagesdk.widget.input.edittext.EditTextActor;
import tv.privara.frontstagesdk.widget.input.edittext.Inputable;

/**
 * The base class of applications screens. AbstractScreen contain main actors:<br>
 * The Application background, action bar with buttons and parent group: screen group<br>
 * Be careful - parent group only! You must not add overlays on root screen in this group!<br>
 * Use subscribers to messages for overlays interaction
 * Extend this class if you want to create your own screens
 */
public class AbstractScreen extends Group
		implements MultiTouchGestureDetector.OnMultitouchListener, 
		MessageHandler, 
		RequestResultReceiver, InputManager.InputMethodStateListener {
	/**
	 * Has no methods. The instance comes from the intent in updateIntent.
	 */
	public interface ScreenConfigurator {
	}			
	
	/** Offset between selected editText and inputMethod, that need to be guaranteed */
	public static final int INPUT_METHOD_OFFSET_MARGIN = EditTextActor.CURSOR_DECORATOR_HEIGHT + EditTextActor.LINE_DECORATOR_HEGIHT;
	
	protected Stage mStage;
	protected GLListener mListener;
		
	private int mInputMethodHeight = 0;
	
	private GLIntent mIntent = null;
	private ScreenConfigurator mScreenConfiguration;
	
	private List<Actor> mKeyableActors = new LinkedList<Actor>();
	
	private GdxRequestResultReceiver mRequestResultReceiver;
	
	private final RectangleShape mMainBackground;
		
	private final FrameGroup mScreenGroup;
	
	private final FrameGroup mActionBarGroup;
	private final ScreenButtonsBar mActionBar;
	
	public AbstractScreen(GLListener glListener) {
		super(null);
		Log.trace(Log.GL, this);
		
		transform = false;
		setShouldBeInLayoutProcess(true);
		
		this.mListener = glListener;
		// The listener must be non-null; the constructor dereferences it here.
		this.mStage = this.mListener.getStage();
		
		mMainBackground = new RectangleShape(null);
		mMainBackground.setColor(R.color.screen_background);
		mMainBackground.touchable = false;
		mMainBackground.setPosition(0, 0);
		// getWidth and getHeight read mListener, so it must be assigned above before this line
		// runs.
		mMainBackground.setSize(getWidth(), getHeight());
		
		mScreenGroup = new FrameGroup("screen_group") {
			@Override
			public void requestLayout() {
				// Layout requests are dropped while the screen is outside the layout process, and
				// no relayout is posted.
				if (AbstractScreen.this.isShouldBeInLayoutProcess()) {
					super.requestLayout();
					
					// NOTE: measure and layout again on the next GL frame
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							internalMeasureLayoutActor(mScreenGroup);
						}
					});
					
				}
			}
			
			@Override
			public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				AbstractScreen.this.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
			
			@Override
			@SuppressLint("WrongCall")
			public void onLayout(int deltaWidth, int deltaHeight) {
				super.onLayout(deltaWidth, deltaHeight);
				AbstractScreen.this.onLayout(deltaWidth, deltaHeight);
			}
		};
		// -1: fill parent
		mScreenGroup.setDesiredSize(-1, -1);
		mScreenGroup.setLayoutWithGravity(true); 
		
		// Unlike the screen group, this group relayouts on every request.
		mActionBarGroup = new FrameGroup("action_bar_group") {
			{
				setLayoutWithGravity(true);
			}
			
			@Override
			public void requestLayout() {
				super.requestLayout();
				
				// NOTE: measure and layout again on the next GL frame
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						internalMeasureLayoutActor(mActionBarGroup);
					}
				});
			}
		};
		
		mActionBar = ScreenButtonsBar.inside(this)
				.addInto(mActionBarGroup);
		
		// Uses super.addActor because addActor is overridden to target the screen group. The order
		// sets drawing order: background, then screen content, then the action bar on top.
		super.addActor(mMainBackground);
		super.addActor(mScreenGroup);
		super.addActor(mActionBarGroup);
		
		setSize(glListener.getWidth(), glListener.getHeight());
	}
	
	public void onCreate(GLIntent intent) {
		Log.trace(Log.GL, this);
		updateIntent(intent);
	}
	
	public void onNewIntent(GLIntent intent) {
		Log.trace(Log.GL, this);
		updateIntent(intent);			
	}	
	
	/**
	 * A null intent still replaces mIntent but keeps the previous configurator.
	 */
	private void updateIntent(GLIntent intent) {
		this.mIntent = intent;
		if (mIntent != null) {
			mScreenConfiguration = mIntent.getScreenConfigurator();			
		}
	}
	
	/** Get GLIntent for this screen */
	protected GLIntent getIntent() {
		return mIntent;
	}

	/** ScreenConfigurator for this screen */
	protected ScreenConfigurator getScreenConfiguration() {
		return mScreenConfiguration;
	}
	
	/**
	 * Called when this screen is destroyed<br>
	 * This is good place for free screen resources!<br>
	 * <i>see also {@link #onHideView()} and {@link #onShowView()}</i>
	 * 
	 * */
	public void onDestroy() {
		Log.trace(Log.GL, this);
		clearResultReceiver();	
	}	
	
	/**
	 * Called when this screen shown
	 * <br><i>see also: {@link AbstractScreen#onHideView()}</i>
	 */
	public void onShowView() {
		mActionBar.onShowView();
	}
	
	/**
	 * Called before this screen hide
	 * <br><i>see also: {@link AbstractScreen#onShowView()}</i>
	 */
	public void onHideView() {
		// Leaves the screen unshifted and the action bar opaque while hidden.
		resetInputMethodOffset();
		mActionBar.onHideView();
	}
	
	@Override
	public final boolean isVisible() {
		// A fully transparent screen counts as not visible.
		return visible && color.a > 0;
	}
	
	/** Register single message subscriber */
	public void subscribe(int what) {
		MessageSubscriptionManager.getInstance().subscribe(this, what);
	}
	
	/** Unregister single message subscriber */
	public void unsubscribe(int what) {
		MessageSubscriptionManager.getInstance().unsubscribe(this, what);
	}
		
	/** Register message subscriber */
	public void subscribe(int...whats) {
		MessageSubscriptionManager.getInstance().subscribe(this, whats);
	}
			
	/** Unregister message subscriber */
	public void unsubscribe(int...whats) {
		MessageSubscriptionManager.getInstance().unsubscribe(this, whats);
	}	
	
	protected void startScreen(GLIntent intent) {
		mListener.startScreen(intent);
	}
	
	protected void close() {
		Log.trace(Log.GL, this);
		Log.eIf(Log.GL, mListener == null, "Invalid listener");
		// A null listener is logged and the close is ignored.
		if (mListener != null) {
			mListener.closeScreen(this);
		}
	}
	
	protected final boolean isCurrentScreen() {
		return mListener.isCurrentScreen(this);
	}	
	
	public int getWidth() {
		return mListener.getWidth();
	}
	
	public int getHeight() {
		return mListener.getHeight();
	}
	
	/** Add keyable actor */
	public void addKeyable(Actor actor){
		// Duplicates are not filtered, and an actor added twice is offered the key twice.
		mKeyableActors.add(actor);		
	}
	
	@Override
	public void addActor(Actor actor) {
		mScreenGroup.addActor(actor);
	}
	
	protected final FrameGroup getScreenGroup() {
		return mScreenGroup;
	}
	
	@Override
	public void removeActor(Actor actor) {
		// Also drops the actor from key dispatch.
		mKeyableActors.remove(actor);
		mScreenGroup.removeActor(actor);
	}
	
	@Override
	public void clear() {
		// Only the screen content and keyable list are cleared; the background and action bar
		// stay.
		mKeyableActors.clear();
		mScreenGroup.clear();
	}
	
	@Override
	public List<Actor> getActors() {
		return mScreenGroup.getActors();
	}
	
	protected void setHubButton(boolean visible) {
		setHubButton(visible, null);
	}
	
	/** Set Hub button with defined listener  */
	protected void setHubButton(boolean visible, Actor.ActorClickListener listener) {
		// On set-top boxes the hub button is always hidden, whatever visible says.
		if (TheApplication.isStb()) {
			mActionBar.setHubButton(false, null);
		} else {
			mActionBar.setHubButton(visible, listener);			
		}
	}
	
	/** Set Quick channel button with defined listener */
	protected void setQuickChannelButton(boolean visible, ClickListener listener) {
		if (TheApplication.isStb()) {
			mActionBar.setQuickChannelButton(false, listener);
		} else {
			mActionBar.setQuickChannelButton(visible, listener);			
		}
	}
	
	/** Set Quick channel default button */
	protected void setQuickChannelButton(boolean visible) {
		if (TheApplication.isStb()) {
			mActionBar.setQuickChannelButton(false, null);
		} else {
			mActionBar.setQuickChannelButton(visible, null);			
		}		
	}
	
	public GLListener getGlListener() {
		return mListener;
	}
	
	public WatchingController getWatchingController() {
		return mListener.getWatchingController();
	}
	
	public CurrentContent getCurrentContent() {
		return mListener.getCurrentContent();
	}
	
	@SuppressWarnings("deprecation")
	protected void setBackgroundColorResId(int colorResId) {
		// A zero or negative id hides the background instead of setting a color.
		if (colorResId <= 0) {
			Log.w(Log.GL, "Undefinded color resource, background hidden");
			mMainBackground.visible = false;
			return;
		}
		mMainBackground.color.set(MiscHelper.colorFrom(colorResId));
	}
	
	//
	// RequestResultReceiver implementation:
	//
	@Override
	public void onRequestFinished(BaseRequest<?> request, String tag, Object binder, long nativeTime, int responseCode) {
		// NOTE: need to override not forget it;
	}

	@Override
	public void onRequestError(BaseRequest<?> request, String tag, ExceptionWithErrorCode exception, long nativeTime, int responseCode) {
		Log.d(Log.CONTROLLER, request, exception);
	}
		
	protected void clearResultReceiver() {
		// The field is nulled before destroy, so the old receiver is never handed out again. The
		// next getResultReceiver call creates a fresh one.
		DetachableRequestResultReceiver receiver = mRequestResultReceiver;
		mRequestResultReceiver = null;
		if (receiver != null) {
			receiver.destroy();
		}
	}
	
	protected final RequestResultReceiver getResultReceiver() {
		// Created lazily on first use and kept until clearResultReceiver.
		if (mRequestResultReceiver == null) {
			mRequestResultReceiver = new GdxRequestResultReceiver(this);			
		}
		return mRequestResultReceiver;
	}	
	
	@Override 
	public String toString() {
		return Log.printRef(this);
		
	}
	
	protected final void setLayoutWithGravity(boolean withGravity) {
		mScreenGroup.setLayoutWithGravity(withGravity);
	}
	
	/**
	 * Slides the screen group up by the keyboard overlap over 0.3 s while the action bar fades out
	 * and ignores touches, and reverses both on hide. A nonzero mInputMethodHeight marks the
	 * shifted state, so repeated "visible" events while shifted are ignored. Only Actor views are
	 * handled.
	 */
	@Override
	public final void onInputMethodStateChanged(Inputable view, boolean visible, int screenHeight) {
		// NOTE: if input method opened, and view != null 
		if (visible) {
			// NOTE: mInputMethodHeight == 0 fixes 'movingUpInProcess' behavior
			if (mInputMethodHeight == 0 && view instanceof Actor) {
				// Negative overlap is clamped to 0, which means no shift and no fade.
				mInputMethodHeight = Math.max(0, calcInputMethodHeight(view.getInputActor(), screenHeight));
				// NOTE: mInputMethodHeight == 0 - kind of animation flag 
				if (mInputMethodHeight != 0) {
					mScreenGroup.action(MoveTo.$(0f, mInputMethodHeight, 0.3f));
					mActionBarGroup.touchable = false;
					mActionBarGroup.action(FadeOut.$(0.3f));
				}
			}
		} else {
			// if input method was opened before hidden
			if (mInputMethodHeight != 0) {
				mScreenGroup.action(MoveTo.$(0f, 0f, 0.3f));
				// NOTE: Enable action bar touch events after hide animation
				mActionBarGroup.action(FadeIn.$(0.3f).setCompletionListener(new OnActionCompleted() {
					@Override
					public void completed(Action action) {
						// Touch comes back only after the fade in finishes, so taps on a half
						// faded bar are not delivered.
						mActionBarGroup.touchable = true;
					}
				}));
				// Cleared at once, not at animation end, so a new open during the slide down is
				// accepted.
				mInputMethodHeight = 0;
			}
		}
	}
	
	protected int calcInputMethodHeight(Actor actor, int screenHeight) {
		Vector2 vector2 = actor.localPositionToScreenPosition();
		
		// Offset needed to lift the field above the keyboard plus the margin. With screenHeight
		// 400, y 150 and margin M it returns 250 + M. If y - M is not below screenHeight, it
		// returns 0 and nothing moves.
		if (vector2.y - INPUT_METHOD_OFFSET_MARGIN < screenHeight) {
			return screenHeight - (int)vector2.y + INPUT_METHOD_OFFSET_MARGIN;
		}
		
		return 0;
	}
	
	/**
	 * Jumps back without animation and cancels pending actions on both groups, including any
	 * pending fade in and its completion listener.
	 */
	private void resetInputMethodOffset() {
		mActionBarGroup.color.a = 1f;
		mActionBarGroup.clearActions();
		mActionBarGroup.touchable = true;
		
		mScreenGroup.setPosition(mScreenGroup.getLeft(), 0);
		mScreenGroup.clearActions();
		
		mInputMethodHeight = 0;			
	}	
	
	public final int getActionBarHeight() {
		return ScreenButtonsBar.HEIGHT;
	}
	
	/**
	 * The screen group is measured only while in the layout process; the action bar group always
	 * is.
	 */
	final void requestScreenLayout() {
		if (isShouldBeInLayoutProcess()) {
			this.internalMeasureLayoutActor(mScreenGroup);
		}
		
		this.internalMeasureLayoutActor(mActionBarGroup);
	}
	
	private void internalMeasureLayoutActor(Actor actor) {
		GLListener glListener = getGlListener();
		int w = glListener.getWidth();
		int h = glListener.getHeight();
		// Only landscape is measured, with exact specs of the full listener size. Portrait
		// requests are logged and skipped.
		if (w > h) {
			// 1073741824: exact measure spec mode
			actor.measure(
					Actor.ActorMeasureSpec.makeMeasureSpec(w, 1073741824), Actor.ActorMeasureSpec.makeMeasureSpec(h, 1073741824));
			actor.layoutingMeasured();
		} else {
			Log.e(Log.GL, "layouting in portrait mode, declined");
		}
	}
	
	@Override
	public boolean keyDown(int keycode, int flags) {
		// Keyable actors see the key first, in the order they were added. The first one that
		// handles it stops dispatch. Otherwise the key goes to the Group default.
		for (Actor focusedActor : mKeyableActors) {
			if (GdxHelper.keyDown(focusedActor, keycode, flags)) {
				return true;
			}
		}
		return super.keyDown(keycode, flags);
	}	
	
	@Override
	public boolean keyUp(int keyCode) {
		for (Actor focusedActor : mKeyableActors) {
			if (GdxHelper.keyUp(focusedActor, keyCode)) {
				return true;
			}
		}
		return super.keyUp(keyCode);
	}
	
	protected boolean additionalKeyboardOverlappingCondition(int keyCode) {
		return false;
	}
	
	/**
	 * Screen could be pushed in navigation stack.
	 * If screen could not be pushed on stack, false returned
	 */
	public boolean canBePushedOnStack() {
		return true;
	}	
	
	@Override
	public void onLayout(int deltaWidth, int deltaHeight) {
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	}
	
	//
	// New methods to change and common behavior 
	//
	// TODO this stuff should be described and cleared. Everything should be like general cases
	
	/**  
	 * Override this method in your descendants, if you need additionally process 
	 * both pure tap and press and hold; at same time return true, if you processed 
	 * tap message yourself, false if by default 
	 */
	@Override
	public boolean onTwoFingersAction(int type) {
		return false;
	}
	
	// this method return false (by default); override it if your screen should not be
	// closed after press BACK or HOME button
	// TODO must be redesigned and primitive stuff related to home/back and alerts should be cleared
	public boolean onBackPressed() {
		return false; 		
	}
	
	// TODO this stuff should be moved to screen configurator
	// TODO this stuff should be described and cleared. Everything should be like general cases
	
	/**
	 * Whether keyboard may be hidden after touch down and 
	 * next touch up event in other areas of the screen
	 */
	public boolean isKeyboardHideableAfterTouchDown(float x, float y, int button) {
		return true;
	}
	
	// TODO this stuff should be described and cleared. Everything should be like general cases
	
	/**
	 * Return true, if this screen may process and display QC digits input
	 */
	public boolean isQuickChannelInputAllowed() {
		return true;
	}

	/**
	 * Return true, if this screen may hide alerts under itself during re-opening
	 */
	public boolean isAlertsHideableDuringReopening() {
		return true;
	}
	
	//
	// MessageHandler implementation:
	//
	@Override
	public void handleMessage(Message msg) {
	}

}

/*
 * Adds two borderless text buttons to the main login screen: one for a forgotten password and one
 * for registration. Each button's click calls a listener from the nested configurator and passes
 * it the GL listener. While the view is shown, the screen listens to the shared popup-message
 * controller, hiding the buttons while popups are visible and restoring them afterwards. Releasing
 * the D-pad left or right key fires the same click handlers, but only when the base screen did not
 * consume the key and no login request is pending.
 */
package tv.privara.frontstagesdk.authorization.screens;

import android.view.Gravity;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;

import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.authorization.BaseLoginClickListener;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.TextButton;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class AdvancedLoginScreen extends MainLoginScreen implements PopupMessagesController.VisibilityListener {
	private static final float BUTTONS_ANIMATION_DURATION = 0.25f;

	/**
	 * Pixel sizes are read once from dimension resources when the class loads, and both buttons
	 * share them for margins and font size.
	 */
	private static final int DEFAULT_BUTTON_MARGIN = MiscHelper.getPixelDimen(R.dimen.advanced_screen_button_margin);
	private static final int DEFAULT_BUTTON_FONT_SIZE = MiscHelper.getPixelDimen(R.dimen.advanced_screen_button_font_size);

	private TextButton mForgotBtn;
	private TextButton mRegistrationBtn;

	public static ScreenConfigurator getConfigurator() {
		return new ScreenConfigurator();
	}

	public AdvancedLoginScreen(GLListener glListener) {
		super(glListener);
	}
	
	@Override
	public void onCreate(GLIntent intent) {
		super.onCreate(intent);

		mForgotBtn = new TextButton(null);
		mForgotBtn.setDesiredSize(-2, -2);
		mForgotBtn.setText(TextHelper.getString(R.string.login_screen_forgot_password));
		mForgotBtn.setFontSize(DEFAULT_BUTTON_FONT_SIZE);
		mForgotBtn.setMargin(DEFAULT_BUTTON_MARGIN, 0, DEFAULT_BUTTON_MARGIN, 0);
		mForgotBtn.setDrawBorder(false);
		mForgotBtn.setActorClickListener(new Actor.ActorClickListener() {
			@Override public void onActorClicked(Actor fromChild) {
				// The listener is looked up in the configuration on every click rather than
				// cached, so a null listener just makes the click do nothing.
				BaseLoginClickListener listener = getScreenConfiguration().getForgotPasswordClickListener();
				if (listener != null)
					listener.onClick(getGlListener());
			}
		});
		addActor(mForgotBtn);

		mRegistrationBtn = new TextButton(null);
		mRegistrationBtn.setDesiredSize(-2, -2);
		mRegistrationBtn.setText(TextHelper.getString(R.string.login_screen_registration));
		mRegistrationBtn.setFontSize(DEFAULT_BUTTON_FONT_SIZE);
		mRegistrationBtn.setMargin(0, DEFAULT_BUTTON_MARGIN, DEFAULT_BUTTON_MARGIN, 0);
		// bottom-right
		mRegistrationBtn.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		mRegistrationBtn.setDrawBorder(false);
		mRegistrationBtn.setActorClickListener(new Actor.ActorClickListener() {
			@Override public void onActorClicked(Actor fromChild) {
				BaseLoginClickListener listener = getScreenConfiguration().getRegistrationClickListener();
				if (listener != null)
					listener.onClick(getGlListener());
			}
		});
		addActor(mRegistrationBtn);
	}
	
	@Override
	public void onShowView() {
		super.onShowView();

		// The controller is a singleton, so the screen subscribes on show and unsubscribes on
		// hide; otherwise a hidden screen would keep reacting to popups.
		PopupMessagesController.getInstance().addVisibilityListener(this);
	}
	
	@Override
	public void onHideView() {
		super.onHideView();

		PopupMessagesController.getInstance().removeVisibilityListener(this);
	}
	
	@Override
	public void onMessagesVisibleChanged(boolean visible) {
		// The buttons are meant to be visible exactly when no popup messages are visible.
		animateButtons(!visible);
	}
	
	private void animateButtons(boolean show) {
		// Touch is switched immediately, before the fade runs, so a fading-out button stops
		// accepting taps at once.
		mForgotBtn.touchable = show;
		mRegistrationBtn.touchable = show;

		mForgotBtn.action(show ? FadeIn.$(BUTTONS_ANIMATION_DURATION) : FadeOut.$(BUTTONS_ANIMATION_DURATION));
		mRegistrationBtn.action(show ? FadeIn.$(BUTTONS_ANIMATION_DURATION) : FadeOut.$(BUTTONS_ANIMATION_DURATION));
	}

	@Override
	protected ScreenConfigurator getScreenConfiguration() {
		// The cast holds only if the screen was given this class's configurator, for example one
		// from getConfigurator(); any other configurator type throws ClassCastException here.
		return (ScreenConfigurator) super.getScreenConfiguration();
	}

	@Override
	public boolean keyUp(int keycode) {
		// The base screen and its input list get the key first; only keys they leave unconsumed
		// reach the D-pad shortcuts. For example, DPAD_RIGHT with no pending request runs the
		// registration click handler and returns true.
		if (!super.keyUp(keycode)) {
			if (!isWaitForResponse()) {
				if (keycode == Keys.KEYCODE_DPAD_RIGHT) {
					// This reuses the handler set in onCreate so keys and taps share one path, and
					// it runs even while the button is faded out and untouchable.
					Actor.ActorClickListener listener = mRegistrationBtn.getActorClickListener();
					if (listener != null) {
						listener.onActorClicked(mRegistrationBtn);
						return true;
					}
				}
				else if (keycode == Keys.KEYCODE_DPAD_LEFT) {
					Actor.ActorClickListener listener = mForgotBtn.getActorClickListener();
					if (listener != null) {
						listener.onActorClicked(mForgotBtn);
						return true;
					}
				}
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * The setters return this, so calls can be chained on the result of getConfigurator().
	 */
	public static class ScreenConfigurator extends MainLoginScreen.ScreenConfigurator {
		private BaseLoginClickListener mForgotPasswordClickListener;
		private BaseLoginClickListener mRegistrationClickListener;

		public BaseLoginClickListener getForgotPasswordClickListener() {
			return mForgotPasswordClickListener;
		}

		public ScreenConfigurator setForgotPasswordClickListener(BaseLoginClickListener forgotPasswordClickListener) {
			mForgotPasswordClickListener = forgotPasswordClickListener;
			return this;
		}

		public BaseLoginClickListener getRegistrationClickListener() {
			return mRegistrationClickListener;
		}

		public ScreenConfigurator setRegistrationClickListener(BaseLoginClickListener registrationClickListener) {
			mRegistrationClickListener = registrationClickListener;
			return this;
		}
	}
}

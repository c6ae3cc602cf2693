/*
 * Adds a registration hint popup, tagged REG_MSG, to the main login screen. The hint shows when
 * the view appears with no pending request and no error popup, and again whenever an error popup
 * starts hiding. Clicking the hint, or pressing D-pad right while no request is pending, calls the
 * registration listener captured from the configurator in onCreate. The hint is hidden when a
 * login request starts and when the view hides.
 */
package tv.privara.frontstagesdk.authorization.screens;

import com.badlogic.gdx.backends.android.Keys;

import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.authorization.BaseLoginClickListener;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class LoginScreenWithSimpleRegistration extends MainLoginScreen {

	/**
	 * A shared tag lets every hint popup be hidden with one hideAllTags call.
	 */
	protected static final String REG_MSG = PopupMessage.makeTag(LoginScreenWithSimpleRegistration.class, "REG_MSG");
	
	private BaseLoginClickListener mRegistartionMsgClickListener = null;
	
	public static ScreenConfigurator getConfigurator() {
		return new ScreenConfigurator();
	}

	public LoginScreenWithSimpleRegistration(GLListener glListener) {
		super(glListener);
	}

	@Override
	public void onCreate(GLIntent intent) {
		super.onCreate(intent);

		// The listener is captured once at creation, so changing the configurator later does not
		// affect this screen instance.
		mRegistartionMsgClickListener = getScreenConfiguration().getMessageClickListener();
	}

	@Override
	protected ScreenConfigurator getScreenConfiguration() {
		return (ScreenConfigurator) super.getScreenConfiguration();
	}

	@Override
	public void onShowView() {
	    super.onShowView();
		// super.onShowView runs first and may deliver a configured auth error, which clears the
		// waiting flag and shows an ERR_TAG popup. In that case the hint is skipped here and
		// appears later through the hide listener added in createPopup.
		if (!isWaitForResponse() && !PopupMessagesController.getInstance().hasMessages(ERR_TAG))
			showRegistrationMessage();
	}

	@Override
	public void onHideView() {
		super.onHideView();

		PopupMessagesController.hideAllTags(REG_MSG);
	}
	
	@Override
	protected PopupMessage.Builder createPopup(ExceptionWithErrorCode code) {
	    // Every error popup built by the base screen passes through here, so the hint takes the
	    // error's place as soon as the error starts hiding.
	    return super.createPopup(code).setHideListener(new PopupMessage.MessageHideListener() {
			@Override
			public void onMessageStartHide(PopupMessage msg) {
				showRegistrationMessage();
			}
		});
	}
	
	@Override
	protected void waitForResponse() {
	    super.waitForResponse();
	    // This runs after the base call has set the waiting flag, so the hint disappears as soon
	    // as a login request starts.
	    PopupMessagesController.hideAllTags(REG_MSG);
	}
	
	protected void showRegistrationMessage() {
		PopupMessagesController.show(PopupMessage.getBuilder()
		        .setHeaderText(TextHelper.getUpperCaseString(R.string.registration))
		        .setBodyText(TextHelper.getUpperCaseString(R.string.registration_hint))
		        .setTag(REG_MSG)
				.setClickListener(new PopupMessage.MessageClickListener() {
					@Override
					public boolean onMessageClick(boolean isOkButton, PopupMessage message) {
						startRegistration();
						return false;
					}
				})
				.setKeyListener(new PopupMessage.MessageKeyListener() {
					@Override
					public boolean onMessageKeyPressed(int keyCode, PopupMessage msg) {
						switch (keyCode) {
							// Only DPAD_RIGHT is handled. While a request is pending the case
							// falls through to return false, leaving the key unhandled.
							case Keys.KEYCODE_DPAD_RIGHT: 
								if (!isWaitForResponse()) {
								    startRegistration();
								    return true;
								}
						}
						return false;
					}
				})
				.build());
	}
	
	/**
	 * With no registration listener configured, both the hint click and the key shortcut do
	 * nothing.
	 */
	private void startRegistration() {
		if (mRegistartionMsgClickListener != null)
			mRegistartionMsgClickListener.onClick(getGlListener());
	}
	
	public static class ScreenConfigurator extends MainLoginScreen.ScreenConfigurator {
		/**
		 * This field is package-private and defaults to null.
		 */
		BaseLoginClickListener mMessageClickListener = null;
		
		public BaseLoginClickListener getMessageClickListener() {
		    return mMessageClickListener;
		}

		public ScreenConfigurator setMessageClickListener(BaseLoginClickListener messageClickListener) {
		    this.mMessageClickListener = messageClickListener;
		    return this;
		}
	}
}

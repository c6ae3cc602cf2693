/*
 * Login screen built from a two-item input list of login and password fields. Submitting with both
 * fields non-empty sends them to the auth manager and enters a waiting state: error popups are
 * hidden, the splash screen is shown and the hub button is refreshed. Each time the view shows, it
 * handles an auth error passed in through the configurator. It clears waiting, refills the fields
 * from the error's credentials if both fields are empty, and shows an ERR_TAG popup; the stored
 * error is then cleared so it is handled once. Subclasses extend createPopup, waitForResponse and
 * isWaitForResponse.
 */
package tv.privara.frontstagesdk.authorization.screens;

import android.text.TextUtils;
import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.controller.auth.AuthManager;
import tv.privara.frontstagesdk.controller.auth.Creds;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.edittextlist.EditTextList;
import tv.privara.frontstagesdk.widget.factrories.EditTextFactory;
import tv.privara.frontstagesdk.widget.input.edittext.EditTextActor;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class MainLoginScreen extends AbstractScreen implements EditTextActor.FocusListener {
	/**
	 * Subclasses use this tag to check for or hide error popups.
	 */
	protected static final String ERR_TAG = PopupMessage.makeTag(MainLoginScreen.class, "ERR_TAG");
	
	private EditTextList mInput;
	private EditTextActor mLogin;
	private EditTextActor mPassword;

	/**
	 * waitForResponse sets this to true, and within this class only handleError sets it back to
	 * false, when an error is delivered.
	 */
	private boolean mWaitForResponse = false;
	
	public static ScreenConfigurator getConfigurator() {
		return new ScreenConfigurator();
	}

	public MainLoginScreen(GLListener glListener) {
		super(glListener);
	}
	
	@Override
	public void onCreate(GLIntent intent) {
		super.onCreate(intent);
		
		// The hub button is evaluated before any request, so it depends only on trial mode and
		// whether a channel is available.
		updateHubButton();
		
		mInput = new EditTextList(getInitialInputData());
		mInput.setDesiredSize(-1, -2);
		// centered
		mInput.setGravity(Gravity.CENTER);
		mInput.setDrawDefaultLoupeDecorator(false);
		mInput.setDoneSubmitListener(new EditTextActor.EditorSubmitListener() {
			@Override
			public void onEditorSubmit(EditTextActor fromChild) {
				authenticate(mLogin.getInputtedText(), mPassword.getInputtedText());
			}
		});

		addActor(mInput);
	}
	
	private List<EditTextList.Item> getInitialInputData() {
		List<EditTextList.Item> data = new ArrayList<EditTextList.Item>();
		mLogin = EditTextFactory.getLoginEditText(false, null);
		
		String login = "";
		mLogin.setText(login);
		
		mLogin.setFocusListener(this);
		
		mPassword = EditTextFactory.getLoginEditText(true, null);
		String password = "";
		mPassword.setInputtedText(password);
		mPassword.setFocusListener(this);
		
		data.add(new EditTextList.Item(TextHelper.getUpperCaseString(R.string.auth_login), mLogin));
		data.add(new EditTextList.Item(TextHelper.getUpperCaseString(R.string.auth_password), mPassword));
		
		return data;
	}
	
	private void updateHubButton() {
		// The hub button is enabled only when not waiting, in trial mode, and when a first channel
		// exists; its click brings the watching layer to the front. It is re-evaluated whenever
		// the waiting flag changes, so it disappears during a request.
		if (!mWaitForResponse && 
				TheApplication.isTrialMode() && 
				ChannelsCache.getInstance().getFirstAvailableChannel() != null)
		{
			setHubButton(true, new Actor.ActorClickListener() {
				
				@Override
				public void onActorClicked(Actor fromChild) {
					getGlListener().bringToFront(GLListener.LayerType.WATCHING, false);
				}
			});
		}
		else
			setHubButton(false);
	}
	
	@Override
	public void onShowView() {
		super.onShowView();
		
		// The error comes from the configuration and is cleared inside handleError, so showing the
		// view again does not repeat the popup.
		handleError(getScreenConfiguration().getAuthError());
	}
	
	@Override
	public void onHideView() {
		super.onHideView();

		PopupMessagesController.hideAllTags(ERR_TAG);
	}
	
	@Override
	public void onFocusChanged(boolean hasFocus) {
		// Focusing either field dismisses any error popup so the user can retype.
		if (hasFocus)
			PopupMessagesController.hideAllTags(ERR_TAG);
	}

	@Override
	protected ScreenConfigurator getScreenConfiguration() {
		return (ScreenConfigurator) super.getScreenConfiguration();
	}

	private void authenticate(String login, String password) {
		// If either field is empty, submit does nothing: no request, no waiting state and no
		// popup.
		if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
			TheApplication.getAuthManager().login(login, password, mListener.getPermissionManager());

			waitForResponse();
		}
	}

	private void handleError(AuthManager.AuthError error) {
		if (error != null) {
			mWaitForResponse = false;
			updateHubButton();
			// Credentials from the error are copied only when both fields are empty, so anything
			// the user typed is kept. For example, a typed login with an empty password leaves
			// both fields unchanged.
			if (!haveCreds()) {
				Creds creds = error.getCreds();
				if (creds != null) {
					mLogin.setInputtedText(creds.getLogin());
					mPassword.setInputtedText(creds.getPassword());
				}
			}
			
			showErrorMessage(error.getExceptionWithErrorCode());
		}
		
		// This is cleared even when no error was set, so each configured error is shown at most
		// once.
		getScreenConfiguration().setAuthError(null);
	}

	protected PopupMessage.Builder createPopup(ExceptionWithErrorCode exceptionData) {
		PopupMessage.Builder builder = PopupMessage.getBuilder();
		
		builder.setHeaderText(exceptionData.getErrorHeader());
		builder.setBodyText(exceptionData.getErrorText());
		builder.setTransparentBackground(false);
		builder.setTag(ERR_TAG);
		
		// Only network-unavailable errors get a click listener, and its OK button opens the
		// Android settings; other errors use the builder's default click behaviour.
		if (exceptionData.isNetworkUnavailableError()) 
			builder.setClickListener(new PopupMessage.MessageClickListener() {
				
				@Override
				public boolean onMessageClick(boolean isOkButton, PopupMessage message) {
					if (isOkButton)
						getGlListener().startAndroidSettings();
					
					return true;
				}
			});
			
		return builder;
	}

	protected void showErrorMessage(ExceptionWithErrorCode exceptionData) {
		PopupMessagesController.show(createPopup(exceptionData).build());
	}

	protected void waitForResponse() {
		// The flag is set before updateHubButton runs, so the hub button is disabled for the whole
		// request.
		mWaitForResponse = true;

		PopupMessagesController.hideAllTags(ERR_TAG);

		getGlListener().showSplashScreen();
		
		updateHubButton();
	}
	
	protected boolean isWaitForResponse() {
		return mWaitForResponse;
	}
	
	private boolean haveCreds() {
		return !TextUtils.isEmpty(mLogin.getInputtedText()) || !TextUtils.isEmpty(mPassword.getInputtedText());
	}

	@Override
	public boolean keyDown(int keycode, int repeatCount) {
		// While waiting, keys bypass the input list and go straight to the base screen; keyUp
		// below follows the same rule.
		if (!isWaitForResponse() && GdxHelper.keyDown(mInput, keycode, repeatCount))
			return true;
		
		return super.keyDown(keycode, repeatCount);
	}
	
	@Override
	public boolean keyUp(int keycode) {
		if (!isWaitForResponse() && GdxHelper.keyUp(mInput, keycode))
			return true;
		
		return super.keyUp(keycode);
	}
	
	@Override
	public boolean onBackPressed() {
        Log.trace(Log.GL, this);
        
        // In trial mode with a channel available, back uses the base behaviour. Otherwise it
        // finishes through the GL listener and reports the key as handled.
        if (TheApplication.isTrialMode() && ChannelsCache.getInstance().getFirstAvailableChannel() != null)
        	return super.onBackPressed();
        
        getGlListener().finish();
        
		return true;
	}
	
	@Override
	public boolean isQuickChannelInputAllowed() {
		return false;
	}
	
	@Override
	public boolean onTwoFingersAction(int mode) {
		// two-finger gestures are consumed on this screen
        return true; 
	}

	/**
	 * The configurator carries the auth error from whoever opens the screen, and subclasses extend
	 * it with their own listeners.
	 */
	public static class ScreenConfigurator implements AbstractScreen.ScreenConfigurator {
		private AuthManager.AuthError mAuthError;

		public AuthManager.AuthError getAuthError() {
			return mAuthError;
		}

		public ScreenConfigurator setAuthError(AuthManager.AuthError authError) {
			mAuthError = authError;
			return this;
		}
	}
}

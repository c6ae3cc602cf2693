/*
 * Shows the screen between the end of a program and whatever plays next. A centred vertical
 * LinearGroup stacks the channel logo, the program name in bold, a full timeline and a "finished"
 * label. All of it comes from the program held by the ScreenConfigurator. When the view is shown,
 * a popup hint appears and a timeout starts. The Back key or a click on the popup asks the base
 * class to cancel the next program and go to live. An enter-like key asks it to play the next one.
 */
package tv.privara.frontstagesdk.program;

import com.badlogic.gdx.backends.android.Keys;

import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.watching.ui.transition.AbstractTransitionScreen;
import tv.privara.frontstagesdk.widget.ChannelLogo;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.TimeLine;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class ProgramTransitionScreen extends AbstractTransitionScreen {
	private LinearGroup mContainer;

	/**
	 * Carries the program that was playing to the screen. The setter returns this, so calls can be
	 * chained after getScreenConfigurator ().
	 */
	public static class ScreenConfigurator extends AbstractTransitionScreen.TransitionScreenConfigurator {
		private ProgramModel mCurrentPlaying;

		public ProgramModel getCurrentPlaying () { return mCurrentPlaying; }
		public ScreenConfigurator setCurrentPlaying (ProgramModel programModel) {
			mCurrentPlaying = programModel;
			return this;
		}
	}

	public static ScreenConfigurator getScreenConfigurator () { return new ScreenConfigurator (); }

	public ProgramTransitionScreen (GLListener listener) {
		super (listener);
	}

	@Override
	public void onCreate (GLIntent intent) {
		super.onCreate (intent);

		// The configurator must hold a program before onCreate runs, because its name is read
		// directly below and a null here fails at program.getName ().
		ProgramModel program = getScreenConfiguration ().getCurrentPlaying ();
		mContainer = new LinearGroup (null);
		mContainer.setDesiredSize (-2, -2);
		mContainer.setGravity (17);
		mContainer.setOrientation (1);
		mContainer.setBaseLineAligned (true);
		mContainer.setDividerSize (MiscHelper.getDefaultMargin ());
		addActor (mContainer);

		ChannelLogo logo = ChannelLogo.createLoupe ();
		logo.setChannel (ChannelsCache.getInstance ().getChannel (program));
		mContainer.addActor (logo);

		TextActor name = new TextActor (null);
		name.setDesiredSize (-2, -2);
		name.setFontStyle (TextActor.FontStyle.BOLD);
		name.setText (program.getName ());
		mContainer.addActor (name);

		TimeLine timeline = new TimeLine (null);
		// The timeline takes three quarters of the screen width, so a 1920 wide screen gives a
		// 1440 wide bar. Seeking is turned off and progress is fixed at 100, so the bar only
		// displays.
		timeline.setDesiredSize ((int) (getWidth () * 0.75f), -2);
		timeline.setSeekable (false);
		timeline.setProgress (100);
		mContainer.addActor (timeline);

		TextActor finish = new TextActor (null);
		finish.setDesiredSize (-2, -2);
		finish.setText (R.string.program_transition_view_finished);
		mContainer.addActor (finish);
	}

	@Override
	protected ScreenConfigurator getScreenConfiguration () {
		// The cast only holds if the screen was opened with this class's ScreenConfigurator. Any
		// other configurator type throws ClassCastException here.
		return (ScreenConfigurator) super.getScreenConfiguration ();
	}

	@Override
	public void onLayout (int width, int height) {
		// The check runs after the base layout has placed the container. For example, if the
		// container's bottom lands at or below the popup's minimum height, it is moved up so its
		// bottom equals that height, and its left edge is kept.
		super.onLayout (width, height);

		// keep the container above the popup message area
		if (mContainer.getBottom () <= PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT)
			mContainer.setPosition (mContainer.getLeft (), PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT);
	}

	@Override
	public void onShowView () {
		super.onShowView ();

		// The body text depends on whether the app runs on a set-top box or on mobile. The click
		// listener stops the timeout before going live, so the pending timeout does not also act
		// after the viewer has chosen. Returning true marks the click as handled.
		PopupMessagesController.show (
			TextHelper.getString (R.string.program_transition_hint_header),
			TextHelper.getString (TheApplication.isStb ()
				? R.string.program_transition_hint_body_stb
				: R.string.program_transition_hint_body_mobile),
			null,
			PopupMessage.PopupType.SCREEN,
			false,
			0L,
			new PopupMessage.MessageClickListener () {
				public boolean onMessageClick (boolean longClick, PopupMessage message) {
					stopTimeout ();
					gotoLive ();
					return true;
				}
			},
			null
		);

		// The timeout is started each time the view is shown, after the popup is up.
		startTimeout ();
	}

	private void gotoLive () {
		notifyNextCanceled ();
	}

	private void gotoNext () {
		notifyToPlayNext ();
	}

	/**
	 * Back cancels the next program, and any key that Keys.likeEnter accepts plays the next one.
	 * Both are consumed. Every other key goes to the base class.
	 */
	@Override
	public boolean keyUp (int keyCode) {
		if (keyCode == Keys.KEYCODE_BACK) {
			gotoLive ();
			return true;
		}

		if (Keys.likeEnter (keyCode)) {
			gotoNext ();
			return true;
		}

		return super.keyUp (keyCode);
	}
}

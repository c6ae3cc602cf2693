/*
 * Builds a right-aligned linear group that holds a quick-channel button and a hub button, each a
 * touchable FrameGroup wrapping non-touchable content. The quick-channel frame stacks a text label
 * showing the current channel number over an icon, and update gives them opposite visibility
 * depending on whether the current content has a channel. onShowView refreshes at once and then
 * subscribes to content-change messages; onHideView unsubscribes, so the two calls must be paired.
 * Every click listener goes through isVisible, which drops clicks while the bar's parent is
 * invisible or not fully opaque.
 */
package tv.privara.frontstagesdk.widget;

import android.os.Message;
import android.view.Gravity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.MessageHandler;
import tv.privara.frontstagesdk.MessageSubscriptionManager;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.MiscHelper;

/**
 * The top bar that holds the quick-channel button and the hub button. While shown, it refreshes
 * the channel number on MESSAGE_CONTENT_CHANGED.
 */
public class ScreenButtonsBar implements MessageHandler {

	/**
	 * Pixel sizes come from resources. HEIGHT is one button height plus one offset and is the
	 * space the bar takes up.
	 */
	private static final int BUTTON_WIDTH = MiscHelper.getPixelDimen(R.dimen.hub_button_width);
	private static final int BUTTON_HEIGHT = MiscHelper.getPixelDimen(R.dimen.hub_button_height);
	private static final int OFFSET = MiscHelper.getPixelDimen(R.dimen.hub_button_offset);
	public static final int HEIGHT = BUTTON_HEIGHT + OFFSET;
	
	private static final Color COLOR = MiscHelper.colorFrom(R.color.active_color);

	private final GLListener mGLListener;

	private TextButton mQuickChannelTextButton;
	private ImageActor mQuickChannelImageButton;
	private FrameGroup mQuickChannelButton;
	private FrameGroup mHubButton;
	private LinearGroup mGroup;

	/**
	 * Creates the bar without attaching it; the caller must attach it through addInto or getView.
	 */
	public static ScreenButtonsBar inside(AbstractScreen screen) {
		return new ScreenButtonsBar(screen.getGlListener());
	}

	/**
	 * Attaches the bar to the given frame, pinned to its top-right corner.
	 */
	public static ScreenButtonsBar inside(GLListener glListener, FrameGroup root) {
		final ScreenButtonsBar buttonsBar = new ScreenButtonsBar(glListener);
		buttonsBar.placeInto(root);
		return buttonsBar;
	}

	private ScreenButtonsBar(GLListener glListener) {
		mGLListener = glListener;
		createView();
		// Default hub action; setHubButton replaces it when given a non-null listener.
		mHubButton.setActorClickListener(new Actor.ActorClickListener() {
			@Override
			public void onActorClicked(Actor v) {
				if (isVisible(mHubButton))
					mGLListener.startTopLevelScreen();
			}
		});
		// Installs the default quick-channel action, which opens the quick-input screen.
		setQuickChannelClickListener(null);
	}

	public ScreenButtonsBar addInto(Group root) {
		root.addActor(mGroup);
		// Moves the root group itself, not mGroup: with a surface height of 720 and a HEIGHT of
		// 80, root.y becomes 640.
		root.setPosition(0, mGLListener.getHeight() - HEIGHT);
		return this;
	}

	private void placeInto(FrameGroup group) {
		mGroup.setGravity(Gravity.TOP | Gravity.RIGHT);
		group.addActor(mGroup);
	}

	private void createGroup() {
		mGroup = new LinearGroup(null);
		mGroup.setDesiredSize(-2, -2);
		mGroup.setGravity(Gravity.RIGHT);
	}

	private void addHubButton() {
		mHubButton = new FrameGroup(null);
		mHubButton.setLayoutWithGravity(true);
		mHubButton.setDesiredSize(-2, -2);

		ImageActor imageActor = new ImageActor(null);
		imageActor.setDesiredSize(BUTTON_WIDTH, BUTTON_HEIGHT);
		imageActor.setMargin(OFFSET / 2, OFFSET, 0, OFFSET);
		imageActor.setImageResource(R.drawable.hub);
		imageActor.color.set(COLOR);
		// The inner image ignores touches so they reach the frame, which owns the listener and the
		// fade-on-touch effect.
		imageActor.touchable = false;

		mHubButton.addActor(imageActor);
		mHubButton.setInterceptable(true);
		// fade on touch
		mHubButton.setChangeAlphaOnTouch(true);
		mHubButton.touchable = true;
		// hidden by default
		mHubButton.setVisibility(2);

		mGroup.addActor(mHubButton);
	}

	private void addQuickChannelButton() {
		mQuickChannelButton = new FrameGroup(null);
		mQuickChannelButton.setLayoutWithGravity(true);
		mQuickChannelButton.setDesiredSize(-2, -2);

		mQuickChannelTextButton = new TextButton(null);
		mQuickChannelTextButton.setDesiredSize(BUTTON_WIDTH, BUTTON_HEIGHT);
		mQuickChannelTextButton.setMargin(OFFSET / 2, OFFSET / 2, 0, OFFSET);
		mQuickChannelTextButton.setResourceFontSize(R.dimen.default_font_size_medium);
		mQuickChannelTextButton.setColor(COLOR);
		mQuickChannelTextButton.touchable = false;

		// The label starts with the same visibility value as the hidden frame; update decides
		// which of label and icon is shown.
		mQuickChannelTextButton.setVisibility(3);

		mQuickChannelImageButton = new ImageActor(null);
		mQuickChannelImageButton.setDesiredSize(BUTTON_WIDTH, BUTTON_HEIGHT);
		mQuickChannelImageButton.setMargin(OFFSET / 2, OFFSET / 2, 0, OFFSET);
		mQuickChannelImageButton.setImageResource(R.drawable.quick_channel_btn);
		mQuickChannelImageButton.color.set(COLOR);
		mQuickChannelImageButton.touchable = false;

		mQuickChannelButton.addActor(mQuickChannelTextButton);
		mQuickChannelButton.addActor(mQuickChannelImageButton);
		mQuickChannelButton.setInterceptable(true);
		// fade on touch
		mQuickChannelButton.setChangeAlphaOnTouch(true);
		mQuickChannelButton.touchable = true;
		// hidden by default
		mQuickChannelButton.setVisibility(3);

		mGroup.addActor(mQuickChannelButton);
	}

	private void createView() {
		// The group must exist before buttons are added. The quick-channel button is added first,
		// so it precedes the hub button in the linear group.
		createGroup();
		addQuickChannelButton();
		addHubButton();
	}

	public Group getView() {
		return mGroup;
	}

	public void onShowView() {
		// Refreshing before subscribing means the number is already correct on the first shown
		// frame.
		update();
		MessageSubscriptionManager.getInstance().subscribe(this, GLListener.MESSAGE_CONTENT_CHANGED);
	}

	public void onHideView() {
		MessageSubscriptionManager.getInstance().unsubscribe(this, GLListener.MESSAGE_CONTENT_CHANGED);
	}

	private void showChannelNumber(boolean show) {
		// Icon and label always receive opposite values; with a channel, the icon gets 3 and the
		// label gets 1.
		mQuickChannelImageButton.setVisibility(show ? 3 : 1);
		mQuickChannelTextButton.setVisibility(!show ? 3 : 1);
	}

	public void setHubButton(boolean visible, final Actor.ActorClickListener clickListener) {
		mHubButton.setVisibility(visible ? 1 : 2);
		// A null listener keeps whatever hub listener was installed before, and only the
		// visibility changes.
		if (clickListener != null) {
			mHubButton.setActorClickListener(new Actor.ActorClickListener() {
				@Override
				public void onActorClicked(Actor v) {
					if (isVisible(mHubButton))
						clickListener.onActorClicked(mHubButton);
				}
			});
		}
	}

	public void setQuickChannelButton(boolean visible, ClickListener listener) {
		mQuickChannelButton.setVisibility(visible ? 1 : 2);
		// Asks for a new layout so the group's measured size follows the changed visibility.
		mQuickChannelButton.requestLayout();
		setQuickChannelClickListener(listener);
	}

	public void setQuickChannelClickListener(final ClickListener customClickListener) {
		// Unlike setHubButton, a null listener here restores the default quick-input action
		// instead of keeping the old one.
		final Actor.ActorClickListener quickChannelClickListener = (customClickListener != null)
				? new Actor.ActorClickListener() {
					@Override
					public void onActorClicked(Actor v) {
						if (isVisible(mQuickChannelButton))
							customClickListener.click(v);
					}
				}
				: new Actor.ActorClickListener() {
					@Override
					public void onActorClicked(Actor v) {
						if (isVisible(mQuickChannelButton))
							mGLListener.startScreen(GLListener.getScreenFactory().createQuickInputScreenIntent(null));
					}
				};
		mQuickChannelButton.setActorClickListener(quickChannelClickListener);
	}

	private void update() {
		// Assumes getCurrentContent() is non-null. A channel with number 5 shows the label "5";
		// with no channel, the icon is shown instead.
		ChannelModel currentChannel = mGLListener.getCurrentContent().getChannel();
		if (currentChannel != null) {
			showChannelNumber(true);
			mQuickChannelTextButton.setText(String.valueOf(currentChannel.number));
		} else {
			showChannelNumber(false);
		}
	}

	// ========================================================================================
	// ============================ MessageHandler ============================================
	// ========================================================================================

	@Override
	public void handleMessage(Message m) {
		// All other message types are ignored.
		switch (m.what) {
		case GLListener.MESSAGE_CONTENT_CHANGED:
			update();
			break;
		}
	}

	/**
	 * mGroup.parent is dereferenced, so this assumes the group has a parent. The alpha test is
	 * exact, so a parent at 0.99 during a fade still blocks clicks.
	 */
	private boolean isVisible(Actor actor) {
		// NOTE: it's important to check if current screen view (mGroup.parent) is not fading out,
		// also it's view should at least be visible
		return GdxHelper.isVisible(mGroup.parent) && mGroup.parent.color.a == 1f
			&& GdxHelper.isVisible(actor);
	}

}

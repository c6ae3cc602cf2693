/*
 * Lets the user type a set-top box IPv4 address and shows popup hints about it while the tab is
 * visible. On submit, the text goes to the shared StbController, and a timed "saved" hint appears
 * only if the controller accepts it. onTabShown fills the field from the stored manual address,
 * makes that the controller's address and reports its status; with no stored address it shows a
 * prefix and an entry prompt. onStbStateChanged chooses the available, unavailable or entry hint
 * by comparing the controller's address with the manual one. The mShown flag gates every hint, and
 * all hints carry TAG so onTabHide can dismiss them together.
 */
package tv.privara.frontstagesdk.help.tabs;

import android.text.TextUtils;
import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.network.ConnectionManager;
import tv.privara.frontstagesdk.network.StbController;
import tv.privara.frontstagesdk.tabs.Tab;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.factrories.EditTextFactory;
import tv.privara.frontstagesdk.widget.input.InputManager;
import tv.privara.frontstagesdk.widget.input.edittext.EditTextActor;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class ManualFollowMeTab extends FrameGroup implements Tab, StbController.Listener {
	private static final String TAG = ManualFollowMeTab.class.getSimpleName();
	
	/**
	 * True from onTabShown until onTabHide. The hint methods return early while it is false, so a
	 * state callback that arrives while the tab is hidden posts no popup.
	 */
	private boolean mShown = false;
	private EditTextActor mAddress;
	
	
	public ManualFollowMeTab() {
		super(null);
		
		setDesiredSize(-1, -1);
		setMargin(0, 0, PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT, 0);
		setLayoutWithGravity(true);
		mAddress = EditTextFactory.getIpv4AddressEditText(new EditTextActor.EditorSubmitListener() {
			
			@Override
			public void onEditorSubmit(EditTextActor actor) {
				// The saved hint appears only when setManualAddress returns true; otherwise the
				// submit gives no feedback.
				if (ConnectionManager.getStbController().setManualAddress(actor.getInputtedText())) {
					showStbAddressSavedHint();
				}
			}
		});
		mAddress.setGravity(Gravity.CENTER);
		addActor(mAddress);
	}
	
	
	@Override
	public void onTabShown() {
		mShown = true;
		String stbAddress = ConnectionManager.getStbController().getManualAddress();
		if (!TextUtils.isEmpty(stbAddress)) {
			mAddress.setText(stbAddress);
			// The stored address also becomes the controller's current address, and status is
			// reported straight away instead of waiting for a state callback.
			ConnectionManager.getStbController().setAddress(stbAddress);
			onStbStateChanged(ConnectionManager.getStbController());
		} else {
			// With no stored address, the field starts with a common private-network prefix for
			// the user to complete.
			mAddress.setText("192.168.");
			showStbEnterAddressHint();
		}
	}
	
	@Override
	public void onTabHide() {
		mShown = false;
		PopupMessagesController.hideAllTags(TAG);
		InputManager.getInstance().clearFocus();
	}
	
	@Override
	public void onStbStateChanged(StbController stbController) {
		if (stbController.getAddress().equals(ConnectionManager.getStbController().getManualAddress())) {
			if (stbController.isPinged()) {
				showStbAvailableHint(stbController.getAddress());
			} else {
				showStbUnavailableHint(stbController.getAddress());
			}
		} else {
			showStbEnterAddressHint();
		}
	}
	
	
	private void showStbEnterAddressHint() {
		if (!mShown) {
			return;
		}
		// No timeout is set and clicks don't hide it, so this prompt stays until another hint
		// replaces it or onTabHide removes it by tag.
		showHint(PopupMessage.getBuilder()
				.setHeaderText(TextHelper.getString(R.string.followme_reroll_ontv))
				.setBodyText(TextHelper.getString(R.string.followme_enter_ip_text))
				.setTag(TAG)
				.hideByClick(false)
				.build());
	}
	
	private void showStbAvailableHint(String address) {
		if (!mShown) {
			return;
		}
		showHint(PopupMessage.getBuilder()
				.setHeaderText(TextHelper.getString(R.string.followme_reroll_ontv))
				.setBodyText(TextHelper.getFmtString(R.string.followme_enter_tvbox_available, address))
				.setTag(TAG)
				.hideByClick(false)
				.build());
	}
	
	private void showStbAddressSavedHint() {
		showHint(TextHelper.getString(R.string.followme_reroll_ontv),
				TextHelper.getString(R.string.followme_ip_saved));
	}
	
	private void showStbUnavailableHint(String address) {
		showHint(TextHelper.getString(R.string.followme_error_title),
				TextHelper.getFmtString(R.string.followme_enter_tvbox_unavailable, address));
	}
	
	/**
	 * Timed hints show the entry prompt again as they start to hide, so the screen goes back to
	 * the lasting prompt once a saved or unavailable message expires.
	 */
	private void showHint(String header, String body) {
		if (!mShown) {
			return;
		}
		showHint(PopupMessage.getBuilder()
				.setHeaderText(header)
				.setBodyText(body)
				.setTag(TAG)
				.setTimeoutMs(PopupMessage.DEFAULT_TIMEOUT_MS)
				.setHideListener(new PopupMessage.MessageHideListener() {
					
					@Override
					public void onMessageStartHide(PopupMessage message) {
						showStbEnterAddressHint();
					}
				})
				.build());
	}
	
	private void showHint(PopupMessage msg) {
		PopupMessagesController.show(msg);
	}
	
	@Override
	public boolean keyDown(int keycode, int modifier) {
		// Keys go to the address field first; the group's own handling runs only when the field
		// does not consume them.
		return  GdxHelper.keyDown(mAddress, keycode, modifier)
				|| super.keyDown(keycode, modifier);
	}
	
	@Override
	public boolean keyUp(int keycode) {
		return GdxHelper.keyUp(mAddress, keycode)
				|| super.keyUp(keycode);
	}
}

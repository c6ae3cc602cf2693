/*
 * Lets the user pick the set-top box for follow-me, either from boxes found on the local network
 * or by typing an address. Showing the tab subscribes to box state messages and starts the network
 * search, and hiding it unsubscribes and stops the search, so no results or hints arrive while it
 * is hidden. The list and the manual step share one group: mManualStep says which is in view and
 * gets the keys, the back press and the state messages. The hints are popup messages tagged with
 * TAG, and each new hint replaces the last.
 */
package tv.privara.frontstagesdk.help.tabs;

import android.os.Message;
import android.text.TextUtils;

import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.MessageHandler;
import tv.privara.frontstagesdk.MessageSubscriptionManager;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.StbModel;
import tv.privara.frontstagesdk.network.ConnectionManager;
import tv.privara.frontstagesdk.network.StbController;
import tv.privara.frontstagesdk.tabs.AbstractSelectTab;
import tv.privara.frontstagesdk.tabs.Tab;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.SingleChoiceList;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;

/**
 * Set-top box choice for follow-me. While shown it searches the local network for boxes and lists
 * them, with a last entry that opens the manual address step (ManualFollowMeTab). Choosing a box
 * makes it the controller's address and pings it; the ping result comes back as
 * MESSAGE_STB_STATE_CHANGED.
 */
public class FollowMeTab extends FrameGroup implements Tab, MessageHandler, StbController.StbAvailableListener {
	/**
	 * Tag of this tab's popups, so hiding them leaves other popups alone.
	 */
	private static final String TAG = FollowMeTab.class.getSimpleName();
	
	/**
	 * The empty model stands for the manual entry; compared by reference.
	 */
	private static final StbModel MANUAL_ENTRY = new StbModel();
	
	private final StbList mStbList;
	private final ManualFollowMeTab mManualTab;
	/**
	 * Set and cleared by the show and hide callbacks; search results and messages arriving after
	 * hide are dropped.
	 */
	private boolean mShown = false;
	private boolean mManualStep = false;
	
	public FollowMeTab(GLListener glListener) {
		super(null);
		setDesiredSize(-1, -1);
		setLayoutWithGravity(true);
		
		mStbList = new StbList();
		addActor(mStbList);
		
		mManualTab = new ManualFollowMeTab();
		// The same value showManualStep gives the list, so the tab opens on the list.
		mManualTab.setVisibility(2);
		addActor(mManualTab);
	}
	
	@Override
	public void onTabShown() {
		mShown = true;
		// Paired with the unsubscribe in onTabHide; showing twice without a hide would subscribe
		// twice.
		MessageSubscriptionManager.getInstance().subscribe(this, GLListener.MESSAGE_STB_STATE_CHANGED);
		// Coming back to the tab resumes the step the user left.
		if (mManualStep)
			mManualTab.onTabShown();
		else
			startSearch();
	}
	
	@Override
	public void onTabHide() {
		mShown = false;
		MessageSubscriptionManager.getInstance().unsubscribe(this, GLListener.MESSAGE_STB_STATE_CHANGED);
		// Stops the search so no further results are gathered while the tab is hidden.
		ConnectionManager.getStbController().stopUDP();
		PopupMessagesController.hideAllTags(TAG);
		if (mManualStep)
			mManualTab.onTabHide();
	}
	
	/**
	 * Back leaves the manual step for the list; on the list it is not consumed.
	 */
	public boolean onBackPressed() {
		if (!mManualStep)
			return false;
		mManualTab.onTabHide();
		mManualTab.setVisibility(2);
		mStbList.setVisibility(1);
		mManualStep = false;
		// Back on the list, the search starts over with an empty list.
		startSearch();
		return true;
	}
	
	private void showManualStep() {
		// The search and its hint stop before the manual step takes over.
		ConnectionManager.getStbController().stopUDP();
		PopupMessagesController.hideAllTags(TAG);
		mStbList.setVisibility(2);
		mManualTab.setVisibility(1);
		mManualStep = true;
		mManualTab.onTabShown();
	}
	
	private void startSearch() {
		StbController controller = ConnectionManager.getStbController();
		// Forget earlier answers so every box found now is reported.
		controller.resetUDP();
		// At first the list holds only the manual entry, with a spinner under it until the first
		// results come.
		mStbList.show(new ArrayList<StbModel>());
		mStbList.showBottomSpinner(true);
		showHint(TextHelper.getString(R.string.followme_searching));
		controller.startUDP(this);
	}
	
	@Override
	public void onStbAvailable(List<StbModel> stbs) {
		// Results that arrive after hide or during the manual step would overwrite what is shown,
		// so they are dropped.
		if (!mShown || mManualStep)
			return;
		mStbList.showBottomSpinner(false);
		mStbList.show(stbs);
		showHint(TextHelper.getString(stbs.isEmpty() ? R.string.followme_tvbox_not_found : R.string.followme_choose_tvbox));
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (!mShown)
			return;
		StbController controller = ConnectionManager.getStbController();
		if (mManualStep) {
			mManualTab.onStbStateChanged(controller);
		} else if (!TextUtils.isEmpty(controller.getAddress())) {
			showHint(TextHelper.getFmtString(controller.isPinged() ? R.string.followme_enter_tvbox_available
					: R.string.followme_enter_tvbox_unavailable, controller.getAddress()));
		}
	}
	
	private void showHint(String body) {
		// Removing the previous hint first keeps at most one of this tab's hints on screen.
		PopupMessagesController.hideAllTags(TAG);
		PopupMessagesController.show(TextHelper.getString(R.string.followme_reroll_ontv), body, TAG, false);
	}
	
	@Override
	public boolean keyDown(int keycode, int repeat) {
		// Keys go first to the part in view; only if it doesn't take them does the group handle
		// them.
		return GdxHelper.keyDown(mManualStep ? mManualTab : mStbList, keycode, repeat)
				|| super.keyDown(keycode, repeat);
	}
	
	@Override
	public boolean keyUp(int keycode) {
		return GdxHelper.keyUp(mManualStep ? mManualTab : mStbList, keycode)
				|| super.keyUp(keycode);
	}
	
	private class StbList extends AbstractSelectTab<StbModel> {
		
		StbList() {
			setMargin(0, 0, PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT, 0);
			setCanSelectAlreadySelected(true);
		}
		
		/**
		 * The found boxes, then the manual entry; the box at the controller's address is checked.
		 */
		void show(List<StbModel> stbs) {
			List<StbModel> items = new ArrayList<>(stbs);
			items.add(MANUAL_ENTRY);
			String address = ConnectionManager.getStbController().getAddress();
			StbModel selected = null;
			// If several boxes share the address, the last one is checked.
			for (StbModel stb : stbs) {
				if (TextUtils.equals(stb.getIpAddress(), address))
					selected = stb;
			}
			setItems(items, selected, false);
		}
		
		@Override
		protected boolean onChoiceSelectedInternal(SingleChoiceList<StbModel> list, int position, StbModel item) {
			// Reference comparison, so a found box with empty fields is never mistaken for the
			// manual entry.
			if (item == MANUAL_ENTRY) {
				showManualStep();
				return false;
			}
			ConnectionManager.getStbController().setAddress(item.getIpAddress());
			return true;
		}
		
		@Override
		public String getTitle(StbModel item, int position) {
			if (item == MANUAL_ENTRY)
				return TextHelper.getUpperCaseString(R.string.followme_manual_address);
			return TextHelper.upperCaseString(item.getVendor()) + " " + item.getIpAddress();
		}
	}
}

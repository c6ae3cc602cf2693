package tv.privara.frontstagesdk.help.tabs;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.model.Household;
import tv.privara.frontstagesdk.tabs.TextTab;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;

/**
 * Account and application information: the household's contract, user and status, then the
 * application version.
 */
public class InfoTab extends TextTab {
	
	public InfoTab(GLListener glListener) {
		super(null, null);
		mText.setMargin(0, 0, PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT, 0);
	}
	
	@Override
	public void onTabShown() {
		// Built on every show, so it follows a relogin or a language change.
		StringBuilder info = new StringBuilder();
		Household user = TheApplication.getAuthManager().getUser();
		if (user != null)
			info.append(TextHelper.getHouseholdAccountInfo(user, true)).append('\n');
		info.append(TextHelper.getUpperCaseString(R.string.info_app_version)).append(": ")
				.append(MiscHelper.getAppVerAndEpoch(null));
		setText(info.toString());
	}
}

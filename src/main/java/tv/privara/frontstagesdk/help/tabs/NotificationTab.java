/*
 * Help tab with two fixed rows, one for the notification timeout and one for notification types.
 * Selecting a row asks the GLListener to start the matching settings screen. The timeout row's
 * title is built from mTimeout, which is read from SharedPrefs whenever updateTimeout runs.
 */
package tv.privara.frontstagesdk.help.tabs;

import java.util.Arrays;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.SharedPrefs;
import tv.privara.frontstagesdk.help.NotificationTimeoutSettings;
import tv.privara.frontstagesdk.help.NotificationTypeSettings;
import tv.privara.frontstagesdk.tabs.AbstractSelectTab;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.SingleChoiceList;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;

public class NotificationTab extends AbstractSelectTab<Integer> {
	
	private static final int
		NOTIFICATION_TIMEOUT = 0,
		NOTIFICATION_TYPE = 1;
	
	private long mTimeout = NotificationTimeoutSettings.DEFAULT_NOTIFICATION_VISIBILITY_TIMEOUT;
	private GLListener mGLListener;
	
	public NotificationTab(GLListener glListener) {
		super();
		setMargin(0, 0, PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT, 0);
		setShowCheck(false);
		mGLListener = glListener;
	}
	
	@Override
	public void onTabShown() {
		// The timeout is reread and the rows reset before super.onTabShown runs, so the titles use
		// the stored value on every show.
		updateTimeout();
		super.onTabShown();
	}
	
	public void updateTimeout() {
		mTimeout = SharedPrefs.getNotificationVisibilityTimeout();
		setItems(Arrays.asList(NOTIFICATION_TIMEOUT, NOTIFICATION_TYPE), null, false);
	}
	
	@Override
	protected boolean onChoiceSelectedInternal(SingleChoiceList adapter, int position,
			Integer item) {
		if (item == NOTIFICATION_TIMEOUT) {
			mGLListener.startScreen(NotificationTimeoutSettings.createIntent());
		} else {
			mGLListener.startScreen(NotificationTypeSettings.createIntent());
		}
		return false;
	}
	
	@Override
	public String getTitle(Integer item, int position) {
		if (item == NOTIFICATION_TIMEOUT) {
			// From one minute up the value is shown in whole minutes, below that in whole seconds,
			// truncated either way. For example, 90000 ms gives 1 min and 45000 ms gives 45 sec.
			boolean minutes = mTimeout >= 60000;
			long time = minutes ?  mTimeout / 60000 : mTimeout / 1000;
			String timeUnit = TextHelper.getString(minutes ? R.string.timeout_min_text
					: R.string.timeout_sec_text);
			return TextHelper.getFmtString(R.string.timeout_settings_title, time, timeUnit);
		} else {
			return TextHelper.getString(R.string.notification_types_settings_title);
		}
	}
}

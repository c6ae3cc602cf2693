/*
 * Shows account and version information and lets the user send the diagnostic log. Each time the
 * tab is shown it rebuilds the text and opens a popup; confirming it queues the log upload, and
 * the request's result or error comes back through the callbacks below as a new popup. All popups
 * share MSG_TAG, so hiding the tab removes whichever one is showing.
 */
package tv.privara.frontstagesdk.help.tabs;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.model.Household;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.tabs.TextTab;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxRequestResultReceiver;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

/**
 * Account and application information: the household's contract, user and status, then the
 * application version. Its popup's OK sends the diagnostic log to the server and tells the result.
 */
public class InfoTab extends TextTab implements RequestResultReceiver {

	private static final String MSG_TAG = PopupMessage.makeTag(InfoTab.class, "MSG_TAG");

	/**
	 * Wraps this tab and is what the log request gets as its receiver.
	 */
	private final GdxRequestResultReceiver mRequestResultReceiver = new GdxRequestResultReceiver(this);

	public InfoTab(GLListener glListener) {
		super(null, null);
		mText.setMargin(0, 0, PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT, 0);
	}
	
	@Override
	public void onTabShown() {
		// Built on every show, so it follows a relogin or a language change.
		StringBuilder info = new StringBuilder();
		// With no signed-in user only the version line is shown.
		Household user = TheApplication.getAuthManager().getUser();
		if (user != null)
			info.append(TextHelper.getHouseholdAccountInfo(user, true)).append('\n');
		info.append(TextHelper.getUpperCaseString(R.string.info_app_version)).append(": ")
				.append(MiscHelper.getAppVerAndEpoch(null));
		setText(info.toString());
		PopupMessagesController.show(PopupMessage.getBuilder()
				.setHeaderText(TextHelper.getUpperCaseString(R.string.info_send_log))
				.setBodyText(TextHelper.getUpperCaseString(R.string.info_send_log_description))
				.setTag(MSG_TAG)
				.setClickListener(new PopupMessage.MessageClickListener() {
					@Override
					public boolean onMessageClick(boolean isConfirmed, PopupMessage message) {
						if (isConfirmed)
							RequestManager.sendLogToServer(mRequestResultReceiver, InfoTab.this);
						return isConfirmed;
					}
				}).build());
	}

	@Override
	public void onTabHide() {
		// One tag covers the offer popup and the result popups, so this removes whichever is
		// showing.
		PopupMessagesController.hideAllTags(MSG_TAG);
	}

	@Override
	public void onRequestFinished(BaseRequest<?> request, String requestName, Object result, long requestId, int requestType) {
		// Shown under the same tag, so hiding the tab removes it too.
		PopupMessagesController.show(TextHelper.getUpperCaseString(R.string.info_send_log),
				TextHelper.getUpperCaseString(R.string.info_send_log_success), MSG_TAG);
	}

	@Override
	public void onRequestError(BaseRequest<?> request, String requestName, ExceptionWithErrorCode exception, long requestId, int requestType) {
		// The popup is built from the exception, under the same tag as the others.
		PopupMessagesController.show(exception, MSG_TAG);
	}
}

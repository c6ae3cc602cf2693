/*
 * A plain text tab whose text is the contacts string resource, with no title.
 */
package tv.privara.frontstagesdk.help.tabs;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.tabs.TextTab;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;

/**
 * The operator's contacts, from resources.
 */
public class ContactsTab extends TextTab {
	
	public ContactsTab() {
		super(null, TextHelper.getString(R.string.help_contacts_text));
		// Keeps popup messages' minimum height free in the margin so they don't cover the text.
		mText.setMargin(0, 0, PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT, 0);
	}
}

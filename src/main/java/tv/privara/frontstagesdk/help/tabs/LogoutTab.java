/*
 * Builds a help popup tab for logging out. Its Configurator supplies upper-cased header and body
 * strings, and a click on the message calls the auth manager's logout. Its ImageConfigurator shows
 * the logout icon at a height read from a dimension resource.
 */
package tv.privara.frontstagesdk.help.tabs;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.tabs.PopupTab;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;

public class LogoutTab extends PopupTab {
	
	public LogoutTab() {
		super(new Configurator() {
			
			@Override
			public String getHeader() {
				return TextHelper.getUpperCaseString(R.string.help_logout_confirm);
			}
			
			@Override
			public String getBody() {
				return TextHelper.getUpperCaseString(R.string.help_logout_confirm_ok);
			}
			
			@Override
			public void onMessageClick() {
				Log.trace(Log.GL);
				TheApplication.getAuthManager().logout();
			}
		});
		
		setImageConfigurator(new ImageConfigurator() {
			
			@Override
			public void onImageClick() {
			}
			
			@Override
			public int getImageResourceId() {
				return R.drawable.logout_icon;
			}
			
			@Override
			public int getImageHeight() {
				return MiscHelper.getPixelDimen(R.dimen.help_tab_manual_logout_image_height);
			}
		});
	}
}

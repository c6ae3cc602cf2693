/*
 * Help popup tab that opens the tutorial screen. The message click and the image click both call
 * startTutorialScreen, which asks the GLListener to start the screen factory's tutorial intent
 * with false as its argument.
 */
package tv.privara.frontstagesdk.help.tabs;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.tabs.PopupTab;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;

public class ManualTab extends PopupTab {
	
	private final GLListener mGLListener;
	
	public ManualTab(GLListener glListener) {
		// The superclass gets null and the Configurator is set afterwards because its callbacks
		// call this instance's method. An anonymous class in a super(...) argument cannot refer to
		// the instance being built.
		super(null);
		
		setConfigurator(new Configurator() {
			
			@Override
			public String getHeader() {
				return TextHelper.getString(R.string.help_show_manual);
			}
			
			@Override
			public String getBody() {
				return TextHelper.getString(R.string.ok);
			}
			
			@Override
			public void onMessageClick() {
				startTutorialScreen();
			}
		});
		
		setImageConfigurator(new ImageConfigurator() {
			
			@Override
			public void onImageClick() {
				startTutorialScreen();
			}
			
			@Override
			public int getImageResourceId() {
				return R.drawable.help_manual_logo;
			}
			
			@Override
			public int getImageHeight() {
				return MiscHelper.getPixelDimen(R.dimen.help_tab_manual_logout_image_height);
			}
		});
		
		mGLListener = glListener;
	}
	
	private void startTutorialScreen() {
		mGLListener.startScreen(
				GLListener.getScreenFactory().createTutorialScreenIntent(false));
	}
}

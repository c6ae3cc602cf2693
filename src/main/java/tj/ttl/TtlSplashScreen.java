/*
 * Builds the splash screen: the base background first, then the splash logo, centred and scaled to
 * 55% of the screen height, with its width following its aspect ratio.
 */
package tj.ttl;

import android.view.Gravity;

import tv.privara.frontstagesdk.authorization.SplashScreen;
import tv.privara.frontstagesdk.widget.ImageActor;

public class TtlSplashScreen extends SplashScreen {
	private static final float LOGO_HEIGHT_PERCENT = 0.55f;

	@Override
	public void init(int width, int height) {
		initBackground();

		ImageActor img = new ImageActor(null);
		// -2: wrap content
		img.setDesiredSize(-2, (int)(height * LOGO_HEIGHT_PERCENT));
		img.setKeepAspect(ImageActor.KeepAspect.Horizontal);
		img.setImageResource(R.drawable.splash_logo);
		img.setGravity(Gravity.CENTER);
		addActor(img);
	}
}

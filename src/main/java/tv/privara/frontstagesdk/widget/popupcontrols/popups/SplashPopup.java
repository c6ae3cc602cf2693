package tv.privara.frontstagesdk.widget.popupcontrols.popups;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.authorization.SplashScreen;
import tv.privara.frontstagesdk.widget.popupcontrols.PopupControl;

/**
 * Full-screen splash from the customer's SplashScreenFactory, shown over everything while the app
 * signs in at start-up.
 */
public class SplashPopup extends PopupControl {

    public SplashPopup(GLListener glListener) {
        super();
        SplashScreen splashScreen = glListener.getSplashScreenFactory().getSplashScreen();
        splashScreen.init(glListener.getWidth(), glListener.getHeight());

        setContentActor(splashScreen);
        setPosition(0, 0);
    }
}

package tv.privara.frontstagesdk.factories;

import tv.privara.frontstagesdk.authorization.SplashScreen;

/**
 * Gives the splash actor that GLListener shows while the app starts.
 */
public abstract class SplashScreenFactory {

    public abstract SplashScreen getSplashScreen();
}

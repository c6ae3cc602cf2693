package tv.privara.frontstagesdk.account;

/**
 * Default configurator of AccountScreen, with AccountScreen.ScreenConfigurator's defaults (user
 * name shown, no advanced menu).
 */
public class AccountScreenConfigurator extends AccountScreen.ScreenConfigurator {
}

/*
 * Supplies the login screen intent for this app's screen factory. It picks one of two login
 * screens by whether the SIM's SMS service is available, wires the chosen screen's click
 * listeners, and then attaches the auth error to its configurator.
 */
package tj.ttl;

import com.SmsController;

import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.authorization.BaseLoginClickListener;
import tv.privara.frontstagesdk.authorization.screens.AdvancedLoginScreen;
import tv.privara.frontstagesdk.authorization.screens.LoginScreenWithSimpleRegistration;
import tv.privara.frontstagesdk.authorization.screens.MainLoginScreen;
import tv.privara.frontstagesdk.controller.SimManager;
import tv.privara.frontstagesdk.controller.auth.AuthManager;
import tv.privara.frontstagesdk.factories.GLBaseScreenFactory;

/**
 * This class implement screen factory of application
 * @see GLBaseScreenFactory
 */
public class TtlScreenFactory extends GLBaseScreenFactory {

    /**
     * Kept per factory instance, so every SMS-variant login screen built here sends its
     * credentials request through the same controller.
     */
    private final SmsController mSmsController = new SmsController();

    /**
     * Where an SMS can go out, the login screen's registration hint asks for the credentials by
     * SMS; elsewhere its Forgot password and Register buttons open the phone screens.
     */
    @Override
    public GLIntent createAuthIntent(AuthManager.AuthError authError) {
        MainLoginScreen.ScreenConfigurator configurator;
        GLIntent intent;
        // Checked each time an auth intent is built, so the chosen variant follows the current SMS
        // availability.
        if (SimManager.isSmsServiceAvailable()) {
            intent = new GLIntent(LoginScreenWithSimpleRegistration.class, false, false);
            configurator = LoginScreenWithSimpleRegistration.getConfigurator().setMessageClickListener(new BaseLoginClickListener() {
                @Override
                public void onClick(GLListener glListener) {
                    mSmsController.sendCredentialsSmsRequest(false);
                }
            });
        } else {
            intent = new GLIntent(AdvancedLoginScreen.class, false, false);
            configurator = AdvancedLoginScreen.getConfigurator().setForgotPasswordClickListener(new BaseLoginClickListener() {
                @Override
                public void onClick(GLListener glListener) {
                    // These listeners build the recovery and registration intents only when
                    // clicked, using the creators this factory inherits.
                    glListener.startScreen(createPasswordRecoveryScreenIntent());
                }
            }).setRegistrationClickListener(new BaseLoginClickListener() {
                @Override
                public void onClick(GLListener glListener) {
                    glListener.startScreen(createRegistrationScreenIntent(null));
                }
            });
        }
        // Applied after either branch so both variants carry the same auth error; setAuthError
        // returns a configurator, which the intent then holds.
        intent.setScreenConfigurator(configurator.setAuthError(authError));
        return intent;
    }
}

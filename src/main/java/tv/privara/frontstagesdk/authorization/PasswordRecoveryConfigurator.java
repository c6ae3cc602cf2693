package tv.privara.frontstagesdk.authorization;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.TextHelper;

/**
 * Password-recovery flavour of the phone screen: its own hints, and submit asks the server for a
 * new password for the household registered with that phone.
 */
public class PasswordRecoveryConfigurator extends PhoneScreen.ScreenConfigurator {

    @Override
    public String getStartHint() {
        return TextHelper.getString(R.string.password_recovery_enter_phone);
    }

    @Override
    public String getStartHintBody() {
        return TextHelper.getString(R.string.password_recovery_enter_phone_hint);
    }

    @Override
    public String getSuccessHint() {
        return TextHelper.getString(R.string.password_recovery_success_hint_title);
    }

    @Override
    public String getSuccessHintBody() {
        return TextHelper.getString(R.string.password_recovery_success_hint_text);
    }

    /**
     * The phone is the household's billing id; the app key is the one registration uses.
     */
    @Override
    public void onSubmit(String phoneNumber, RequestResultReceiver resultReceiver) {
        RequestManager.changePassword(phoneNumber, TextHelper.getString(R.string.mw_reg_appid), resultReceiver, this);
    }
}

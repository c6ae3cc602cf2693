/*
 * A PhoneScreen configuration for user registration. It reads its hint strings from resources and
 * sends the entered phone to RequestManager.registerUser. A wrapper receiver records an analytics
 * event on success, then forwards both success and error to the screen's receiver, which unlocks
 * the screen.
 */
package tv.privara.frontstagesdk.authorization;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.model.ServiceModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.TextHelper;

public class RegistrationConfigurator extends PhoneScreen.ScreenConfigurator {

    /**
     * Passed unchanged to registerUser. It stays null if setFeeType is never called.
     */
    private ServiceModel.FeeType mFeeType;

    /**
     * Returns this so a call can be chained onto the constructor.
     */
    public RegistrationConfigurator setFeeType(ServiceModel.FeeType feeType) {
        mFeeType = feeType;
        return this;
    }

    @Override
    public String getStartHint() {
        return TextHelper.getString(R.string.registration_enter_phone);
    }

    @Override
    public String getStartHintBody() {
        return TextHelper.getString(R.string.registration_enter_phone_hint);
    }

    @Override
    public String getSuccessHint() {
        return TextHelper.getString(R.string.registration_success_hint_title);
    }

    @Override
    public String getSuccessHintBody() {
        return TextHelper.getString(R.string.registration_success_hint_text);
    }

    @Override
    public void onSubmit(String phoneNumber, final RequestResultReceiver resultReceiver) {

        // The identity type and application id are read from string resources on every submit.
        final String userIdentityType = TextHelper.getString(R.string.mw_reg_userid_type);
        final String appStringId = TextHelper.getString(R.string.mw_reg_appid);
        RequestManager.registerUser(phoneNumber, userIdentityType, appStringId, mFeeType, new RequestResultReceiver() {

            @Override
            public void onRequestFinished(BaseRequest<?> sender, String requestId, Object result, long sessionId, int messageId) {
                // The registration is recorded before the screen is told, so the analytics event
                // fires on every success.
                AnalyticsManager.newUserRegistered();
                resultReceiver.onRequestFinished(sender, requestId, result, sessionId, messageId);
            }

            @Override
            public void onRequestError(BaseRequest<?> sender, String requestId, ExceptionWithErrorCode exception, long sessionId, int messageId) {
                resultReceiver.onRequestError(sender, requestId, exception, sessionId, messageId);
            }
        }, this);
    }
}

/*
 * Registers a new household for a user id. Clock setup and then config setup run first when the
 * config is not yet updated, and then all four values go to RegisterUserRequest.
 */
package tv.privara.frontstagesdk.requests;

import android.support.annotation.Nullable;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.model.ServiceModel;

public class RegisterUserCommand extends ConfigCommand<String> {
    private final ServiceModel.FeeType mFeeType;
    private final String mAppId;
    private final String mUserId;
    private final String mUserIdType;

    /**
     * feeType may be null, in which case RegisterUserRequest sends no subscriptionType.
     */
    public RegisterUserCommand(String userId, String userIdType, String appId, @Nullable ServiceModel.FeeType feeType) {
        super("registerNewHousehold", userId);
        mUserIdType = userIdType;
        mFeeType = feeType;
        mUserId = userId;
        mAppId = appId;
    }

    @Override
    public String execute() throws Exception {
        if (!TheApplication.getConfigManager().isConfigUpdated()) {
            setupClock();
            setupConfig();
        }
        return exec(new RegisterUserRequest(mUserId, mUserIdType, mAppId, mFeeType));
    }
}

/*
 * Requests a password change for a billing id and an app key. Clock setup and then config setup
 * run first, but only when the config manager reports that the config is not yet updated.
 */
package tv.privara.frontstagesdk.requests;

import tv.privara.frontstagesdk.TheApplication;

/**
 * Execute "password change" flow
 */
public class PasswordChangeCommand extends ConfigCommand<String> {
	private final String mBillingExternalId;
	private final String mAppKey;

	public PasswordChangeCommand(String billingExternalId, String appKey) {
		super("requestPasswordChange");
		mBillingExternalId = billingExternalId;
		mAppKey = appKey;
	}

	@Override
	public String execute() throws Exception {
		if (!TheApplication.getConfigManager().isConfigUpdated()) {
			setupClock();
			setupConfig();
		}
		return exec(new PasswordChangeRequest(mBillingExternalId, mAppKey));
	}
}

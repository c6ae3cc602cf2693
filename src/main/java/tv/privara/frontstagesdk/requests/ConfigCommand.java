/*
 * Base for batch commands that may load the server configuration before doing their work.
 * `setupConfig` runs a `GetConfigRequest` through `exec` and hands the result to the shared
 * `ConfigManager`.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.ConfigManager;
import tv.privara.frontstagesdk.util.Log;

public abstract class ConfigCommand<T> extends BaseBatchRequest<T> {

	protected ConfigCommand(String requestId) {
		super(requestId);
	}

	protected ConfigCommand(Object... keys) {
		super(keys);
	}

	protected void setupConfig() throws Exception {
		ConfigManager cm = TheApplication.getConfigManager();
		try {
			// The cast relies on `GetConfigRequest` producing a `JSONObject`, which is its
			// declared result type.
			JSONObject resultJson = (JSONObject) exec(new GetConfigRequest());
			// The configuration is marked as updated only when `ConfigManager.setupConfig` reports
			// true. A false return leaves the flag untouched.
			if (cm.setupConfig(resultJson)) {
				cm.setConfigUpdated(true);
			} 
		} catch (Throwable e) {
			// config loading failures are only logged, never rethrown
			Log.w(Log.REQUEST, e);
		}
	}

	/**
	 * Has an empty body, so calling it does nothing unless a subclass overrides it.
	 */
	protected void setupClock() {
	}
}

/*
 * Builds the login URL from the stored credentials plus the device id and app version, and returns
 * the reply's result string.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.auth.Creds;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class LoginRequest extends AuthRequest<String> {
	public static final String NAME = "login";
	private static final String FIRMWARE_VERSION_KEY = "firmwareVersion";
	private static final String LOGIN_KEY = "userName";
	private static final String MAC_ADDRESS_KEY = "macAddress";
	private static final String PASSWORD_KEY = "password";

	private final Creds mCredentials;

	public LoginRequest(Creds credentials) {
		super(NAME);
		mCredentials = credentials;
	}

	@Override
	protected void buildUrl(UrlBuilder urlb) throws Exception {
		super.buildUrl(urlb);
		// Password and login are each added only when the credentials and that value are both
		// non-null, so null credentials send neither.
		if (mCredentials != null && mCredentials.getPassword() != null) {
			urlb.addParam(PASSWORD_KEY, mCredentials.getPassword());
		}
		if (mCredentials != null && mCredentials.getLogin() != null) {
			urlb.addParam(LOGIN_KEY, mCredentials.getLogin());
		}
		// The config manager's device id is sent under the macAddress key, and the app version
		// string under firmwareVersion.
		urlb.addParam(MAC_ADDRESS_KEY, TheApplication.getConfigManager().getDeviceId());
		urlb.addParam(FIRMWARE_VERSION_KEY, MiscHelper.getAppVer(null).toString());
		// the URL carries the password, so it is not logged
	}

	@Override
	protected String processJsonResponse(JSONObject jresp) throws Exception {
		return getResultStringFrom(jresp);
	}
}

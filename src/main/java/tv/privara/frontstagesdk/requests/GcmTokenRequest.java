/*
 * Registers or unregisters a push token with the gateway whose URL comes from `ConfigManager`. The
 * flag chosen at construction picks the HTTP method. The JSON body carries the household id,
 * token, device id and app type, and the reply is returned unparsed as a string.
 */
package tv.privara.frontstagesdk.requests;

import java.io.InputStream;

import org.json.JSONObject;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.ConfigManager;
import tv.privara.frontstagesdk.util.Log;

public class GcmTokenRequest extends BaseHttpRequest<String> {

	public static final String NAME = "GcmRegistrationId";

	private static final String USERID_KEY = "householdId";
	private static final String GCMTOKEN_KEY = "registrationId";
	private static final String DEVICEID_KEY = "macAddress";
	private static final String APPTYPE_KEY = "appType";

	private final long mUserId;
	private final String mGcmToken;
	private final boolean mIsRegistration;

	public GcmTokenRequest(String gcmToken, long userId, boolean isRegistration) {
		// Both the user id and the registration flag are passed to the superclass.
		super(NAME, userId, isRegistration);

		mUserId = userId;
		mGcmToken = gcmToken;

		mIsRegistration = isRegistration;
		
		// The header is set once here to match the JSON that `getBody` produces.
		addContentTypeHeader("application/json");
	}
	
	@Override
	public Method getHttpMethod() {
		// When `mIsRegistration` is true the method is POST, and when it is false it is DELETE.
		// The same body is built either way.
		return mIsRegistration ? Method.POST : Method.DELETE;
	}

	@Override
	protected String getUrl() throws Exception {
		return TheApplication.getConfigManager().getGcmGatewayApiUrl();
	}

	@Override
	public byte[] getBody() {
		try {
			ConfigManager cm = TheApplication.getConfigManager();
			JSONObject gcmInfo = new JSONObject();
			gcmInfo.put(USERID_KEY, mUserId);
			gcmInfo.put(GCMTOKEN_KEY, mGcmToken);
			gcmInfo.put(DEVICEID_KEY, cm.getDeviceId());
			gcmInfo.put(APPTYPE_KEY, cm.getGcmApp());

			// `getBytes` without an argument uses the platform default charset.
			return gcmInfo.toString().getBytes();
		} catch (Exception e) {
			// Any failure while building the body is logged and turns into a null body rather than
			// an exception.
			Log.e(Log.REQUEST, e);
			return null;
		}
	}

	@Override
	protected String processInputStream(InputStream stream, long contentLength) throws Exception {
		 // Reads the whole stream via `toBytes` and decodes it with the default charset.
		 return new String(BaseHttpRequest.toBytes(stream, contentLength));
	}

}

/*
 * Sends the MGG sign-in for one household. The config manager builds the whole URL, and no
 * superclass step takes part.
 */
package tv.privara.frontstagesdk.requests;

import java.io.InputStream;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.UrlBuilder;

/**
 * Sign-in request to MGG
 */
public class MggSigninRequest extends BaseHttpRequest<Void> {
	public static final String NAME = "mggSignin";
	private final long mHouseHoldId;

	public MggSigninRequest(long houseHoldId) {
		super(NAME);
		mHouseHoldId = houseHoldId;
	}

	@Override
	protected void buildUrl(UrlBuilder urlb) throws Exception {
		TheApplication.getConfigManager().buildMggSigninUrl(urlb, mHouseHoldId);
		Log.trace(Log.REQUEST, urlb);
	}

	@Override
	protected Void processInputStream(InputStream is, long contentLength) throws Exception {
		// The body is read and logged only when verbose logging is allowed; otherwise it is left
		// unread. Null is returned in both cases.
		if (Log.isAllowed(Log.VERBOSE)) {
			Log.trace(Log.REQUEST, new String(toBytes(is, contentLength)));
		}
		return null;
	}
}

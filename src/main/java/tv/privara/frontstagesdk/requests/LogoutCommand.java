/*
 * Sends the logout request, then resets the session, clears stored session cookies and clears the
 * logout-needed flag, and returns the reply string.
 */
package tv.privara.frontstagesdk.requests;

import tv.privara.frontstagesdk.SharedPrefs;
import tv.privara.frontstagesdk.network.ConnectionManager;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;

/**
 * Execute "logout" flow
 */
public class LogoutCommand extends BaseBatchRequest<String> {

	public LogoutCommand() {
		super("logout");
	}

	@Override
	public String execute() throws Exception {
		throwIfCanceled();
		String resp = null;
		try {
			resp = exec(new LogoutRequest());
		} catch (ExceptionWithErrorCode e) {
			// A network error propagates before the cleanup below, so the session and the
			// logout-needed flag are left unchanged; other errors are logged, and cleanup runs
			// with a null reply.
			if (e.isNetworkError()) {
				throw e;
			}
			Log.w(Log.REQUEST, "Skiped:", e);
		}

		Log.d(Log.REQUEST, "Finalize");
		ConnectionManager.resetSession();
		SharedPrefs.clearSessionCookies();

		SharedPrefs.setLogoutNeeded(false);
		return resp;
	}
}

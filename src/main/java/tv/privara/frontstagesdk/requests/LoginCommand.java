/*
 * Runs the login sequence in a fixed order: an optional logout, clock and config setup, the login
 * request, then user, locale, services and recommendations setup, and finally returns
 * getCredentials(). Any exception stops the steps that follow it. The login step reports its
 * start, end and outcome to analytics.
 */
package tv.privara.frontstagesdk.requests;

import tv.privara.frontstagesdk.LanguageManager;
import tv.privara.frontstagesdk.SharedPrefs;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.controller.auth.Creds;
import tv.privara.frontstagesdk.model.Household;
import tv.privara.frontstagesdk.network.ConnectionManager;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;

/**
 * Execute "login" flow
 */
public class LoginCommand extends AuthCommand<Creds> {
	private final boolean mCredentialsGotBySms;

	public LoginCommand(Creds creds, boolean credentialsGotBySms) {
		super("login", creds);
		mCredentialsGotBySms = credentialsGotBySms;
	}

	@Override
	public Creds execute() throws Exception {
		// Logout runs first, and only when SharedPrefs flags it as needed, so any earlier session
		// is closed before the new login request is sent.
		logout();
		setupClock();
		setupConfig();
		login();
		setupBsaProps();
		Household household = setupUser();
		// The locale comes from the household that setupUser returns, so this call must follow it.
		LanguageManager.getInstance().setLocale(household, LanguageManager.Source.LOGIN);
		setupServices();
		setupRecommendations();
		return getCredentials();
	}

	private void logout() throws Exception {
		if (SharedPrefs.isLogoutNeeded()) {
			Log.i(Log.REQUEST, "Execute logout first");
			String resp = exec(new LogoutCommand());
			Log.trace(Log.REQUEST, "Logout reply:", resp);
		}
	}

	private void login() throws Exception {
		AnalyticsManager.authStartEvent();
		// Stays null on success, so the result event reports no network error and code 0.
		ExceptionWithErrorCode error = null;
		boolean success = false;
		try {
			String resp = exec(TheApplication.getReqFactory().createLoginRequest(getCredentials()));
			Log.trace(Log.REQUEST, resp);
			ConnectionManager.dumpSessionCookies();
			success = true;
		} catch (ExceptionWithErrorCode e) {
			// Only ExceptionWithErrorCode is recorded here; any other exception still reaches
			// finally with success false, so the event reports a failure with no network error and
			// code 0.
			error = e;
			throw e;
		} finally {
			AnalyticsManager.authEndEvent();
			AnalyticsManager.authEvent(success, mCredentialsGotBySms,
					(error != null) ? error.isNetworkError() : false,
					(error != null) ? error.getErrorCode() : 0);
		}
	}
}

/*
 * Keeps the authentication state and drives login, relogin and logout requests. Public entry
 * points first check the phone-state permission where needed. They then submit a command through
 * RequestManager with a lazily created detachable receiver that wraps this object. onRequestSubmit
 * records each returned request id by its type tag, and onRequestFinished and onRequestError match
 * later callbacks against those ids. Results update the volatile status and the cached user and
 * credentials, which are mirrored in SharedPrefs, and onAuthFinished reports the transition to a
 * weakly held listener on the UI thread.
 */
package tv.privara.frontstagesdk.controller.auth;

import android.text.TextUtils;

import java.lang.ref.WeakReference;

import tv.privara.frontstagesdk.PermissionManager;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.SharedPrefs;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.model.Household;
import tv.privara.frontstagesdk.network.ConnectionManager;
import tv.privara.frontstagesdk.network.NetworkManager;
import tv.privara.frontstagesdk.network.NetworkStatus;
import tv.privara.frontstagesdk.requests.AuthCommand;
import tv.privara.frontstagesdk.requests.ReloginCommand;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver2;
import tv.privara.frontstagesdk.util.DetachableRequestResultReceiver2;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;

public class AuthManager implements RequestResultReceiver2 {

	/**
	 * Type tags passed with each submitted request, so onRequestSubmit knows which id field to
	 * fill.
	 */
	private static final int LOGINID = 1;
	private static final int LOGOUTID = 2;
	private static final int RELOGINID = 3;

	/**
	 * Held weakly, so this manager does not keep the listener alive; once it is collected,
	 * transitions go unreported.
	 */
	private WeakReference<AuthListener> mAuthListenerRef;

	/**
	 * Created lazily by getResultReceiver and destroyed by clearResultReceiver; volatile for the
	 * double-checked creation.
	 */
	private volatile DetachableRequestResultReceiver2 mResultReceiver;
	/**
	 * Ids of the requests in flight; a callback whose id matches none of them is logged as invalid
	 * and otherwise ignored.
	 */
	protected String mLoginRequestId;
	protected String mReloginRequestId;
	protected String mLogoutRequestId;

	/**
	 * Starts as INVALID (not authenticated). It becomes a network-based status after a successful
	 * login and returns to INVALID on logout, on an auth error or on resetAuth.
	 */
	private volatile AuthStatus mStatus = AuthStatus.INVALID;
	private volatile Household mUser;
	private volatile Creds mCreds;

	public AuthStatus getAuthStatus() {
		return mStatus;
	}

	public void setUser(Household user) {
		Log.trace(Log.CONTROLLER, user);
		// An invalid user is ignored entirely, so neither the cache nor the stored JSON is
		// overwritten.
		if (Household.isValid(user)) {
			setUserInternal(user);
			SharedPrefs.setUser(user.toJsonString());
		}
	}

	public Household getUser() {
		Household user = mUser;
		// With nothing cached, falls back to the JSON saved by setUser. An invalid or unreadable
		// stored value caches null, so the next call reads storage again.
		if (user == null) {
			String jsonUser = SharedPrefs.getUser();
			user = Household.fromJsonString(jsonUser);
			if (!Household.isValid(user)) {
				user = null;
			}
			setUserInternal(user);
		}
		return user;
	}
	
	private void setUserInternal(Household value) {
		// When the new user has the same id as the cached one, it records the old user's status as
		// its previous status.
		if (Household.equalsById(mUser, value))
			value.setPreviousStatus(mUser.getStatus());
		mUser = value;
	}

	public void setAuthListener(AuthListener listener) {
		mAuthListenerRef = new WeakReference<AuthListener>(listener);
	}

	/**
	 * Full login with entered credentials: it runs at once when the device id can be read, and
	 * otherwise from the permission callback.
	 */
	public void login(final CharSequence login, final CharSequence password, 
			PermissionManager manager) {
		Log.trace(Log.CONTROLLER, this);

		// Only a warning: a login while authenticated still goes ahead and cancels any pending
		// login or relogin.
		Log.wIf(Log.CONTROLLER, AuthStatus.isAuthenticated(mStatus), "Already loged in");
		AnalyticsManager.authFullStartEvent();
		authWithPermissions(new Runnable() {
			public void run() {
				login(new Creds(login, password), false);
				onAuthStarted();
				AnalyticsManager.authFullEndEvent();
			}
		}, manager);
	}

	public void relogin(PermissionManager manager) {
		Log.trace(Log.CONTROLLER, this);

		// Without stored session cookies, stored credentials are sent as a full login instead.
		// With none stored, the relogin below goes out with null credentials.
		if (!ConnectionManager.isSessionCookiesExist()) {
			Log.w(Log.CONTROLLER, "Temporary workaround to login users which don't have stored cookies");
			Creds creds = getCredentials();
			if (creds != null) {
				login(creds.getLogin(), creds.getPassword(), manager);
				return;
			}
		}
		Log.wIf(Log.CONTROLLER, AuthStatus.isAuthenticated(mStatus), "Already loged in");
		AnalyticsManager.authFullStartEvent();
		authWithPermissions(new Runnable() {
			public void run() {
				relogin(getCredentials(), null);
				onAuthStarted();
				AnalyticsManager.authFullEndEvent();
			}
		}, manager);
	}

	/**
	 * Returns true only when a logout was actually issued, that is, when the status was
	 * authenticated.
	 */
	public boolean logout() {
		Log.trace(Log.CONTROLLER, this);
		
		AuthStatus status = mStatus;
		Log.wIf(Log.CONTROLLER, !AuthStatus.isAuthenticated(status), "Already loged out");
		if (AuthStatus.isAuthenticated(status)) {
			logout(null);
			return true;
		}
		return false;
	}
	
	private void authWithPermissions(final Runnable runnable, PermissionManager manager) {
		// A null runnable does nothing. Reading the device id serves as the permission probe: a
		// SecurityException defers the runnable to the permission continuation instead of running
		// it now.
		if (runnable != null) {
			try {
				TheApplication.getConfigManager().getDeviceId();	// try to fetch ID
			} catch (SecurityException e) {
				// if fetch failed request access
				manager.requirePermissions(TextHelper.getString(R.string.permission_read_phone_state_explanation),
						new PermissionManager.Continuation() {
					public void onPermissionsGranted() {
						// call runnable when user grant permissions
						runnable.run();
					}
				}, "android.permission.READ_PHONE_STATE");
				return;
			}
			runnable.run();		// run code now
		}
	}

	/**
	 * Called with errors from other requests. Only an auth error while authenticated forces a
	 * local logout; anything else is just logged.
	 */
	public void onError(ExceptionWithErrorCode ex) {
		Log.d(Log.CONTROLLER, this);

		AuthStatus authStatus = mStatus;
		Log.wIf(Log.CONTROLLER, ex==null || !ex.isAuthError(), "Not an authentication error");
		if (ex != null && ex.isAuthError()) {
			Log.wIf(Log.CONTROLLER, !AuthStatus.isAuthenticated(authStatus), "Already loged out");
			if (AuthStatus.isAuthenticated(authStatus)) {
				logout(ex);
			}
		}
	}

	public void onReloginNeeded(ReloginCommand.Builder allowInterrupt) {
		Log.d(Log.CONTROLLER, this);

		// Relogs in with the stored credentials only while authenticated; the builder is passed
		// straight to RequestManager.relogin.
		if (AuthStatus.isAuthenticated(mStatus)) {
			relogin(getCredentials(), allowInterrupt);
		}
	}

	public void onNetworkConnectivityChanged(NetworkStatus prevStatus) {
		Log.d(Log.CONTROLLER, this);

		AuthStatus oldAuthStatus = mStatus;
		// Only an authenticated session is updated, and only when the prevStatus argument is
		// online; the new status is mapped from that argument.
		if (AuthStatus.isAuthenticated(oldAuthStatus)) {
			if (NetworkStatus.isOnline(prevStatus)) {
				AuthStatus newAuthStatus = toOnlineAuthStatus(prevStatus);
				Log.wIf(Log.CONTROLLER, (oldAuthStatus == newAuthStatus), "The same status:", oldAuthStatus);
				mStatus = newAuthStatus;
			}
		}
	}

	@Override
	public void onRequestSubmit(BaseRequest<?> request, String requestId, long token, int type) {
		Log.trace(Log.CONTROLLER, this, type);
		// Stores the id under the field chosen by the type tag, for example LOGINID into
		// mLoginRequestId.
		switch (type) {
		case LOGINID:
			mLoginRequestId = requestId;
			break;
		case LOGOUTID:
			mLogoutRequestId = requestId;
			break;
		case RELOGINID:
			mReloginRequestId = requestId;
			break;
		default:
			Log.e(Log.CONTROLLER, type, "invalid");
			break;
		}
	}

	@Override
	public void onRequestFinished(BaseRequest<?> request, String requestId,
			Object reply, long token, int type) {
		Log.trace(Log.CONTROLLER, this);

		// Login and relogin share the success path; a logout reply is only logged.
		if (TextUtils.equals(mLoginRequestId, requestId) ||
				TextUtils.equals(mReloginRequestId, requestId)) {
			onLoginFinished(request, requestId, reply, token, type);
		} else if (TextUtils.equals(mLogoutRequestId, requestId)) {
			Log.d(Log.CONTROLLER, request, "reply:", reply);
		} else {
			Log.e(Log.CONTROLLER, requestId, "invalid");
		}
	}

	@Override
	public void onRequestError(BaseRequest<?> request, String requestId,
			ExceptionWithErrorCode exception, long token, int type) {
		Log.trace(Log.CONTROLLER, this, request, exception);

		AuthStatus oldAuthStatus = mStatus;
		if (TextUtils.equals(mLoginRequestId, requestId) ||
				TextUtils.equals(mReloginRequestId, requestId)) {
			AuthStatus newAuthStatus;
			// login failed
			Creds creds = ((AuthCommand)request).getCredentials();
			// A login or relogin failure has three outcomes. An auth error sets INVALID and wipes
			// the session. A non-auth error while authenticated repeats the request after the
			// network delay and keeps the status. Otherwise the status stays, and a relogin that
			// the server rejects for missing mandatory parameters on a still-valid session is
			// turned into a bad-credentials error and the session is reset.
			boolean isAuthError = exception.isAuthError();
			if (isAuthError) {
				newAuthStatus = AuthStatus.INVALID;
				mStatus = newAuthStatus;
				resetSession();
			} else if (AuthStatus.isAuthenticated(oldAuthStatus)) {
				RequestManager.repeatRequest(request, requestId, NetworkManager.getRrDelayMillis(),
						getResultReceiver(), 0, 0, this);
				newAuthStatus = oldAuthStatus;
			} else {
				newAuthStatus = oldAuthStatus;
				boolean mandatoryParamsMissed = exception.isServerErrorMandatoryParamsMissed();
				if (mandatoryParamsMissed && isSessionValid() && TextUtils.equals(mReloginRequestId, requestId)) {
					Log.w(Log.CONTROLLER, "Possibly mw was changed");
					exception = ExceptionWithErrorCode.createAuthErrorBadCreds();
					resetSession();
				}
			}
			// The listener is notified in every branch, including the retry case.
			onAuthFinished(exception, newAuthStatus, oldAuthStatus, creds);
		} else if (TextUtils.equals(mLogoutRequestId, requestId)) {
			// logout failed
			Log.d(Log.CONTROLLER, "Logout failed");
			Log.eIf(Log.CONTROLLER, AuthStatus.isAuthenticated(oldAuthStatus), "Invalid auth status:", oldAuthStatus);
		}
	}

	protected boolean relogin(Creds creds, ReloginCommand.Builder allowInterrupt) {
		Log.d(Log.CONTROLLER, this);

		// Keeps at most one login or relogin tracked: earlier ids are dropped and their requests
		// cancelled before the new id is stored.
		cancelAuthRequests();
		mReloginRequestId = RequestManager.relogin(creds, allowInterrupt,
				getResultReceiver(), 0, RELOGINID, this);
		return true;
	}

	protected void login(Creds creds, boolean bySms) {
		Log.trace(Log.CONTROLLER, this, creds, "by sms:", bySms);

		cancelAuthRequests();
		mLoginRequestId = RequestManager.login(creds, bySms, 
				getResultReceiver(), 0, LOGINID, this);
	}

	private void logout(ExceptionWithErrorCode exception) {
		Log.trace(Log.CONTROLLER, this, "Cause:", exception);

		// The old status and credentials are captured before the status becomes INVALID and
		// clearAuthorizationData drops the cached credentials. Setting the logout-needed flag
		// makes isSessionValid report false until resetSession clears it. After all requests and
		// the receiver are dropped, getResultReceiver builds a fresh receiver for the logout
		// request.
		AuthStatus oldAuthStatus = mStatus;
		Creds creds = getCredentials();
		AuthStatus newAuthStatus = mStatus = AuthStatus.INVALID;
		RequestManager.cancelAllRequests();
		cancelAllRequests();
		SharedPrefs.setLogoutNeeded(true);
		clearAuthorizationData(false);
		mLogoutRequestId = RequestManager.logout(getResultReceiver(), 0, LOGOUTID, this);
		onAuthFinished(exception, newAuthStatus, oldAuthStatus, creds);
	}

	protected static boolean isSessionValid() {
		// True only when no logout is pending and session cookies are stored.
		return (!SharedPrefs.isLogoutNeeded() && SharedPrefs.isSessionCookiesExist());
	}

	protected void onLoginFinished(BaseRequest<?> request, String requestId, Object reply, long token, int type) {
		// The reply is taken to be the credentials that succeeded; they are cached and persisted,
		// and the status follows the current network type.
		AuthStatus oldAuthStatus = mStatus;
		NetworkStatus netStatus = NetworkManager.getNetworkStatus();
		AuthStatus newAuthStatus = mStatus = toOnlineAuthStatus(netStatus);
		Creds creds = (Creds) reply;
		setCredentials(creds);
		onAuthFinished(null, newAuthStatus, oldAuthStatus, creds);
	}

	protected void resetSession() {
		Log.trace(Log.CONTROLLER, this);

		// Drops the connection session, stored user, credentials and cookies, then clears the
		// logout-needed flag.
		ConnectionManager.resetSession();
		clearAuthorizationData(true);
		SharedPrefs.clearSessionCookies();
		SharedPrefs.setLogoutNeeded(false);
	}

	/**
	 * Purely local: it forgets request ids and the receiver and marks the status INVALID, with no
	 * server call, no listener notification and no storage change.
	 */
	public void resetAuth() {
		Log.trace(Log.CONTROLLER, this);

		cancelAllRequests();
		mStatus = AuthStatus.INVALID;
	}

	protected void clearAuthorizationData(boolean clearCreds) {
		setUserInternal(null);
		mCreds = null;
		SharedPrefs.clearAuthorizationData(clearCreds);
	}

	public Creds getCredentials() {
		// Prefers the cached credentials, then the stored ones. If both are invalid, for example
		// an empty login or password, it returns null and clears the cache.
		if (Creds.isValid(mCreds))
			return mCreds;
		String pwd = SharedPrefs.getAuthPassword();
		String login = SharedPrefs.getAuthLogin();
		if (Creds.isValid(login, pwd)) {
			mCreds = new Creds(login, pwd);
			return mCreds;
		}
		mCreds = null;
		return null;
	}

	protected void setCredentials(Creds creds) {
		Log.trace(Log.CONTROLLER, this);

		// Invalid credentials are ignored, so whatever was cached and stored stays in place.
		if (Creds.isValid(creds)) {
			mCreds = creds;
			SharedPrefs.setAuthorizationData(creds.getLogin(), creds.getPassword());
		}
	}

	/**
	 * Hook called right after a login or relogin is submitted; it is empty here.
	 */
	protected void onAuthStarted() {
	}

	/**
	 * On the UI thread, classifies the transition with AuthTransition, checking relogin first,
	 * then login, then logout. An error that matches none of these goes to onError with the
	 * credentials involved; anything else is logged and skipped. Nothing happens when no listener
	 * is set or it has been collected.
	 */
	protected void onAuthFinished(final ExceptionWithErrorCode e0,
			final AuthStatus newStatus, final AuthStatus oldStatus, final Creds creds) {
		Log.d(Log.CONTROLLER, "Transition:", oldStatus, "->", newStatus);
		WeakReference<AuthListener> receiverRef;
		receiverRef = mAuthListenerRef;
		final AuthListener receiver;
		receiver = (receiverRef != null) ? receiverRef.get() : null;
		if (receiver != null) {
			MiscHelper.runOnUiThread(new Runnable() {
				public void run() {
					ExceptionWithErrorCode e = e0;
					if (AuthTransition.isRelogin(newStatus, oldStatus, e)) {
						receiver.onReLogin();
					} else if (AuthTransition.isLogin(newStatus, oldStatus, e)) {
						receiver.onLogin();
					} else if (AuthTransition.isLogout(newStatus, oldStatus, e)) {
						receiver.onLogout();
					} else if (e != null) {
						AuthError err = new AuthError(e, creds);
						receiver.onError(err);
					} else {
						Log.d(Log.UI, "skip", newStatus);
					}
				}
			});
		}
	}

	protected static AuthStatus toOnlineAuthStatus(NetworkStatus status) {
		// Example: a WIFI network gives AuthStatus.WIFI.
		switch (status) {
		case MOBILE:
			return AuthStatus.MOBILE;
		case WIFI:
			return AuthStatus.WIFI;
		case ETHERNET:
			return AuthStatus.ETHERNET;
		case OFFLINE:
			Log.w(Log.CONTROLLER, "Network status:", status);
			break;
		default:
			Log.e(Log.CONTROLLER, "Network status:", status);
			break;
		}
		// offline or unknown network status falls back to MOBILE
		return AuthStatus.MOBILE;
	}

	protected void cancelAllRequests() {
		// Dropping every id means callbacks from earlier requests no longer match, and destroying
		// the receiver detaches it; the next request gets a new one.
		mReloginRequestId = mLogoutRequestId = mLoginRequestId = null;
		clearResultReceiver();
	}

	protected void cancelAuthRequests() {
		// Cancels only login and relogin, so a pending logout stays tracked. The ids are cleared
		// before cancelling, so late callbacks from those requests do not match.
		String reloginRequestId = mReloginRequestId;
		String loginRequestId = mLoginRequestId;
		mReloginRequestId = mLoginRequestId = null;
		RequestManager.cancelRequestsByIds(loginRequestId, reloginRequestId);
	}

	protected void clearResultReceiver() {
		DetachableRequestResultReceiver2 resultReceiver = mResultReceiver;
		mResultReceiver = null;
		if (resultReceiver != null)
			resultReceiver.destroy();
	}

	protected RequestResultReceiver getResultReceiver() {
		// Double-checked locking; the volatile field lets the unlocked first read see a fully
		// built receiver.
		if (mResultReceiver == null) {
			synchronized (this) {
				if (mResultReceiver == null)
					mResultReceiver = new DetachableRequestResultReceiver2(this);
			}
		}
		return mResultReceiver;
	}

	/**
	 * Passed to AuthListener.onError with the credentials of the failed attempt; after a logout
	 * these are whatever was stored, possibly null.
	 */
	public static class AuthError {
		private ExceptionWithErrorCode e;
		private Creds creds;

		public AuthError(ExceptionWithErrorCode e, Creds creds) {
			super();
			this.e = e;
			this.creds = creds;
		}

		public ExceptionWithErrorCode getExceptionWithErrorCode() {
			return e;
		}

		public Creds getCreds() {
			return creds;
		}
	}

	/**
	 * Callbacks arrive on the UI thread through onAuthFinished, at most one per reported
	 * transition.
	 */
	public static interface AuthListener {

		public void onLogin();

		public void onReLogin();

		public void onLogout();

		public void onError(AuthError err);

	}

	@Override
	public String toString() {
		return new StringBuilder(Log.printRef(this)).append('(').append("status:").append(mStatus)
				.append(')').toString();
	}
}

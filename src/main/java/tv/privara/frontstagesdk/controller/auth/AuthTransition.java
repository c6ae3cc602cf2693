package tv.privara.frontstagesdk.controller.auth;

import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;

/**
 * Names the change of auth status that ended a login, relogin or logout, so AuthManager can tell
 * its listener which one happened.
 */
final class AuthTransition {

	/**
	 * Still signed in after a successful relogin.
	 */
	static boolean isRelogin(AuthStatus newStatus, AuthStatus oldStatus, ExceptionWithErrorCode e) {
		return e == null && AuthStatus.isAuthenticated(oldStatus) && AuthStatus.isAuthenticated(newStatus);
	}

	/**
	 * Signed in from signed out: a login, or a relogin with a saved session at start.
	 */
	static boolean isLogin(AuthStatus newStatus, AuthStatus oldStatus, ExceptionWithErrorCode e) {
		return e == null && !AuthStatus.isAuthenticated(oldStatus) && AuthStatus.isAuthenticated(newStatus);
	}

	/**
	 * Signed out from signed in, by the user or because of an auth error.
	 */
	static boolean isLogout(AuthStatus newStatus, AuthStatus oldStatus, ExceptionWithErrorCode e) {
		return AuthStatus.isAuthenticated(oldStatus) && !AuthStatus.isAuthenticated(newStatus);
	}

	private AuthTransition() {}
}

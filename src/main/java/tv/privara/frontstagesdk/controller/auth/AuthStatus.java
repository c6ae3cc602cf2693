/*
 * Authentication states: INVALID means not authenticated, OFFLINE means authenticated without a
 * connection, and the other three record the connection type of an online session.
 */
package tv.privara.frontstagesdk.controller.auth;

public enum AuthStatus {

	INVALID (0),
	OFFLINE (1),
	MOBILE (2),
	WIFI (3),
	ETHERNET (4);

	private final int mValue;

	/**
	 * Null-tolerant helpers; a null status counts as not authenticated.
	 */
	public static boolean isAuthenticated(AuthStatus status) {
		return status != null && status.isAuthenticated();
	}

	public static boolean isOnlineAuthenticated(AuthStatus status) {
		return status != null && status.isOnlineAuthenticated();
	}

	private AuthStatus(int value) {
		mValue = value;
	}
	
	public final boolean isAuthenticated() {
		return mValue != INVALID.mValue;
	}

	public final boolean isOfflineAuthenticated() {
		return mValue == OFFLINE.mValue;
	}

	public boolean isMobileAuthenticated() {
		return mValue == MOBILE.mValue;
	}

	public final boolean isWiFiAuthenticated() {
		return mValue == WIFI.mValue;
	}

	public final boolean isEthernetAuthenticated() {
		return mValue == ETHERNET.mValue;
	}

	/**
	 * True for MOBILE, WIFI and ETHERNET only.
	 */
	public final boolean isOnlineAuthenticated() {
		return isMobileAuthenticated() || isWiFiAuthenticated() || isEthernetAuthenticated();
	}
}

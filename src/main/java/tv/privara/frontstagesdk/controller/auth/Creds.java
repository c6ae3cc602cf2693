/*
 * An immutable login and password pair. Validity only requires both to be non-empty. The static
 * checks accept any CharSequence, so raw input can be checked before an instance is built.
 */
package tv.privara.frontstagesdk.controller.auth;

import android.text.TextUtils;

import tv.privara.frontstagesdk.util.Log;

public final class Creds {

	private final String mPassword;
	private final String mLogin;

	public static boolean isValid(CharSequence login, CharSequence password) {
		return isLoginValid(login) &&
				isPasswordValid(password);
	}
	
	public static boolean isPasswordValid(CharSequence password) {
		return !TextUtils.isEmpty(password);
	}

	public static boolean isLoginValid(CharSequence login) {
		return !TextUtils.isEmpty(login);
	}

	public static boolean isValid(Creds creds) {
		return creds != null && creds.isValid();
	}

	/**
	 * CharSequence input is copied into Strings, so later edits to a mutable source do not change
	 * the stored values; null stays null.
	 */
	public Creds(CharSequence login, CharSequence password) {
		this((login != null) ? login.toString() : null,
				(password != null) ? password.toString() : null);
	}

	public Creds(String login, String password) {
		super();
		this.mPassword = password;
		this.mLogin = login;
	}

	public String getPassword() {
		return mPassword;
	}

	public String getLogin() {
		return mLogin;
	}

	/**
	 * For example, an empty login with any password is invalid.
	 */
	public boolean isValid() {
		return Creds.isValid(mLogin, mPassword);
	}
	
	@Override
	public String toString() {
		// password is masked, this string ends up in logs
		return new StringBuilder(Log.printRef(this)).append('(').append(mLogin).append('|')
				.append(mPassword != null ? "***" : null).append(')').toString();
	}

}

// Stand-in for the Facebook SDK's AccessToken.
package com.facebook;

/** The signed-in user's token; the stand-in's login issues one for a local test user. */
public final class AccessToken {
    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;
    private final long mExpiresAtMillis;

    public AccessToken(String token, String userId, long expiresAtMillis) {
        mToken = token;
        mUserId = userId;
        mExpiresAtMillis = expiresAtMillis;
    }

    /** Null until a login has completed. */
    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= mExpiresAtMillis;
    }

    @Override
    public String toString() {
        return "AccessToken{user=" + mUserId + ", token=" + mToken + "}";
    }
}

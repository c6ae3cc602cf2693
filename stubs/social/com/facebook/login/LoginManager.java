// Stand-in for the Facebook SDK's LoginManager: a login signs in a local test user at once.
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    private static final String TAG = "LoginManager";
    private static final LoginManager sInstance = new LoginManager();

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        return this;
    }

    /** The callback gets the result of the next login. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    /**
     * Signs in the local test user: the new token becomes the current one and the registered
     * callback gets it.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        AccessToken token = new AccessToken("local-test-token", "local-test-user",
                System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60));
        AccessToken.setCurrentAccessToken(token);
        Log.i(TAG, "logged in " + token + " with publish permissions " + permissions);
        if (mCallback != null) {
            mCallback.onSuccess(new LoginResult(token));
        }
    }
}

// Stand-in for the VK SDK's VKSdk: a login signs in a local test user through VKServiceActivity.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public class VKSdk {
    /** Request code of the login activity. */
    static final int LOGIN_REQUEST_CODE = 0x5646;

    private static VKSdk sInstance;
    private static VKAccessToken sToken;

    private VKSdk() {
    }

    public static synchronized VKSdk customInitialize(Context context, int appId, String apiVersion) {
        if (sInstance == null) {
            sInstance = new VKSdk();
        }
        return sInstance;
    }

    /** False until a login has completed. */
    public static synchronized boolean isLoggedIn() {
        return sToken != null;
    }

    /** Starts the login activity; its result comes back to the activity's onActivityResult. */
    public static void login(Activity activity, String... scope) {
        activity.startActivityForResult(new Intent(activity, VKServiceActivity.class)
                .putExtra(VKServiceActivity.EXTRA_SCOPE, scope), LOGIN_REQUEST_CODE);
    }

    /**
     * Takes the login activity's result: a token goes to {@code callback.onResult}, a cancelled
     * login to {@code callback.onError}.
     *
     * @return false when the result is not the login's
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            VKAccessToken token = new VKAccessToken(data.getStringExtra(VKServiceActivity.EXTRA_TOKEN),
                    data.getStringExtra(VKServiceActivity.EXTRA_USER_ID));
            synchronized (VKSdk.class) {
                sToken = token;
            }
            callback.onResult(token);
        } else {
            callback.onError(new VKError(VKError.VK_CANCELED));
        }
        return true;
    }
}

// Stand-in for the Facebook SDK's FacebookSdk.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean sInitialized;

    private FacebookSdk() {
    }

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }

    /**
     * The context is ignored; the SDK reads the app's settings, such as its app id, through it.
     */
    public static synchronized void sdkInitialize(Context context) {
        sInitialized = true;
    }
}

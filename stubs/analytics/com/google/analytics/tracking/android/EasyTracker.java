// Stand-in for Google Analytics v3's EasyTracker: records nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class EasyTracker {
    private static final EasyTracker sInstance = new EasyTracker();

    /**
     * Ignores context here; Google's EasyTracker reads its settings through it.
     */
    public static EasyTracker getInstance(Context context) {
        return sInstance;
    }

    public void send(Map<String, String> params) {
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}

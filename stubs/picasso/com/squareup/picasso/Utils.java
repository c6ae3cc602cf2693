// Stand-in for Picasso's Utils, which the app's fork made public.
package com.squareup.picasso;

import android.app.ActivityManager;
import android.content.Context;

public final class Utils {

    private Utils() {
    }

    /** About a seventh of the app's heap class, in bytes (at least 1 MB). */
    public static int calculateMemoryCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return Math.max(1024 * 1024 * am.getMemoryClass() / 7, 1024 * 1024);
    }
}

// Stand-in for the Flurry analytics agent: records nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void setLogEvents(boolean logEvents) {
    }

    public static void setLogEnabled(boolean logEnabled) {
    }

    /**
     * Opens no session and ignores the key, unlike Flurry's agent, which starts one.
     */
    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, boolean timed) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static void endTimedEvent(String eventId) {
    }
}

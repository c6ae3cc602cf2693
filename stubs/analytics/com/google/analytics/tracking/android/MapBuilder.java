// Stand-in for Google Analytics v3's MapBuilder: the hits it builds carry nothing, as EasyTracker records nothing.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    public static MapBuilder createTiming(String category, Long intervalInMilliseconds, String name, String label) {
        return new MapBuilder();
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder();
    }

    public static MapBuilder createException(String exceptionDescription, Boolean fatal) {
        return new MapBuilder();
    }

    public Map<String, String> build() {
        return new HashMap<String, String>();
    }
}

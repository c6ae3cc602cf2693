package tv.privara.frontstagesdk.util;

public final class Log {

    /**
     * Set by init. It is also the tag used for APP and for any domain value without its own case
     * in getDomainTag.
     */
    private static String DOMAIN_TAG_APP = "";

    /**
     * Every tag here is built by joining with the non-constant DOMAIN_TAG_APP, so each value is
     * computed once, when Tags is first touched inside getDomainTag. Call init before the first
     * log with a named domain. Calling init again later does not change these tags; only the
     * default APP tag follows it.
     */
    private static final class Tags {
        private static final String DOMAIN_TAG_UI           = DOMAIN_TAG_APP + ".UI";
        private static final String DOMAIN_TAG_GL           = DOMAIN_TAG_APP + ".GL";
        /**
         * The tag text comes from the app tag plus the domain suffix, e.g. an app tag "Front"
         * gives "Front.DRM".
         */
        private static final String DOMAIN_TAG_DRM          = DOMAIN_TAG_APP + ".DRM";
        private static final String DOMAIN_TAG_HTTP         = DOMAIN_TAG_APP + ".HTTP";
        private static final String DOMAIN_TAG_UTIL         = DOMAIN_TAG_APP + ".UTIL";
        private static final String DOMAIN_TAG_MEMORY       = DOMAIN_TAG_APP + ".MEMORY";
        private static final String DOMAIN_TAG_REQUEST      = DOMAIN_TAG_APP + ".REQUEST";
        private static final String DOMAIN_TAG_NETWORK      = DOMAIN_TAG_APP + ".NETWORK";
        private static final String DOMAIN_TAG_PLAYBACK     = DOMAIN_TAG_APP + ".PLAYBACK";
        private static final String DOMAIN_TAG_SECIRUTY     = DOMAIN_TAG_APP + ".SECURITY";
        private static final String DOMAIN_TAG_DATA_CACHE   = DOMAIN_TAG_APP + ".DATACACHE";
        private static final String DOMAIN_TAG_CONTROLLER   = DOMAIN_TAG_APP + ".CONTROLLER";
        private static final String DOMAIN_TAG_IMAGE_CACHE  = DOMAIN_TAG_APP + ".IMAGECACHE";
        private static final String DOMAIN_TAG_HOLA         = DOMAIN_TAG_APP + ".HolaCDN";
    }

    /**
     * Maximum length of single log-string
     */
    public static final int MAX_LOG_LINE_LENGTH = 2048;

    /*
     *      LOG LEVELS
     */
    public static final int ERROR           = 0x00000001;

    public static final int WARNING         = 0x00000002;

    public static final int INFO            = 0x00000004;

    public static final int DEBUG           = 0x00000008;

    public static final int VERBOSE         = 0x00000010;

    /**
     * Covers ERROR through VERBOSE (bits 0-4). setLogLevel uses it to clear level bits without
     * touching domain bits.
     */
    public static final int ALL_LEVELS      = 0x0000001F;

    /**
     * Values accepted by setLogLevel, compared ignoring case. A trailing "+" means that level and
     * everything more severe.
     */
    public static final String S_LEVEL_NONE     = "none";
    public static final String S_LEVEL_DEBUG    = "debug+";
    public static final String S_LEVEL_ERROR    = "error";
    public static final String S_LEVEL_INFO     = "info+";
    public static final String S_LEVEL_ALL      = "all";
    public static final String S_LEVEL_WARNING  = "warn+";


    /*
     *      LOG AREAS
     */

    /**
     * Application-wide domain
     */
    public static final int APP            = 0x00000080;

    /**
     * UI actions, change layouts, notifications
     */
    public static final int UI              = 0x00000100;

    /**
     * HTTP-related, downloading networking of any types be it m3u, ts, drm keys or whatever
     */
    public static final int HTTP            = 0x00000200;

    /**
     * UI controllers and high-level business logic
     */
    public static final int CONTROLLER      = 0x00000400;

    /**
     * Data caching purposes
     */
    public static final int DATA_CACHE      = 0x00000800;

    /**
     * Images caching purposes
     */
    public static final int IMAGE_CACHE     = 0x00001000;

    /**
     * All playback related messages
     */
    public static final int PLAYBACK        = 0x00002000;

    /**
     * DRM related messages
     */
    public static final int DRM     = 0x00004000;

    /**
     * Memory related messages like Heap size, etc
     */
    public static final int MEMORY          = 0x00008000;

    /**
     * All requests (HTTP and/or network levels)
     */
    public static final int REQUEST         = 0x00010000;

    /**
     * General network (bandwidth, connectivity changes, etc)
     */
    public static final int NETWORK        = 0x00020000;

    /**
     * Security related messages
     */
    public static final int SECURITY     = 0x00040000;

    /**
     * Graphics and drawing purposes
     */
    public static final int GL      = 0x00080000;

    /**
     * Some utility specific logs domain
     */
    public static final int UTIL            = 0x00100000;

    /**
     * Hola CDN related messages
     */
    public static final int HOLA            = 0x00200000;

    /**
     * All domains
     */
    public static final int ALL_DOMAINS     = 0x003FFF80;

    /**
     * Holds level bits (the low five) and domain bits (from APP upward) in one mask. A call is
     * written only if its level bit and its domain bit are both set. The mask starts at 0, so
     * nothing is logged until an init call runs with isDebuggable true.
     */
    private static int sLogFilter;

    /** Start of log message string **/
    public static final String START = ">";

    /** Null string **/
    public static final String NULL = "\u00f8";

    /**
     * Kept apart from the filter mask. It only reports what the first init overload was given.
     */
    private static boolean sIsLogEnabled;

    public static void init(String appTag, boolean isDebuggable, String initialLevel) {
        // Only this overload sets the flag returned by isLogEnabled. The other init overloads
        // leave it as it was.
        sIsLogEnabled = isDebuggable;

        // Order matters. init sets the full mask first, and setLogLevel then narrows only the
        // level bits. Reversing the two calls would let the full mask overwrite the chosen level.
        init(appTag, isDebuggable);

        setLogLevel(initialLevel, isDebuggable);
    }

    public static void init(String appTag, boolean isDebuggable) {
        DOMAIN_TAG_APP = appTag;

        // When not debuggable, the mask is left as it was, which is still 0 unless set by an
        // earlier call.
        if (isDebuggable) {
            sLogFilter = ALL_LEVELS | ALL_DOMAINS;
        }
    }

    public static void init(String appTag, boolean isDebuggable, boolean useAllLogLevels) {
        DOMAIN_TAG_APP = appTag;

        if (isDebuggable) {
            // With useAllLogLevels false, only errors and warnings are written, across all
            // domains.
            sLogFilter = useAllLogLevels ? ALL_LEVELS | ALL_DOMAINS : ERROR | WARNING | ALL_DOMAINS;
        }
    }

    public static void setLogLevel(String level, boolean isDebuggable) {
        if (isDebuggable) {
            // A null or unknown level string matches no branch and leaves the mask unchanged. So
            // does any call with isDebuggable false.
            if (S_LEVEL_DEBUG.equalsIgnoreCase(level)) {
                // Each named level first clears all level bits and then sets that level and every
                // more severe one. Domain bits are kept.
                sLogFilter &= ~(ALL_LEVELS);
                sLogFilter |= (DEBUG | INFO | WARNING | ERROR);
            }
            else if (S_LEVEL_INFO.equalsIgnoreCase(level)) {
                sLogFilter &= ~(ALL_LEVELS);
                sLogFilter |= (INFO | WARNING | ERROR);
            }
            else if (S_LEVEL_WARNING.equalsIgnoreCase(level)) {
                sLogFilter &= ~(ALL_LEVELS);
                sLogFilter |= (WARNING | ERROR);
            }
            else if (S_LEVEL_ERROR.equalsIgnoreCase(level)) {
                sLogFilter &= ~(ALL_LEVELS);
                sLogFilter |= (ERROR);
            }
            else if (S_LEVEL_ALL.equalsIgnoreCase(level)) {
                // OR-ing is enough here because it sets every level bit anyway.
                sLogFilter |= (ALL_LEVELS);
            }
            else if (S_LEVEL_NONE.equalsIgnoreCase(level)) {
                // Domains stay enabled, but with no level bit isLogAllowed fails for every call.
                sLogFilter &= ~(ALL_LEVELS);
            }
        }
    }

    public static boolean isAllowed(int bitFlag) {
        // True if any bit overlaps. A combined mask such as UI | HTTP passes when either domain is
        // enabled.
        return (bitFlag & sLogFilter) > 0;
    }

    private static boolean isLogAllowed(int level, int domain) {
        return isAllowed(level) && isAllowed(domain);
    }

    public static boolean isLogEnabled() {
        return sIsLogEnabled;
    }

    private static void verbose(int domain, StackTraceElement caller, Object... messageItems) {
        // Only verbose and info let callers pass their own chunk limit. The debug, error and
        // warning paths always use MAX_LOG_LINE_LENGTH.
        verbose(domain, MAX_LOG_LINE_LENGTH, caller, messageItems);
    }

    private static void verbose(int domain, int maxLogLength, StackTraceElement caller, Object... messageItems) {
        // Logging failures are swallowed so they never reach the caller.
        try {
            // Each chunk becomes its own entry with the same caller prefix, so every piece of a
            // split message can be traced back to its call site.
            final String[] stringItems = buildMessage(null, maxLogLength, messageItems);

            for (final String messageItem : stringItems) {
                android.util.Log.v(getDomainTag(domain), getLogMessage(caller, messageItem));
            }
        } catch (Throwable ignore) {

        }
    }

    /**
     * Logging of trace messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void trace(int domain) {
        // With no items, the body is empty and the entry holds only the caller's class, method and
        // line.
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement());
    }

    public static void trace(int domain, Object message) {
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), message);
    }

    public static void trace2(int domain, Object message) {
        // Passing -1 as the limit keeps a long message as a single entry instead of chunks of
        // MAX_LOG_LINE_LENGTH.
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, -1, getCurrentStackTraceElement(), message);
    }

    public static void trace(int domain, Object message1, Object message2) {
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), message1, message2);
    }

    public static void trace(int domain, Object message1, Object message2, Object message3) {
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), message1, message2, message3);
    }

    public static void trace(int domain, Object message1, Object message2, Object message3, Object message4) {
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), message1, message2, message3, message4);
    }

    public static void trace(int domain, Object message1, Object message2, Object message3, Object message4, Object message5) {
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), message1, message2, message3, message4, message5);
    }

    public static void trace(int domain, Object message1, Object message2, Object message3, Object message4, Object message5, Object message6) {
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), message1, message2, message3, message4, message5, message6);
    }

    public static void trace(int domain, Object message1, Object message2, Object message3, Object message4, Object message5, Object message6, Object message7) {
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), message1, message2, message3, message4, message5, message6, message7);
    }

    public static void trace(int domain, Object message1, Object message2, Object message3, Object message4, Object message5, Object message6, Object message7, Object message8) {
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), message1, message2, message3, message4, message5, message6, message7, message8);
    }

    public static void trace(int domain, Object message1, Object message2, Object message3, Object message4, Object message5, Object message6, Object message7, Object message8, Object message9) {
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), message1, message2, message3, message4, message5, message6, message7, message8, message9);
    }

    public static void trace(int domain, Object message1, Object message2, Object message3, Object message4, Object message5, Object message6, Object message7, Object message8, Object message9, Object message10) {
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), message1, message2, message3, message4, message5, message6, message7, message8, message9, message10);
    }

    public static void traceIf(int domain, boolean ifCondition, Object message) {
        // The condition is checked before the filter, so a false condition costs no mask lookup.
        // The arguments have still been evaluated by the caller.
        if (ifCondition && isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), message);
    }

    public static void traceIf(int domain, boolean ifCondition, Object message1, Object message2) {
        if (ifCondition && isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), message1, message2);
    }

    public static void traceIf(int domain, boolean ifCondition, Object message1, Object message2, Object message3) {
        if (ifCondition && isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), message1, message2, message3);
    }

    /**
     * Prints frame 4 on its own line first, then each deeper frame on its own line as
     * "File.method:line->". Each line goes through android.util.Log.println with the given
     * priority and tag. A null tag falls back to the app tag.
     */
    public static void traceStack(String tag, int priority) {

        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

        String tagToLog = tag != null ? tag : DOMAIN_TAG_APP;

        android.util.Log.println(priority, tagToLog, stackTraceElements[4].toString());

        StringBuilder builder = new StringBuilder();
        String classNameFirst = null;
        String classNameSecond;

        // The ".java" suffix is stripped from file names, so "Player.java" is shown as "Player".
        for (int i = 5; i < stackTraceElements.length; i++) {
            classNameSecond = stackTraceElements[i].getFileName();
            int index = classNameSecond != null ? classNameSecond.indexOf(".java") : -1;
            if (index >= 0) {
                classNameSecond = classNameSecond.substring(0, index);
            }

            if (classNameFirst != null) {
                if (classNameFirst.equals(classNameSecond)) {

                }
            }
            builder.append(classNameSecond).append(".").append(stackTraceElements[i].getMethodName()).append(":").append(stackTraceElements[i].getLineNumber()).append("-" + ">");

            android.util.Log.println(priority, tagToLog, builder.toString());
            builder.setLength(0);
            classNameFirst = classNameSecond;
        }

    }

    public static void sv(int domain) {
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), START);
    }

    public static void sd(int domain) {
        if (isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), START);
    }

    public static void sv(int domain, Object message1) {
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), START, message1);
    }

    public static void sd(int domain, Object message1) {
        if (isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), START, message1);
    }

    public static void sv(int domain, Object message1, Object message2) {
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), START, message1, message2);
    }

    public static void sd(int domain, Object message1, Object message2) {
        if (isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), START, message1, message2);
    }

    public static void svIf(int domain, boolean condition) {
        if (condition && isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), START);
    }

    public static void svIf(int domain, boolean condition, Object message1) {
        if (condition && isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), START, message1);
    }

    public static void svIf(int domain, boolean condition, Object message1, Object message2) {
        if (condition && isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), START, message1, message2);
    }

    public static void svIf(int domain, boolean condition, Object message1, Object message2, Object message3) {
        if (condition && isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), START, message1, message2, message3);
    }

    public static void sv(int domain, Object message1, Object message2, Object message3) {
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), START, message1, message2, message3);
    }

    public static void sd(int domain, Object message1, Object message2, Object message3) {
        if (isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), START, message1, message2, message3);
    }

    public static void sdIf(int domain, boolean condition) {
        if (condition && isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), START);
    }

    public static void sdIf(int domain, boolean condition, Object message1) {
        if (condition && isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), START, message1);
    }

    public static void sdIf(int domain, boolean condition, Object message1, Object message2) {
        if (condition && isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), START, message1, message2);
    }

    public static void sdIf(int domain, boolean condition, Object message1, Object message2, Object message3) {
        if (condition && isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), START, message1, message2, message3);
    }

    public static void sdIf(int domain, boolean condition, Object message1, Object message2, Object message3, Object message4) {
        if (condition && isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), START, message1, message2, message3, message4);
    }

    public static void sdIf(int domain, boolean condition, Object message1, Object message2, Object message3, Object message4, Object message5) {
        if (condition && isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), START, message1, message2, message3, message4, message5);
    }

    public static void sv(int domain, Object message1, Object message2, Object message3, Object message4) {
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), START, message1, message2, message3, message4);
    }

    public static void sd(int domain, Object message1, Object message2, Object message3, Object message4) {
        if (isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), START, message1, message2, message3, message4);
    }

    public static void sv(int domain, Object message1, Object message2, Object message3, Object message4, Object message5) {
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), START, message1, message2, message3, message4, message5);
    }

    public static void sd(int domain, Object message1, Object message2, Object message3, Object message4, Object message5) {
        if (isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), START, message1, message2, message3, message4, message5);
    }

    public static void sv(int domain, Object message1, Object message2, Object message3, Object message4, Object message5, Object message6) {
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), START, message1, message2, message3, message4, message5, message6);
    }

    public static void sd(int domain, Object message1, Object message2, Object message3, Object message4, Object message5, Object message6) {
        if (isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), START, message1, message2, message3, message4, message5, message6);
    }

    public static void sv(int domain, Object message1, Object message2, Object message3, Object message4, Object message5, Object message6, Object message7) {
        if (isLogAllowed(VERBOSE, domain))
            verbose(domain, getCurrentStackTraceElement(), START, message1, message2, message3, message4, message5, message6, message7);
    }

    public static void sd(int domain, Object message1, Object message2, Object message3, Object message4, Object message5, Object message6, Object message7) {
        if (isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), START, message1, message2, message3, message4, message5, message6, message7);
    }
    private static void debug(int domain, StackTraceElement caller, Object... messageItems) {
        // Logging failures are swallowed so they never reach the caller.
        try {
            final String[] stringItems = buildMessage(null, messageItems);

            for (final String messageItem : stringItems) {
                android.util.Log.d(getDomainTag(domain), getLogMessage(caller, messageItem));
            }
        } catch (Throwable ignore) {

        }
    }

    /**
     * Logging of debug messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void d(int domain) {
        // Logs only the caller location, which is useful as a marker that this point was reached.
        if (isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement());
    }

    /**
     * Logging of debug messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void d(int domain, Object message) {
        if (isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), message);
    }

    /**
     * Logging of debug messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void d(int domain, Object message1, Object message2) {
        if (isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), message1, message2);
    }

    /**
     * Logging of debug messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void d(int domain, Object message1, Object message2, Object message3) {
        if (isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), message1, message2, message3);
    }

    /**
     * Logging of debug messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void d(int domain, Object message1, Object message2, Object message3, Object message4) {
        if (isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), message1, message2, message3, message4);
    }

    /**
     * Logging of debug messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void d(int domain, Object message1, Object message2, Object message3, Object message4, Object message5) {
        if (isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), message1, message2, message3, message4, message5);
    }

    /**
     * Logging of debug messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void d(int domain, Object message1, Object message2, Object message3, Object message4, Object message5, Object message6) {
        if (isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), message1, message2, message3, message4, message5, message6);
    }

    /**
     * Logging of debug messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void d(int domain, Object message1, Object message2, Object message3, Object message4, Object message5, Object message6, Object message7) {
        if (isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), message1, message2, message3, message4, message5, message6, message7);
    }

    /**
     * Logging of debug messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void d(int domain, Object message1, Object message2, Object message3, Object message4, Object message5, Object message6, Object message7, Object message8) {
        if (isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), message1, message2, message3, message4, message5, message6, message7, message8);
    }

    /**
     * Logging of debug messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void dIf(int domain, boolean ifCondition, Object message) {
        if (ifCondition && isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), message);
    }

    /**
     * Logging of debug messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void dIf(int domain, boolean ifCondition, Object message1, Object message2) {
        if (ifCondition && isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), message1, message2);
    }

    /**
     * Logging of debug messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void dIf(int domain, boolean ifCondition, Object message1, Object message2, Object message3) {
        if (ifCondition && isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), message1, message2, message3);
    }

    /**
     * Logging of debug messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void dIf(int domain, boolean ifCondition, Object message1, Object message2, Object message3, Object message4) {
        if (ifCondition && isLogAllowed(DEBUG, domain))
            debug(domain, getCurrentStackTraceElement(), message1, message2, message3, message4);
    }

    private static void info(int domain, StackTraceElement caller, Object... messageItems) {
        info(domain, MAX_LOG_LINE_LENGTH, caller, messageItems);
    }

    private static void info(int domain, int maxLogLength, StackTraceElement caller, Object... messageItems) {
        // Logging failures are swallowed so they never reach the caller.
        try {
            final String[] stringItems = buildMessage(null, maxLogLength, messageItems);

            for (final String messageItem : stringItems) {
                android.util.Log.i(getDomainTag(domain), getLogMessage(caller, messageItem));
            }
        } catch (Throwable ignore) {

        }
    }

    /**
     * Logging of info messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void i(int domain) {
        if (isLogAllowed(INFO, domain))
            info(domain, getCurrentStackTraceElement());
    }

    /**
     * Logging of info messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void i(int domain, Object message) {
        if (isLogAllowed(INFO, domain))
            info(domain, getCurrentStackTraceElement(), message);
    }

    /**
     * Logging of info messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void i(int domain, Object message1, Object message2) {
        if (isLogAllowed(INFO, domain))
            info(domain, getCurrentStackTraceElement(), message1, message2);
    }

    /**
     * Logging of info messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void i(int domain, Object message1, Object message2, Object message3) {
        if (isLogAllowed(INFO, domain))
            info(domain, getCurrentStackTraceElement(), message1, message2, message3);
    }

    /**
     * Logging of info messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void i(int domain, Object message1, Object message2, Object message3, Object message4) {
        if (isLogAllowed(INFO, domain))
            info(domain, getCurrentStackTraceElement(), message1, message2, message3, message4);
    }

    /**
     * Logging of info messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void i(int domain, Object message1, Object message2, Object message3, Object message4, Object message5) {
        if (isLogAllowed(INFO, domain))
            info(domain, getCurrentStackTraceElement(), message1, message2, message3, message4, message5);
    }

    /**
     * Logging of info + conditional messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void iIf(int domain, boolean ifCondition, Object message) {
        if (ifCondition && isLogAllowed(INFO, domain))
            info(domain, getCurrentStackTraceElement(), message);
    }

    /**
     * Logging of info + conditional messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void iIf(int domain, boolean ifCondition, Object message1, Object message2) {
        if (ifCondition && isLogAllowed(INFO, domain))
            info(domain, getCurrentStackTraceElement(), message1, message2);
    }

    /**
     * Logging of info + conditional messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void iIf(int domain, boolean ifCondition, Object message1, Object message2, Object message3) {
        if (ifCondition && isLogAllowed(INFO, domain))
            info(domain, getCurrentStackTraceElement(), message1, message2, message3);
    }

    private static void err(int domain, Throwable t, StackTraceElement caller, Object... messageItems) {
        // Logging failures are swallowed so they never reach the caller.
        try {
            final String[] stringItems = buildMessage(null, messageItems);

            for (final String messageItem : stringItems) {
                // The throwable is attached to every chunk, so a split message repeats its stack
                // trace once per entry.
                android.util.Log.e(getDomainTag(domain), getLogMessage(caller, messageItem), t);
            }
        } catch (Throwable ignore) {

        }
    }

    private static void err(int domain, StackTraceElement caller, Object... messageItems) {
        // Logging failures are swallowed so they never reach the caller.
        try {
            final String[] stringItems = buildMessage(null, messageItems);

            for (final String messageItem : stringItems) {
                android.util.Log.e(getDomainTag(domain), getLogMessage(caller, messageItem));
            }
        } catch (Throwable ignore) {

        }
    }

    public static void e(int domain) {
        // Same as the other e overloads without a throwable: only the caller location is written.
        if (isLogAllowed(ERROR, domain))
            err(domain, getCurrentStackTraceElement());
    }

    /**
     * Logging of error messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void e(int domain, Object message) {
        if (isLogAllowed(ERROR, domain))
            err(domain, getCurrentStackTraceElement(), message);
    }

    /**
     * Logging of error messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void e(int domain, Object message1, Object message2) {
        if (isLogAllowed(ERROR, domain))
            err(domain, getCurrentStackTraceElement(), message1, message2);
    }

    /**
     * Logging of error messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void e(int domain, Object message1, Object message2, Object message3) {
        if (isLogAllowed(ERROR, domain))
            err(domain, getCurrentStackTraceElement(), message1, message2, message3);
    }

    /**
     * Logging of error messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void e(int domain, Object message1, Object message2, Object message3, Object message4) {
        if (isLogAllowed(ERROR, domain))
            err(domain, getCurrentStackTraceElement(), message1, message2, message3, message4);
    }

    /**
     * Logging of error messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void e(int domain, Object message1, Object message2, Object message3, Object message4, Object message5) {
        if (isLogAllowed(ERROR, domain))
            err(domain, getCurrentStackTraceElement(), message1, message2, message3, message4, message5);
    }

    /**
     * Logging of error messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void e(int domain, Object message1, Object message2, Object message3, Object message4, Object message5, Object message6) {
        if (isLogAllowed(ERROR, domain))
            err(domain, getCurrentStackTraceElement(), message1, message2, message3, message4, message5, message6);
    }

    /**
     * Logging of error messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void e(int domain, Object message1, Object message2, Object message3, Object message4, Object message5, Object message6, Object message7, Object message8) {
        if (isLogAllowed(ERROR, domain))
            err(domain, getCurrentStackTraceElement(), message1, message2, message3, message4, message5, message6, message7, message8);
    }

    /**
     * Logging of error + conditional messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void eIf(int domain, boolean ifCondition) {
        if (ifCondition && isLogAllowed(ERROR, domain))
            err(domain, getCurrentStackTraceElement());
    }

    /**
     * Logging of error + conditional messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void eIf(int domain, boolean ifCondition, Object message) {
        if (ifCondition && isLogAllowed(ERROR, domain))
            err(domain, getCurrentStackTraceElement(), message);
    }

    /**
     * Logging of error + conditional messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void eIf(int domain, boolean ifCondition, Object message1, Object message2) {
        if (ifCondition && isLogAllowed(ERROR, domain))
            err(domain, getCurrentStackTraceElement(), message1, message2);
    }

    /**
     * Logging of error + conditional messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void eIf(int domain, boolean ifCondition, Object message1, Object message2, Object message3) {
        if (ifCondition && isLogAllowed(ERROR, domain))
            err(domain, getCurrentStackTraceElement(), message1, message2, message3);
    }

    /**
     * WARNING: This method is used for logging error messages + caught exceptions at the same time. Thus for all purposes that related to errors logging, use this method.
     */
    public static void e(int domain, Throwable t) {
        // The throwable goes to android.util.Log.e with every chunk, so its stack trace appears
        // next to the message.
        if (isLogAllowed(ERROR, domain))
            err(domain, t, getCurrentStackTraceElement());
    }

    /**
     * WARNING: This method is used for logging error messages + caught exceptions at the same time. Thus for all purposes that related to errors logging, use this method.
     */
    public static void e(int domain, Throwable t, Object message) {
        if (isLogAllowed(ERROR, domain))
            err(domain, t, getCurrentStackTraceElement(), message);
    }

    /**
     * WARNING: This method is used for logging error messages + caught exceptions at the same time. Thus for all purposes that related to errors logging, use this method.
     */
    public static void e(int domain, Throwable t, Object message1, Object message2) {
        if (isLogAllowed(ERROR, domain))
            err(domain, t, getCurrentStackTraceElement(), message1, message2);
    }

    /**
     * WARNING: This method is used for logging error messages + caught exceptions at the same time. Thus for all purposes that related to errors logging, use this method.
     */
    public static void e(int domain, Throwable t, Object message1, Object message2, Object message3) {
        if (isLogAllowed(ERROR, domain))
            err(domain, t, getCurrentStackTraceElement(), message1, message2, message3);
    }

    private static void worn(int domain, StackTraceElement caller, Object... messageItems) {
        // Logging failures are swallowed so they never reach the caller.
        try {
            final String[] stringItems = buildMessage(null, messageItems);

            for (final String messageItem : stringItems) {
                android.util.Log.w(getDomainTag(domain), getLogMessage(caller, messageItem));
            }
        } catch (Throwable ignore) {

        }
    }

    /**
     * Logging of warning messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void w(int domain) {
        if (isLogAllowed(WARNING, domain))
            worn(domain, getCurrentStackTraceElement());
    }

    /**
     * Logging of warning messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void w(int domain, Object message) {
        if (isLogAllowed(WARNING, domain))
            worn(domain, getCurrentStackTraceElement(), message);
    }

    /**
     * Logging of warning messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void w(int domain, Object message1, Object message2) {
        if (isLogAllowed(WARNING, domain))
            worn(domain, getCurrentStackTraceElement(), message1, message2);
    }

    /**
     * Logging of warning messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void w(int domain, Object message1, Object message2, Object message3) {
        if (isLogAllowed(WARNING, domain))
            worn(domain, getCurrentStackTraceElement(), message1, message2, message3);
    }

    /**
     * Logging of warning messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void w(int domain, Object message1, Object message2, Object message3, Object message4) {
        if (isLogAllowed(WARNING, domain))
            worn(domain, getCurrentStackTraceElement(), message1, message2, message3, message4);
    }

    /**
     * Logging of warning messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void w(int domain, Object message1, Object message2, Object message3, Object message4, Object message5) {
        if (isLogAllowed(WARNING, domain))
            worn(domain, getCurrentStackTraceElement(), message1, message2, message3, message4, message5);
    }

    /**
     * Logging of warning messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void w(int domain, Object message1, Object message2, Object message3, Object message4, Object message5, Object message6) {
        if (isLogAllowed(WARNING, domain))
            worn(domain, getCurrentStackTraceElement(), message1, message2, message3, message4, message5, message6);
    }

    /**
     * Logging of warning messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void w(int domain, Object message1, Object message2, Object message3, Object message4, Object message5, Object message6, Object message7) {
        if (isLogAllowed(WARNING, domain))
            worn(domain, getCurrentStackTraceElement(), message1, message2, message3, message4, message5, message6, message7);
    }

    /**
     * Logging of warning + conditional messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void wIf(int domain, boolean ifCondition) {
        if (ifCondition && isLogAllowed(WARNING, domain))
            worn(domain, getCurrentStackTraceElement());
    }

    /**
     * Logging of warning + conditional messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void wIf(int domain, boolean ifCondition, Object message) {
        if (ifCondition && isLogAllowed(WARNING, domain))
            worn(domain, getCurrentStackTraceElement(), message);
    }

    /**
     * Logging of warning + conditional messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void wIf(int domain, boolean ifCondition, Object message1, Object message2) {
        if (ifCondition && isLogAllowed(WARNING, domain))
            worn(domain, getCurrentStackTraceElement(), message1, message2);
    }

    /**
     * Logging of warning + conditional messages, do not use these methods in loops, this will cause slow device performance.
     */
    public static void wIf(int domain, boolean ifCondition, Object message1, Object message2, Object message3) {
        if (ifCondition && isLogAllowed(WARNING, domain))
            worn(domain, getCurrentStackTraceElement(), message1, message2, message3);
    }

    /**
     * Used only to shorten the caller's class name in the prefix.
     */
    private static String simplifyClassName(String className) {
        int lio = className.lastIndexOf('.');
        // Keeps the text after the last dot, e.g. "tv.privara.Player" becomes "Player". Nested
        // classes keep their "$" part.
        return lio > 0 ? className.substring(lio + 1) : className;
    }

    private static String getLogMessage(StackTraceElement caller, String messageItem) {
        final StringBuilder builder = new StringBuilder();

        // Gives "Class.method:line" followed by a space and the chunk, e.g.
        // "PlayerController.onStart:42 ready".
        builder.append(simplifyClassName(caller.getClassName())).append('.').append(caller.getMethodName()).append(':').append(caller.getLineNumber());

        if (messageItem != null) {
            // The chunk is never null when it comes from buildMessage. Even an empty body adds the
            // space.
            builder.append(' ').append(messageItem);
        }

        return builder.toString();
    }

    private static String getDomainTag(int domain) {
        // Only an exact single-domain value gets its own tag. APP, combined masks and unknown
        // values all fall back to the app tag.
        switch (domain) {
            case UI:
                return Tags.DOMAIN_TAG_UI;
            case HTTP:
                return Tags.DOMAIN_TAG_HTTP;
            case CONTROLLER:
                return Tags.DOMAIN_TAG_CONTROLLER;
            case DATA_CACHE:
                return Tags.DOMAIN_TAG_DATA_CACHE;
            case IMAGE_CACHE:
                return Tags.DOMAIN_TAG_IMAGE_CACHE;
            case PLAYBACK:
                return Tags.DOMAIN_TAG_PLAYBACK;
            case DRM:
                return Tags.DOMAIN_TAG_DRM;
            case MEMORY:
                return Tags.DOMAIN_TAG_MEMORY;
            case REQUEST:
                return Tags.DOMAIN_TAG_REQUEST;
            case NETWORK:
                return Tags.DOMAIN_TAG_NETWORK;
            case SECURITY:
                return Tags.DOMAIN_TAG_SECIRUTY;
            case GL:
                return Tags.DOMAIN_TAG_GL;
            case UTIL:
                return Tags.DOMAIN_TAG_UTIL;
            case HOLA:
                return Tags.DOMAIN_TAG_HOLA;
            default:
                return DOMAIN_TAG_APP;
        }
    }

    /**
     * Must be called straight from a public logging method. Calling it from a private helper such
     * as verbose would shift the frame by one.
     */
    private static StackTraceElement getCurrentStackTraceElement() {
        // Index 4 assumes a fixed depth: runtime frame, Thread.getStackTrace, this method, then
        // the public logging method. That makes it the frame that called Log. Every public method
        // must call this directly. Adding a helper in between would report the wrong caller.
        return Thread.currentThread().getStackTrace()[4];
    }

    public static <T> String arrayToString(T[] array) {
        StringBuilder builder = new StringBuilder();
        if (array == null) {
            // A null array is written as the NULL marker without brackets.
            builder.append(NULL);
        } else {
            builder.append('[');
            for (T value : array) {
                // Elements are written with their own toString and each is followed by a comma.
                // For example, {"a","b"} gives "[a,b,]" and an empty array gives "[]". Nested
                // arrays are not expanded.
                builder.append((Object) value);
                builder.append(',');
            }
            builder.append(']');
        }
        return builder.toString();
    }

    /**
     * Applies the default chunk limit. The debug, error and warning paths always come through
     * here.
     */
    private static String[] buildMessage(String level, Object... messageItems) {
        return buildMessage(level, MAX_LOG_LINE_LENGTH, messageItems);
    }

    /**
     * Every caller in this class passes null for level, so the body starts with the first item.
     * Objects are turned into strings only here, after the filter has passed. This means toString
     * on a filtered-out argument never runs. The caller still evaluates the argument expressions.
     */
    private static String[] buildMessage(String level, int maxLogLength, Object... messageItems) {
        final StringBuilder builder = new StringBuilder();

        if (level != null) {
            builder.append(level);
        }

        for (Object paramItem : messageItems) {
            // Items are separated by single spaces, e.g. ("id", 5, null) becomes "id 5 " followed
            // by the NULL marker.
            if (builder.length() > 0) {
                builder.append(' ');
            }

            // Object arrays are expanded element by element. Primitive arrays are not Object[] and
            // go through their own toString.
            if (paramItem instanceof Object[]) {
                builder.append(arrayToString((Object[]) paramItem));
            } else {
                // Null items are written as the NULL marker, so they stay visible in the output.
                builder.append(paramItem != null ? paramItem.toString() : NULL);
            }
        }

        final String message = builder.toString();

        // A zero or negative limit turns splitting off, so the whole body goes out as one entry.
        if (maxLogLength <= 0) {
            return new String[] {
                message
            };
        }

        // The body is cut into chunks of maxLogLength chars. For example, 5000 chars at 2048 gives
        // (5000-1)/2048+1 = 3 chunks: 0-2048, 2048-4096 and 4096-5000. An empty body still gives one
        // empty chunk.
        final String[] formattedMessages = new String[(message.length() - 1) / maxLogLength + 1];
        for (int i = 0; i < formattedMessages.length; ++i) {
            formattedMessages[i] = message.substring(i * maxLogLength, Math.min((i + 1) * maxLogLength, message.length()));
        }

        return formattedMessages;
    }

    public static String printRef(Object object) {
        StringBuilder builder = new StringBuilder(6);

        builder.append('[');

        // A null reference gives "[" + NULL marker + "]".
        if (object == null) {
            builder.append(NULL);
        } else {
            // Gives e.g. "[Player@1a2b3c]". The hex part comes from hashCode, so a class that
            // overrides hashCode shows its own value, not an identity value.
            builder.append(object.getClass().getSimpleName());
            builder.append('@');
            builder.append(Integer.toHexString(object.hashCode()));
        }

        builder.append(']');

        return builder.toString();
    }
}

package tv.privara.frontstagesdk.network;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;

import tv.privara.frontstagesdk.util.Log;

/**
 * Holds the HTTP session, which is the cookies the server set (login sets it, later calls send it
 * back), and the set-top box controller.
 */
public final class ConnectionManager {

    private static volatile CookieStore sCookieStore;

    /**
     * Makes every HttpURLConnection of the app keep and send cookies through the given store.
     */
    public static void setupCookieManager(CookieStore store) {
        sCookieStore = store;
        CookieHandler.setDefault(new CookieManager(store, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
        Log.i(Log.NETWORK, "Cookies stored:", store.getCookies().size());
    }

    /**
     * @return true if the server has left cookies that are still valid, that is, a session
     */
    public static boolean isSessionCookiesExist() {
        CookieStore store = sCookieStore;
        return store != null && !store.getCookies().isEmpty();
    }

    /**
     * Drops all cookies, so the next request starts without a session.
     */
    public static void resetSession() {
        CookieStore store = sCookieStore;
        if (store != null) {
            store.removeAll();
        }
        Log.i(Log.NETWORK, "Session reset");
    }

    /**
     * Logs the names and domains of the session cookies (not their values).
     */
    public static void dumpSessionCookies() {
        CookieStore store = sCookieStore;
        if (store != null) {
            for (HttpCookie cookie : store.getCookies()) {
                Log.d(Log.NETWORK, "Cookie:", cookie.getName(), "domain:", cookie.getDomain(), "path:", cookie.getPath());
            }
        }
    }

    public static StbController getStbController() {
        return StbControllerHolder.INSTANCE;
    }

    private static final class StbControllerHolder {
        private static final StbController INSTANCE = new StbController();
    }

    private ConnectionManager() {}
}

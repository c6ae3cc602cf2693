/*
 * Keeps all cookies in an in-memory map keyed by domain, path and name, and loads that map once
 * from the preferences in the constructor. Each change (add, a remove that finds something,
 * removeAll) rewrites the whole stored list through save(), so the preferences always mirror the
 * map after a change. Expiry is kept as an absolute time in milliseconds, so a restart does not
 * extend a cookie's life. The public methods are synchronized on the store; the constructor runs
 * before the store can be shared.
 */
package tv.privara.frontstagesdk.util.cookies;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.util.Log;

/**
 * A CookieStore that keeps its cookies, the server's session cookie among them, in the app's
 * preferences, so that a new start of the app still has the session. The cookies are stored as
 * "session_cookie_amount" and "session_cookie_&lt;i&gt;" in "vod_pref", where SharedPrefs checks
 * and clears them.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFERENCES = "vod_pref";
    private static final String AMOUNT_KEY = "session_cookie_amount";
    private static final String COOKIE_KEY_PREFIX = "session_cookie_";

    private static final String URI_KEY = "uri", NAME_KEY = "name", VALUE_KEY = "value",
            DOMAIN_KEY = "domain", PATH_KEY = "path", SECURE_KEY = "secure",
            HTTP_ONLY_KEY = "httpOnly", VERSION_KEY = "version", EXPIRES_KEY = "expires";

    /** A stored cookie with the URI it came from and when it expires (-1: at no time). */
    private static final class Entry {
        final URI uri;
        final HttpCookie cookie;
        final long expires;

        Entry(URI uri, HttpCookie cookie, long expires) {
            this.uri = uri;
            this.cookie = cookie;
            this.expires = expires;
        }

        /**
         * -1 never expires, so a cookie sent without a max age stays stored across restarts. Any
         * other value counts as expired once the clock reaches it.
         */
        boolean hasExpired(long now) {
            return expires >= 0 && expires <= now;
        }
    }

    private final SharedPreferences mPrefs;
    /** Keyed by domain, path and name: a cookie with the same three replaces the old one. */
    private final LinkedHashMap<String, Entry> mEntries = new LinkedHashMap<>();

    /**
     * Stored cookies that have already expired are skipped, as are entries that fail to parse,
     * which are only logged. Neither kind is erased from the preferences until the next save
     * rewrites them.
     */
    public PersistentCookieStore(Context context) {
        mPrefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        int amount = mPrefs.getInt(AMOUNT_KEY, 0);
        for (int i = 0; i < amount; i++) {
            try {
                Entry entry = fromJson(new JSONObject(mPrefs.getString(COOKIE_KEY_PREFIX + i, "")), now);
                if (!entry.hasExpired(now)) {
                    mEntries.put(keyOf(entry.uri, entry.cookie), entry);
                }
            } catch (Exception e) {
                Log.e(Log.NETWORK, "Bad stored cookie", i, e);
            }
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        String key = keyOf(uri, cookie);
        long maxAge = cookie.getMaxAge();
        // A max age of 0 is the server's way of deleting a cookie, so it removes the entry instead
        // of storing it. For example, a max age of 3600 added at time T gets an expiry of T +
        // 3,600,000 ms.
        if (maxAge == 0) {
            mEntries.remove(key);
        } else {
            mEntries.put(key, new Entry(uri, cookie,
                    maxAge < 0 ? -1 : System.currentTimeMillis() + maxAge * 1000));
        }
        save();
    }

    /**
     * The cookies whose domain matches the URI's host; the caller checks path and security.
     */
    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> cookies = new ArrayList<>();
        String host = uri.getHost();
        long now = System.currentTimeMillis();
        for (Entry entry : mEntries.values()) {
            String domain = entry.cookie.getDomain();
            // A cookie with no domain is host-only: it goes only to the exact host it came from. A
            // cookie with a domain matches that host itself or, through HttpCookie.domainMatches,
            // hosts under that domain.
            boolean matches = domain == null
                    ? host != null && host.equalsIgnoreCase(entry.uri.getHost())
                    : host != null && (domain.equalsIgnoreCase(host) || HttpCookie.domainMatches(domain, host));
            if (matches && !entry.hasExpired(now)) {
                cookies.add(entry.cookie);
            }
        }
        return cookies;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> cookies = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Entry entry : mEntries.values()) {
            if (!entry.hasExpired(now)) {
                cookies.add(entry.cookie);
            }
        }
        return cookies;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> uris = new ArrayList<>();
        for (Entry entry : mEntries.values()) {
            // Several cookies can share one URI, so the list is checked to list each URI once, in
            // the order the cookies were first added.
            if (!uris.contains(entry.uri)) {
                uris.add(entry.uri);
            }
        }
        return uris;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = mEntries.remove(keyOf(uri, cookie)) != null;
        if (removed) {
            save();
        }
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean hadAny = !mEntries.isEmpty();
        mEntries.clear();
        // Saves even when the map was already empty, so any leftover stored keys are cleared.
        save();
        return hadAny;
    }

    private static String keyOf(URI uri, HttpCookie cookie) {
        // Without a domain the URI's host takes its place, so host-only cookies from different
        // hosts keep separate keys. A null path becomes the text "null" in the key.
        String domain = cookie.getDomain() != null ? cookie.getDomain() : uri.getHost();
        return domain + '|' + cookie.getPath() + '|' + cookie.getName();
    }

    /** Writes all cookies over the stored ones and drops stored keys left over. */
    private void save() {
        SharedPreferences.Editor editor = mPrefs.edit();
        int oldAmount = mPrefs.getInt(AMOUNT_KEY, 0);
        int i = 0;
        // The counter only advances on success, so the stored indices stay 0..i-1 with no gaps
        // even if one cookie fails to serialise.
        for (Entry entry : mEntries.values()) {
            try {
                editor.putString(COOKIE_KEY_PREFIX + i, toJson(entry).toString());
                i++;
            } catch (JSONException e) {
                Log.e(Log.NETWORK, e);
            }
        }
        // A shorter list leaves keys from the last save behind. For example, going from 3 cookies
        // to 1 removes keys 1 and 2.
        for (int j = i; j < oldAmount; j++) {
            editor.remove(COOKIE_KEY_PREFIX + j);
        }
        if (i > 0) {
            editor.putInt(AMOUNT_KEY, i);
        } else {
            editor.remove(AMOUNT_KEY);
        }
        // commit writes synchronously, so the cookies are on disk before the method returns.
        editor.commit();
    }

    private static JSONObject toJson(Entry entry) throws JSONException {
        HttpCookie c = entry.cookie;
        return new JSONObject()
                .put(URI_KEY, entry.uri.toString())
                .put(NAME_KEY, c.getName())
                .put(VALUE_KEY, c.getValue())
                .putOpt(DOMAIN_KEY, c.getDomain())
                .putOpt(PATH_KEY, c.getPath())
                .put(SECURE_KEY, c.getSecure())
                .put(HTTP_ONLY_KEY, c.isHttpOnly())
                .put(VERSION_KEY, c.getVersion())
                .put(EXPIRES_KEY, entry.expires);
    }

    private static Entry fromJson(JSONObject json, long now) throws Exception {
        HttpCookie c = new HttpCookie(json.getString(NAME_KEY), json.getString(VALUE_KEY));
        c.setDomain(json.optString(DOMAIN_KEY, null));
        c.setPath(json.optString(PATH_KEY, null));
        c.setSecure(json.getBoolean(SECURE_KEY));
        c.setHttpOnly(json.getBoolean(HTTP_ONLY_KEY));
        c.setVersion(json.getInt(VERSION_KEY));
        long expires = json.getLong(EXPIRES_KEY);
        // The max age is rebuilt from the stored expiry, in whole seconds from now, clamped at 0.
        // For example, an expiry 90,500 ms ahead gives 90.
        c.setMaxAge(expires < 0 ? -1 : Math.max(0, (expires - now) / 1000));
        return new Entry(new URI(json.getString(URI_KEY)), c, expires);
    }
}

/*
 * Gathers static helpers used across the app: resource lookups through the application context,
 * hashing and hex encoding, keystore loading, URL checks and URL building from JSON, main-thread
 * posting, libGDX colour conversion, file and asset copying, gzip and Base64 output, bitrate
 * formatting, reflection lookups, and diagnostics such as loaded-library lists, system properties,
 * folder trees and logcat capture. The class keeps no instance state; its shared state is one
 * static currency formatter and three resource values read when the class loads, so the
 * application context must already exist at that moment. Several helpers build on each other: the
 * hash overloads end in one MessageDigest routine, getAppVerAndEpoch extends getAppVer,
 * formatBitrate wraps addFormattedBitrate, and dumpAppFolder walks trees through dumpFolder and
 * dumpAttrs. Most methods catch their own exceptions, log them and return null, false or a default
 * value instead of throwing.
 */
package tv.privara.frontstagesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.BitmapCache;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.util.pool.ByteArrayPool;
import tv.privara.frontstagesdk.util.pool.PoolingByteArrayOutputStream;
import tv.privara.frontstagesdk.widget.ImageActor;

public class MiscHelper {
    private static final String DIGEST_ALGORITHM_MD5_NAME = "MD5";
    private static final String DIGEST_ALGORITHM_SHA1_NAME = "SHA-1";

    /**
     * Held only through a soft reference, so the garbage collector may clear the array under
     * memory pressure and any reader must be ready to find it gone.
     */
    private static SoftReference<int[]> sPixelsRef;

    /**
     * One instance is shared by every caller of getCurrencyFormatter, which changes its minimum
     * fraction digits on each call, so the setting from the last call stays in force.
     */
    private static final DecimalFormat sCurrencyFormatter;

    static {
        DecimalFormatSymbols s = new DecimalFormatSymbols();
        // Fixing the separator to '.' makes the output independent of the device locale, which
        // would otherwise give a comma in many regions.
        s.setDecimalSeparator('.');
        // The "#.##" pattern caps output at two fraction digits and drops trailing zeros unless
        // the minimum is raised, so 5.5 prints as "5.5" and 5.0 as "5".
        sCurrencyFormatter = new DecimalFormat("#.##", s);
    }

    private static final int MAX_LOG_SIZE_KB = 512;
    private static final String EMPTY_LOG = "No log in file";
    private static final String LOGCAT_CMD = "logcat -d -v threadtime";

    private static final String SYS_GETPROP_CMD = "/system/bin/getprop";
    private static final String PLATFORM_PROP = "ro.board.platform";

    /**
     * Multiplying a remainder of bits by this gives tenths of a Kbit, for example a remainder of
     * 512 bits times 10/1024 gives 5.0, that is ".5K".
     */
    private static final float TEN_PERCENTS_OF_BITRATE_KIBITPS = 10f / 1024f;  // tenths of 1Kb per bit
    private static final float TEN_PERCENTS_OF_BITRATE_MIBITPS = 10f / 0x100000;  // tenths of 1Mb per bit

    /**
     * These three are read from resources during class initialisation, so touching MiscHelper
     * before the application context is set makes class loading fail.
     */
    private static int sMinTouchSize = getIntPixelDimen(R.dimen.default_min_size);
    private static int sDefaultMargin = getPixelDimen(R.dimen.default_components_margin);
    private static int sSpinnerShowDelay = getInt(R.integer.spinner_show_delay);

    /**
     * Linear scan that returns the first matching position; a null or empty array yields -1, for
     * example indexOf({4,7,7}, 7) gives 1.
     */
    public static int indexOf(int[] arr, int item) {
        int res = -1, len = arr != null ? arr.length : 0;

        for (int i = 0; i < len; i++) {
            if (arr[i] == item) {
                res = i;
                break;
            }
        }

        return res;
    }

    /**
     * Safely close.
     *
     * @param c  instance of {@code Closeable}
     */
    public static void closeQuietly(final Closeable c) {
        // A null argument is ignored and an IOException from close is swallowed, which lets
        // finally blocks close streams that may never have been opened.
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nop
            }
        }
    }

    /**
     * Safely close.
     *
     * @param sc  instance of {@code Scanner}
     */
    public static void closeQuietly(final Scanner sc) {
        if (sc != null) {
            sc.close();
        }
    }

    /**
     * Read the content of the given InputStream and write it into a byte array.
     *
     * @param in             Input stream, must not be null
     * @param contentLength  Expected content length
     * @param pool           ByteArray pool, used to minimize array allocation
     * @param bufferSize     Input buffer length
     */
    public static byte[] toBytes(InputStream in, long contentLength, ByteArrayPool pool, int bufferSize)
            throws Exception {
        // The expected length is cast to int and only sizes the initial pooled buffer; the stream
        // still grows if more bytes arrive than announced.
        PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(pool, (int)contentLength);
        byte[] buffer = null;

        try {
            // The read buffer is borrowed from the pool and handed back in the finally block, so
            // it is returned even when a read throws.
            buffer = pool.getBuf(bufferSize);
            int count;

            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }

            // The result is copied out before the finally block closes the pooling stream, so the
            // caller owns an array separate from any pooled storage.
            return bytes.toByteArray();
        } finally {
            pool.returnBuf(buffer);
            closeQuietly(bytes);
        }
    }

    /**
     * Encode given byte array to hex string.
     *
     * @param bytes  byte array.
     */
    public static String toHexString(final byte[] bytes) {
        String result = null;

        // Null or empty input returns null rather than an empty string.
        if ((bytes != null) && (bytes.length != 0)) {
            StringBuilder sb = new StringBuilder();

            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0..255, so byte -1 becomes 255 and
                // prints "ff" instead of a sign-extended "ffffffff".
                int c = b & 0xff;

                // Values below 16 get a leading zero so every byte yields exactly two digits, for
                // example 0x0A becomes "0a" and not "a".
                if (c < 16) {
                    sb.append('0');
                }

                sb.append(Integer.toHexString(c));
            }

            result = sb.toString();
        }

        return result;
    }

    /**
     * Create MD5 hash.
     *
     * @param string   String to hash.
     * @param charset  String charset
     */
    public static byte[] makeMd5Hash(final String string, final String charset) {
        return makeHash(string, charset, DIGEST_ALGORITHM_MD5_NAME);
    }

    /**
     * Create SHA-1 hash.
     *
     * @param string   String to hash.
     * @param charset  String charset
     */
    public static byte[] makeSha1Hash(final String string, final String charset) {
        return makeHash(string, charset, DIGEST_ALGORITHM_SHA1_NAME);
    }

    /**
     * Create MD5 hash.
     *
     * @param bytes  Bytes to hash.
     */
    public static byte[] makeMd5Hash(final byte[] bytes) {
        return makeHash(bytes, DIGEST_ALGORITHM_MD5_NAME);
    }

    /**
     * Create SHA-1 hash.
     *
     * @param bytes  Bytes to hash.
     */
    public static byte[] makeSha1Hash(final byte[] bytes) {
        return makeHash(bytes, DIGEST_ALGORITHM_SHA1_NAME);
    }

    /**
     * Create MD5 or SHA-1 hash.
     *
     * @param string     String to hash.
     * @param charset    String charset
     * @param algorithm  {@link MessageDigest} algorithm. For example 'MD5', 'SHA-1' etc.
     */
    public static byte[] makeHash(final String string, final String charset, final String algorithm) {
        byte[] result = null;

        // An empty or null string yields null, and an unsupported charset is caught and logged,
        // also yielding null.
        if (!TextUtils.isEmpty(string)) {
            try {
                result = makeHash(string.getBytes(charset), algorithm);
            } catch (Exception e) {
                Log.e(Log.UTIL, e);
            }
        }

        return result;
    }

    /**
     * Create MD5 or SHA-1 hash.
     *
     * @param bytes      Bytes to hash.
     * @param algorithm  {@link MessageDigest} algorithm. For example 'MD5', 'SHA-1' etc.
     */
    public static byte[] makeHash(final byte[] bytes, final String algorithm) {
        byte[] result = null;

        // Null or empty bytes give null; an unknown algorithm name makes getInstance throw, which
        // is logged and also gives null.
        if ((bytes != null) && (bytes.length != 0)) {
            try {
                MessageDigest d = MessageDigest.getInstance(algorithm);

                d.update(bytes);
                // digest() returns the hash of everything passed to update; MD5 gives 16 bytes and
                // SHA-1 gives 20.
                result = d.digest();
            } catch (Exception e) {
                Log.e(Log.UTIL, e);
            }
        }

        return result;
    }

    /**
     * Load keystore from raw resource.
     *
     * @param id        Android resource id.
     * @param type      Keystore type, for example {@link KeyStore#getDefaultType()}
     * @param password  Password used to check the integrity of the keystore data.
     */
    public static KeyStore getKeystoreFromRawResource(final int id, final String type, final String password) {
        KeyStore result = null;
        InputStream in = null;
        // Resources come from the global application context, so no Context parameter is needed.
        Resources res = TheApplication.getAppContext().getResources();

        try {
            in = res.openRawResource(id);
            // Any failure, such as a missing resource, wrong type or wrong password, is logged and
            // the method returns null instead of throwing.
            result = getKeystore(in, type, password);
        } catch (Exception e) {
            Log.e(Log.UTIL, e);
        } finally {
            // The raw resource stream is closed here, so getKeystore must read everything it needs
            // inside load.
            closeQuietly(in);
        }

        return result;
    }

    /**
     * Load keystore from input stream.
     *
     * @param in        Input stream.
     * @param type      Keystore type, for example {@link KeyStore#getDefaultType()}
     * @param password  Password used to check the integrity of the keystore data.
     */
    public static KeyStore getKeystore(final InputStream in, final String type, final String password)
            throws Exception {
        KeyStore result = KeyStore.getInstance(type);

        // A null password is passed through as a null char array rather than an empty one.
        result.load(in, password != null ? password.toCharArray() : null);

        return result;
    }

    public static boolean getBoolean(int id) {
        return TheApplication.getAppContext().getResources().getBoolean(id);
    }

    public static int getInt(int id) {
        return TheApplication.getAppContext().getResources().getInteger(id);
    }

    public static int[] getIntArray(int id) {
        return TheApplication.getAppContext().getResources().getIntArray(id);
    }

    /**
     * Width comes from the libGDX graphics backend, not Android display metrics, so it reflects
     * the current rendering surface.
     */
    public static int getScreenWidth() {
        return Gdx.graphics.getWidth();
    }

    public static float getDimen(int id) {
        return TheApplication.getAppContext().getResources().getDimension(id);
    }

    public static Resources getResources() {
        return TheApplication.getAppContext().getResources();
    }

    /**
     * getDimensionPixelSize converts the dimension to whole pixels using the current display
     * density.
     */
    public static int getPixelDimen(int id) {
        return TheApplication.getAppContext().getResources()
                    .getDimensionPixelSize(id);
    }

    public static int getIntPixelDimen(int id) {
        return TheApplication.getAppContext().getResources()
                    .getDimensionPixelSize(id);
    }

    public static long toSecs(long millies) {
        // Integer division truncates, so 1999 ms gives 1 second.
        return millies / 1000;
    }

    public static float getTimeoutInSecs(int id) {
        // getTimeoutInMillis returns a float, so this division keeps fractions: a resource value
        // of 1500 gives 1.5.
        return getTimeoutInMillis(id) / 1000;
    }

    public static float getTimeoutInMillis(int id) {
        return TheApplication.getAppContext().getResources().getInteger(id);
    }

    public static boolean isValidHttpUrl(String url) {
        return URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url);
    }

    public static boolean isValidHlsUrl(String url) {
        // The ".m3u8" check is case-insensitive and matches anywhere in the URL, including the
        // query string, after the scheme is confirmed as http or https.
        return isValidHttpUrl(url) && (url.toLowerCase().contains(".m3u8"));
    }

    public static boolean isValidImageUrl(String url) {
        boolean res = false;

        // Only the end of the lowercased URL is checked, so "a.PNG" passes while "a.png?x=1" does
        // not.
        if (!TextUtils.isEmpty(url)) {
            url = url.toLowerCase();
            res = url.endsWith(".png")
                    || url.endsWith(".jpg")
                    || url.endsWith(".jpeg");
        }

        return res;
    }

    public static String verifyUrl(String url, String defaultValue) {
        String result = defaultValue;

        try {
            // URI.create throws on bad syntax or null input; the catch then leaves defaultValue as
            // the result.
            URI uri = URI.create(url);

            // Only scheme and authority survive, so path, query and fragment are dropped; a
            // missing scheme makes the StringBuilder constructor throw, which also falls back to
            // defaultValue.
            result = new StringBuilder(uri.getScheme())
                            .append("://")
                            .append(uri.getAuthority())
                            .toString();
        } catch (Exception e) {
            Log.e(Log.UTIL, e);
        }

        return result;
    }

    public static boolean runOnUiThread(Runnable r) {
        boolean res = false;
        Looper l = Looper.getMainLooper();

        if (l != null) {
            // Posts to a new Handler on the main looper and returns whatever post reports, false
            // when the looper is quitting.
            res = new Handler(l).post(r);
        }

        return res;
    }

    public static boolean runOnUiThread(Runnable r, long delay) {
        boolean res = false;
        Looper l = Looper.getMainLooper();

        if (l != null) {
            res = new Handler(l).postDelayed(r, delay);
        }

        return res;
    }

    /**
     * Unlike runOnUiThread, this never drops the task: if no main looper exists or posting throws,
     * the runnable runs at once on the calling thread, ignoring the delay.
     */
    public static void tryRunOnUiThread(Runnable r, long delay) {
        Looper l = Looper.getMainLooper();
        boolean posted = false;

        if (l != null) {
            try {
                new Handler(l).postDelayed(r, delay);
                // The boolean from postDelayed is not checked, so only an exception switches to
                // the inline fallback.
                posted = true;
            } catch (Exception e) {
                Log.e(Log.UTIL, e);
            }
        }

        if (!posted) {
            r.run();
        }
    }

    /**
     * Android packs colours as ARGB ints with 0..255 channels while libGDX Color uses 0..1 floats,
     * so each channel is divided by 255; for example 128 becomes about 0.502.
     */
    public static Color colorFrom(int id) {
        int color = getResources().getColor(id);

        int r = android.graphics.Color.red(color),
            g = android.graphics.Color.green(color),
            b = android.graphics.Color.blue(color),
            a = android.graphics.Color.alpha(color);

        return new Color((float)r / 255, (float)g / 255, (float)b / 255, (float)a / 255);
    }

    public static Color colorFrom(int r, int g, int b, int a) {
        return new Color((float)r / 255, (float)g / 255, (float)b / 255, (float)a / 255);
    }

    /**
     * Writes into an existing Color instead of allocating one, which suits callers updating an
     * actor's colour in place.
     */
    public static void setColorFrom(Color c, int id) {
        int color = getResources().getColor(id);

        c.set((float)android.graphics.Color.red(color) / 255,
                (float)android.graphics.Color.green(color) / 255,
                    (float)android.graphics.Color.blue(color) / 255,
                        (float)android.graphics.Color.alpha(color) / 255);
    }

    /**
     * A null builder is replaced by a new one, and the builder is returned so calls can be
     * chained; the version text comes from fixed literals joined by '.' and '_'.
     */
    public static StringBuilder getAppVer(StringBuilder sb) {
        if (sb == null) {
            sb = new StringBuilder(32);
        }

        sb.append("5.8.6");
        sb.append('.');
        sb.append(140);
        if (!TextUtils.isEmpty("1969")) {
            sb.append('_');
            sb.append("1969");
        }

        return sb;
    }

    public static String getAppVerAndEpoch(StringBuilder sb) {
        if (sb == null) {
            sb = new StringBuilder(64);
        }

        // The version is appended first, and the build time below is added only when the literal
        // parses to a positive value.
        MiscHelper.getAppVer(sb);

        try {
            long epoch = Long.parseLong("1550062502202");

            if (epoch > 0) {
                sb.append(',');
                sb.append(' ');
                // The time is formatted with the UTC formatter from TimeHelper and labelled "
                // UTC", so the output does not change with the device time zone.
                sb.append(TimeHelper.getUtcEpochFormatter().format(Long.valueOf(epoch)));
                sb.append(" UTC");
            }
        } catch (Throwable tr) {
            // A parse or formatting failure is logged and the version string is still returned
            // without the time part.
            Log.e(Log.UTIL, tr);
        }

        return sb.toString();
    }

    public static boolean equals(Object a, Object b) {
        // Null-safe equality: two nulls are equal, one null is never equal, otherwise a.equals(b)
        // decides.
        return (a == b) || ((a != null) && (b != null) && (a.equals(b)));
    }

    /**
     * Read the given keys from json and build an URL from them.
     *
     * @return  URL or defaultValue.
     */
    public static String getUrlFromJson(JSONObject json, String schemeKey, String hostKey,
            String portKey, String pathKey, String defaultValue) {
        // Each part is read only when its key argument is non-empty; an empty key skips that part,
        // while a named key with a missing or empty value returns defaultValue.
        if (json == null) {
            return defaultValue;
        }

        String scheme = null;

        if (!TextUtils.isEmpty(schemeKey)) {
            scheme = json.optString(schemeKey, null);
            if (TextUtils.isEmpty(scheme)) {
                return defaultValue;
            }
        }

        String host = null;

        if (!TextUtils.isEmpty(hostKey)) {
            host = json.optString(hostKey, null);
            if (TextUtils.isEmpty(host)) {
                return defaultValue;
            }
        }

        int port = Integer.MIN_VALUE;

        // A port is used only if the key is present, and values outside 1..65535 reject the whole
        // URL; a missing key leaves MIN_VALUE, which becomes -1 so the URI omits the port.
        if (!TextUtils.isEmpty(portKey) && json.has(portKey)) {
            port = json.optInt(portKey, Integer.MIN_VALUE);
            if ((port < 1) || (65535 < port)) {
                return defaultValue;
            }
        }

        URI uri;
        StringBuilder sb = null;

        try {
            uri = new URI(scheme, null, host, port > 0 ? port : -1, null, null, null);
            sb = new StringBuilder(32);

            scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                sb.append(scheme);
                sb.append("://");
            }

            // The scheme variable is reused to hold the authority, which carries host and port
            // together.
            scheme = uri.getAuthority();
            if (!TextUtils.isEmpty(scheme)) {
                sb.append(scheme);
            }
        } catch (Throwable tr) {
            // nop
        }

        // A URI failure leaves the builder null or empty, and both cases return defaultValue.
        if ((sb == null) || (sb.length() == 0)) {
            return defaultValue;
        }

        // The path is appended after a single '/' with no encoding or slash checks, so a path that
        // starts with '/' produces a double slash.
        if (!TextUtils.isEmpty(pathKey)) {
            String path = json.optString(pathKey, null);
            if (!TextUtils.isEmpty(path)) {
                sb.append('/');
                sb.append(path);
            }
        }

        return sb.toString();
    }

    public static String getResourceName(int id) {
        return TheApplication.getAppContext().getResources().getResourceName(id);
    }

    public static String getStringFromJson(JSONObject json, String key, String defaultValue) {
        // A null JSON object returns the default; a missing key also returns the default through
        // optString.
        return json != null ? json.optString(key, defaultValue) : defaultValue;
    }

    public static long getLongFromJson(JSONObject json, String key, long defaultValue) {
        return json != null ? json.optLong(key, defaultValue) : defaultValue;
    }

    /**
     * Read the given key from bundle and convert to json.
     */
    public static JSONObject getJsonFromBundle(Bundle args, String key, JSONObject defaultValue) {
        if (args == null) {
            return defaultValue;
        }

        // When the key is absent or empty, or the text is not valid JSON, the result is null;
        // defaultValue is returned only when the bundle itself is null.
        JSONObject json = null;

        try {
            String sjson = args.getString(key);

            if (!TextUtils.isEmpty(sjson)) {
                json = new JSONObject(sjson);
            }
        } catch (Exception e) {
            Log.e(Log.UTIL, e);
        }

        return json;
    }

    public static boolean isCurrentThreadMain() {
        boolean res = false;
        Looper l = Looper.getMainLooper();

        if (l != null) {
            // Compares the current thread to the main looper's thread.
            res = l.getThread() == Thread.currentThread();
        }

        return res;
    }

    public static void startBrowser(final Activity activity, final String url) {
        if (activity == null) {
            return;
        }

        final Intent i = new Intent(Intent.ACTION_VIEW);

        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            i.setData(Uri.parse(url));
        } else {
            i.setData(Uri.parse("http://" + url));
        }

        // FLAG_ACTIVITY_NEW_TASK opens the browser in its own task rather than on top of the app's
        // task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // startActivity runs on the main thread; from other threads the launch is posted through
        // the activity's own UI queue.
        if (isCurrentThreadMain()) {
            activity.startActivity(i);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(i);
                }
            });
        }
    }

    public static void startSettings(final Activity activity) {
        if (activity == null) {
            return;
        }

        // Opens the system Wi-Fi settings screen, started with the same thread handling as
        // startBrowser.
        final Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (isCurrentThreadMain()) {
            activity.startActivity(i);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(i);
                }
            });
        }
    }

    public static File createSubfolder(File parent, String folder) {
        File res = null;

        // Returns null for a null parent or empty name; an existing directory is reused, and a
        // name that exists as a plain file fails because isDirectory and mkdirs both return false.
        if ((parent != null) && !TextUtils.isEmpty(folder)) {
            StringBuilder sb = new StringBuilder();

            sb.append(parent.getAbsolutePath());
            sb.append('/');
            sb.append(folder);

            File f = new File(sb.toString());

            if (f.isDirectory() || f.mkdirs()) {
                res = f;
            } else {
                Log.e(Log.UTIL, "Can't create folder", sb);
            }
        }

        return res;
    }

    /**
     * Deletes contents depth-first so each subfolder is empty before its own delete, but the
     * folder passed in is kept; individual delete failures are ignored.
     */
    public static void clearFolder(File folder) {
        if (folder != null) {
            try {
                File[] files = folder.listFiles();

                if (files != null) {
                    for (File f : files) {
                        if (f.isDirectory()) {
                            clearFolder(f);
                        }

                        f.delete();
                    }
                }
            } catch (Exception e) {
                Log.e(Log.UTIL, e);
            }
        }
    }

    public static String getAppFolder(Context c) {
        return c.getApplicationInfo().dataDir;
    }

    public static String getAppLibFolder(Context c) {
        return getAppFolder(c) + "/lib";
    }

    public static boolean copyAssetToFile(Context c, String asset, String destFile, boolean overwrite) {
        boolean res = false;
        final File f;

        try {
            f = new File(destFile);

            // An existing path that is not a plain file aborts with false; an existing file
            // without overwrite counts as success and is left unchanged.
            if (f.exists()) {
                if (!f.isFile()) {
                    Log.e(Log.UTIL, "not a file:", destFile);
                    return res;
                } else if (overwrite) {
                    f.delete();
                } else {
                    return true;
                }
            }

            // The empty target file is created before the asset is opened, so a failed copy can
            // leave an empty or partial file behind.
            f.createNewFile();
        } catch (Exception e1) {
            Log.e(Log.UTIL, e1);
            return res;
        }

        InputStream in = null;
        FileOutputStream out = null;

        try {
            in = c.getResources().getAssets().open(asset);
            out = new FileOutputStream(f);

            byte[] buf = new byte[1024];
            int len;

            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            out.flush();
        } catch (Exception e) {
            Log.e(Log.UTIL, e);
            return res;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }

        try {
            // Success means the file exists and is non-empty, so copying a zero-length asset
            // reports false.
            res = f.exists() && (f.length() > 0);
        } catch (Exception e) {
            Log.e(Log.UTIL, e);
        }

        return res;
    }

    /**
     * Unlike copyAssetToFile, IO errors are thrown to the caller, while both streams are still
     * closed in the finally block.
     */
    public static byte[] readAsset(Context c, String asset) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream assetIn = null;

        try {
            assetIn = c.getAssets().open(asset);

            byte[] buf = new byte[2048];
            int read;

            while ((read = assetIn.read(buf)) != -1) {
                bytes.write(buf, 0, read);
            }
        } finally {
            closeQuietly(assetIn);
            closeQuietly(bytes);
        }

        // ByteArrayOutputStream keeps its data after close, so the bytes can still be copied out
        // here.
        return bytes.toByteArray();
    }

    public static byte[] compress(byte[] data) {
        byte[] result = null;
        ByteArrayOutputStream bytes = null;
        GZIPOutputStream gzip = null;

        // Null or empty input returns null without creating any stream.
        if ((data != null) && (data.length != 0)) {
            try {
                bytes = new ByteArrayOutputStream(data.length);
                gzip = new GZIPOutputStream(bytes);
                gzip.write(data);
            } catch (Exception e) {
                Log.e(Log.REQUEST, e);
                return result;
            } finally {
                // The gzip stream must be closed before the bytes are read, because closing writes
                // the remaining compressed data and the gzip trailer; reading earlier would give
                // an incomplete archive.
                closeQuietly(gzip);
                closeQuietly(bytes);
            }

            if (bytes != null) {
                result = bytes.toByteArray();
            }
        }

        return result;
    }

    public static int getTouchMinSize() {
        return sMinTouchSize;
    }

    public static int getDefaultMargin() {
        return sDefaultMargin;
    }

    public static int getSpinnerShowDelay() {
        return sSpinnerShowDelay;
    }

    public static DecimalFormat getCurrencyFormatter(boolean cents) {
        // With cents the formatter shows exactly two decimals, so 5 becomes "5.00"; without cents
        // 5 becomes "5" and 5.5 becomes "5.5".
        sCurrencyFormatter.setMinimumFractionDigits(cents ? 2 : 0);
        return sCurrencyFormatter;
    }

    public static boolean isMegogoProvider(VODShortItemModel item) {
        // The item must not be null; the provider field is compared to a fixed provider string,
        // exact and case-sensitive.
        return !TextUtils.isEmpty(item.contentProvider) && item.contentProvider.equals("MEGOGO");
    }

    public static int setPrIcon(ImageActor actor, VODShortItemModel item) {
        // The drawable is chosen by the item's prLevel and then tinted by writing the tint colour
        // into the actor's colour object; the level is returned so callers can reuse it.
        actor.setImageResource(BitmapCache.getPrLevelDrawable(item.prLevel));
        MiscHelper.setColorFrom(actor.color, R.color.pr_icon_tint_color);

        return item.prLevel;
    }

    public static StringBuilder addFormattedBitrate(StringBuilder sb, long bitrate) {
        // Values up to 1024 print as raw bits, so 1024 gives "1024b" and not "1K".
        if (bitrate <= 0x400) {
            sb.append(bitrate);
            sb.append('b');
        } else {
            long i;
            float rest;

            if (bitrate <= 0x100000) {
                // Shifting right by 10 divides by 1024 to get whole Kbits; the remainder times
                // 10/1024 gives tenths, for example 1536 gives 1 and 5.0, printed "1.5K".
                i = bitrate >> 10;
                rest = (bitrate - (i << 10)) * TEN_PERCENTS_OF_BITRATE_KIBITPS;
            } else {
                i = bitrate >> 20;
                rest = (bitrate - (i << 20)) * TEN_PERCENTS_OF_BITRATE_MIBITPS;
            }

            // Tenths are rounded half up; with 2047 bits rest is about 9.99, it rounds to 10,
            // which then carries into the whole part and prints "2K".
            int tenPercents = (int)rest;

            if (tenPercents + 0.5 <= rest) {
                tenPercents++;
            }

            if (tenPercents >= 10) {
                tenPercents = 0;
                i++;
            }

            sb.append(i);

            // A zero tenth is left out, so 3145728 bits prints "3M" rather than "3.0M".
            if (tenPercents > 0) {
                sb.append('.');
                sb.append(tenPercents);
            }

            // The unit letter uses the same 0x100000 threshold as the branch above, so 'K' always
            // pairs with the Kbit arithmetic.
            sb.append(bitrate <= 0x100000 ? 'K' : 'M');
        }

        return sb;
    }

    public static String formatBitrate(long bitrate) {
        return addFormattedBitrate(new StringBuilder(), bitrate).toString();
    }

    public static Set<String> getLoadedLibs() {
        Set<String> res = new HashSet<>();
        BufferedReader in = null;

        try {
            in = new BufferedReader(new FileReader(
                    new StringBuilder("/proc/").append(android.os.Process.myPid()).append("/maps").toString()));

            String line;

            while ((line = in.readLine()) != null) {
                // Only lines ending in ".so" count, and the Set collapses the several mappings a
                // single library usually has into one entry.
                if (line.endsWith(".so")) {
                    res.add(line.substring(line.lastIndexOf(" ") + 1));
                }
            }
        } catch (Exception e) {
            Log.e(Log.UTIL, e);
        } finally {
            closeQuietly(in);
        }

        return res;
    }

    public static Field retrieveField(Object receiver, String fieldName)
            throws java.lang.NoSuchFieldException, IllegalAccessException, IllegalArgumentException {
        if ((receiver == null) || TextUtils.isEmpty(fieldName)) {
            return null;
        }

        // The search starts at the runtime class and climbs through superclasses, because
        // getDeclaredField only sees fields declared on that exact class, including private ones.
        for (Class<?> clazz = receiver.getClass(); (clazz != null); clazz = clazz.getSuperclass()) {
            try {
                Field f = clazz.getDeclaredField(fieldName);

                if (f != null) {
                    // setAccessible lets callers read private or protected fields; the first match
                    // wins, so a subclass field hides a same-named superclass field.
                    f.setAccessible(true);

                    return f;
                }
            } catch (NoSuchFieldException e) {
                // schedule next iteration.
            }
        }

        // Reached only after Object has been searched without a match; a null receiver or empty
        // name returns null earlier instead of throwing.
        throw new NoSuchFieldException(fieldName);
    }

    public static Method retrieveMethod(Object receiver, String methodName, Class<?>... parameterTypes)
            throws java.lang.NoSuchMethodException, IllegalAccessException, IllegalArgumentException {
        if ((receiver == null) || TextUtils.isEmpty(methodName)) {
            return null;
        }

        // Same upward search as retrieveField, matching both the name and the exact parameter
        // types at each level.
        for (Class<?> clazz = receiver.getClass(); (clazz != null); clazz = clazz.getSuperclass()) {
            try {
                Method m = clazz.getDeclaredMethod(methodName, parameterTypes);

                if (m != null) {
                    m.setAccessible(true);

                    return m;
                }
            } catch (NoSuchMethodException e) {
                // schedule next iteration.
            }
        }

        throw new NoSuchMethodException(methodName);
    }

    public static void dumpLoadedLibs() {
        try {
            Set<String> items = getLoadedLibs();

            if (!items.isEmpty()) {
                Log.trace(Log.UTIL, "Loaded libs:");

                for (String i : items) {
                    Log.trace(Log.UTIL, "\t", i);
                }
            }
        } catch (Exception e) {
            // nop
        }
    }

    /**
     * Appends manufacturer, device and model from Build in the form "Device[a|b|c]" and returns
     * the builder for chaining.
     */
    public static StringBuilder dumpDevice(StringBuilder sb) {
        if (sb == null) {
            sb = new StringBuilder();
        }

        sb.append("Device[");
        sb.append(android.os.Build.MANUFACTURER);
        sb.append('|');
        sb.append(android.os.Build.DEVICE);
        sb.append('|');
        sb.append(android.os.Build.MODEL);
        sb.append(']');

        return sb;
    }

    public static String readSystemProp(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        String res = null;
        BufferedReader stdInput = null;
        Process proc = null;

        try {
            // stderr is merged into stdout so error text is read too and the child cannot block on
            // an unread error stream.
            proc = new ProcessBuilder(SYS_GETPROP_CMD, key).redirectErrorStream(true).start();

            stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            String line;

            // keep the last line of the output
            while ((line = stdInput.readLine()) != null) {
                res = line;
            }

            // destroy runs only after the output has been read to the end; on an exception it is
            // skipped and the result is reset to null.
            proc.destroy();
        } catch (Exception ex) {
            Log.e(Log.UTIL, ex);
            res = null;
        } finally {
            closeQuietly(stdInput);
        }

        return res;
    }

    public static String readSystemPlatformProp() {
        return readSystemProp(PLATFORM_PROP);
    }

    public static int getScreenOrientation(Context ctx) {
        int res;
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();

        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // if the device's natural orientation is portrait:
        if ((((rotation == Surface.ROTATION_0)
            || (rotation == Surface.ROTATION_180)) && (height > width))
            || (((rotation == Surface.ROTATION_90)
            || (rotation == Surface.ROTATION_270)) && (width > height))) {
            // Rotation is relative to the natural orientation, so on portrait-natural devices 90
            // degrees means landscape and 270 means reverse landscape.
            switch (rotation) {
                case Surface.ROTATION_0:
                    res = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    res = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    res = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    res = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.e(Log.UTIL, "Unknown screen orientation. Defaulting to portrait");
                    res = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // if the device's natural orientation is landscape or if the device is square:
            switch (rotation) {
                case Surface.ROTATION_0:
                    res = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    res = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    res = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    res = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Log.e(Log.UTIL, "Unknown screen orientation. Defaulting to landscape");
                    res = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return res;
    }

    public static File writeLogToFile(boolean zip) {
        // A random int in the name makes repeated dumps unlikely to overwrite each other; a
        // negative value keeps its minus sign, for example "Log-42.txt".
        return writeLogToFile("Log" + Integer.toString(new Random().nextInt()) + ".txt", LOGCAT_CMD, zip);
    }

    public static File writeLogToFile(String name, String logCmd, boolean zip) {
        Log.svIf(Log.UTIL, zip, logCmd, "compress");
        Log.svIf(Log.UTIL, !zip, logCmd);

        BufferedReader r = null;
        Writer txt = null;
        ZipOutputStream zos = null;
        Process process = null;
        FileOutputStream os = null;

        File targetFile = null;

        try {
            // The command is run directly and, with the -d flag in LOGCAT_CMD, logcat prints the
            // current buffer and exits, so the read loop below ends.
            process = Runtime.getRuntime().exec(logCmd);

            r = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // The file goes to the root of external storage; with zip the file gets a ".zip"
            // suffix while the entry inside keeps the plain name.
            targetFile = new File(Environment.getExternalStorageDirectory().toString()
                    + File.separator
                    + (zip ? name + ".zip" : name));

            // This is called before the file is created by the output stream, so its return value
            // depends on whether a file already exists at that path.
            targetFile.setReadable(true, false);

            os = new FileOutputStream(targetFile);

            if (zip) {
                zos = new ZipOutputStream(os);

                // The log is stored as a single entry; the writer below encodes it as UTF-8 into
                // that entry.
                ZipEntry ze = new ZipEntry(name);

                zos.putNextEntry(ze);

                txt = new OutputStreamWriter(zos, "UTF-8");
            } else {
                txt = new OutputStreamWriter(os, "UTF-8");
            }

            String line;

            while ((line = r.readLine()) != null) {
                txt.append(line).append('\n');
            }
        } catch (Exception e) {
            Log.e(Log.UTIL, e);
            // Any failure returns null rather than a possibly partial file, although a created
            // file is not deleted.
            targetFile = null;
        } finally {
            if (process != null) {
                process.destroy();
            }

            closeQuietly(r);
            // Closing the writer flushes it and closes the zip stream, which writes the zip
            // directory; os is closed again afterwards as a fallback in case the writer was never
            // created.
            closeQuietly(txt);
            closeQuietly(os);
        }

        return targetFile;
    }

    public static String writeLogToString(boolean compress) {
        return writeLogToString(compress, MAX_LOG_SIZE_KB);
    }

    /**
     * A kiloBytesMax of zero or less falls back to MAX_LOG_SIZE_KB.
     */
    public static String writeLogToString(boolean compress, int kiloBytesMax) {
        Log.sv(Log.UTIL);
        Log.traceIf(Log.UTIL, !compress, "max: ", kiloBytesMax > 0 ? kiloBytesMax : MAX_LOG_SIZE_KB, "Kb");
        Log.traceIf(Log.UTIL, compress, "max: ", kiloBytesMax > 0 ? kiloBytesMax : MAX_LOG_SIZE_KB, "Kb base64");

        String res = null;
        InputStreamReader in = null;
        BufferedReader r = null;
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(LOGCAT_CMD);

            in = new InputStreamReader(process.getInputStream());
            r = new BufferedReader(in);

            String line;
            StringBuilder sb = new StringBuilder();

            while ((line = r.readLine()) != null) {
                sb.append(line + "\n");
            }

            Log.trace(Log.UTIL, "Log length: ", sb.length());

            // An empty capture returns the EMPTY_LOG text instead of an empty string, and that
            // text is still Base64 encoded when compress is set.
            if (TextUtils.isEmpty(sb)) {
                res = EMPTY_LOG;
            } else {
                final int maxBytesCount = (kiloBytesMax > 0 ? kiloBytesMax : MAX_LOG_SIZE_KB)
                                            * 1024; // Kb --> bytes

                // If we need to compress log, then keep only 70% of the max length.
                int maxLogLength = maxBytesCount;
                if (compress) {
                    // Base64 grows text by about 4/3, so keeping 70% keeps the encoded result
                    // under the limit for ASCII logs: 512 KB gives 524288 chars, trimmed to 367001
                    // and encoded to roughly 489336.
                    maxLogLength = (int) (maxLogLength * 0.70f);
                }

                if (maxLogLength < sb.length()) {
                    // Characters are removed from the start, so the newest log lines are the ones
                    // kept; the limit counts chars rather than encoded bytes.
                    sb.delete(0, sb.length() - maxLogLength);
                }

                res = sb.toString();
            }

            if (compress) {
                // Despite the parameter name, no compression happens; the text is only Base64
                // encoded with NO_WRAP, so the output is a single line.
                res = new String(Base64.encode(res.getBytes(), Base64.NO_WRAP));
            }
        } catch (Throwable tr) {
            Log.e(Log.UTIL, tr);
            // Any error, including running out of memory while building the string, returns the
            // EMPTY_LOG text instead of null.
            res = EMPTY_LOG;
        } finally {
            if (process != null) {
                process.destroy();
            }

            closeQuietly(r);
            closeQuietly(in);
        }

        Log.trace(Log.UTIL, "done");

        return res;
    }

    public static void sendEmail(Context ctx, String title, File attach, String[] mails) {
        Log.sv(Log.UTIL, title, mails);

        // Nothing happens without at least one recipient; the subject and optional attachment are
        // set only in that case.
        if ((mails != null) && (mails.length > 0)) {
            Intent i = new Intent(Intent.ACTION_SEND);

            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_EMAIL, mails);
            i.putExtra(Intent.EXTRA_SUBJECT, title);

            if ((attach != null) && attach.exists()) {
                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attach));
            }

            try {
                Intent chooser = Intent.createChooser(i, "");

                // NEW_TASK lets a non-Activity context, such as the application context, start the
                // chooser.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ctx.startActivity(chooser);
            } catch (Exception e) {
                Log.e(Log.UTIL, e);
            }
        }
    }

    public static String getGooglePlayAppLink() {
        // The package name is appended to the store link prefix from string resources.
        return TextHelper.getString(R.string.google_play_app_link) +
                TheApplication.getAppContext().getPackageName();
    }

    public static void dumpAppFolder(Context ctx) {
        if (ctx != null) {
            try {
                Log.trace(Log.UTIL, "App folder tree ...");
                // Dumps the data, cache and external cache folders in turn; the external cache may
                // be null, and dumpFolder skips a null folder.
                dumpFolder(new File(ctx.getApplicationContext().getApplicationInfo().dataDir), 0);

                Log.trace(Log.UTIL, "App cache folder tree ...");
                dumpFolder(ctx.getApplicationContext().getCacheDir(), 0);

                Log.trace(Log.UTIL, "App external cache folder tree ...");
                dumpFolder(ctx.getApplicationContext().getExternalCacheDir(), 0);
            } catch (Throwable tr) {
                Log.e(Log.UTIL, tr);
            }
        }
    }

    private static void dumpFolder(File folder, int level) {
        if ((folder != null) && folder.exists()) {
            String prefix;

            // One tab per nesting level; the root at level 0 has no prefix.
            if (level <= 0) {
                prefix = "";
            } else {
                StringBuilder sb = new StringBuilder();

                for (int i = 0; i < level; i++) {
                    sb.append('\t');
                }

                prefix = sb.toString();
            }

            // Directories are logged with their absolute path and plain files with their name
            // only, each followed by the attribute summary.
            Log.trace(Log.UTIL, prefix, (folder.isDirectory()
                        ? folder.getAbsolutePath()
                        : folder.getName()), dumpAttrs(folder, "[", "]"));

            File[] files = folder.listFiles();

            if (files != null) {
                // dump folders first.
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];

                    if (f.isDirectory()) {
                        dumpFolder(f, level + 1);
                    }
                }

                // dump files.
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];

                    // The extra tab puts a file one level deeper than the folder line it belongs
                    // to.
                    if (f.isFile()) {
                        Log.trace(Log.UTIL, prefix, "\t", f.getName(), dumpAttrs(f, "[", "]"));
                    }
                }
            }
        }
    }

    private static String dumpAttrs(File f, String pref, String post) {
        String res = "";

        try {
            StringBuilder sb = new StringBuilder();

            // A null or missing file yields an empty string, because the prefix and suffix are
            // added only inside this block.
            if ((f != null) && f.exists()) {
                if (pref != null) {
                    sb.append(pref);
                }

                if (f.isDirectory()) {
                    sb.append("D");
                } else {
                    sb.append("F");
                }

                // A hidden readable 10-byte file traces as "[F-h-r|10]", the hidden mark coming
                // before the permission group.
                if (f.isHidden()) {
                    sb.append("-h");
                }

                // The flag ensures a single '-' comes before the r, w and e letters however many
                // are set, for example a readable, writable directory of 4096 bytes gives
                // "[D-rw|4096]".
                boolean sep = false;

                if (f.canRead()) {
                    sb.append('-');
                    sb.append('r');
                    sep = true;
                }

                if (f.canWrite()) {
                    if (!sep) {
                        sb.append('-');
                        sep = true;
                    }

                    sb.append("w");
                }

                if (f.canExecute()) {
                    if (!sep) {
                        sb.append('-');
                    }

                    sb.append("e");
                }

                sb.append('|');
                sb.append(f.length());

                if (post != null) {
                    sb.append(post);
                }
            }

            res = sb.toString();
        } catch (Throwable tr) {
            Log.e(Log.UTIL, tr);
        }

        return res;
    }

    /**
     * Adjust given index to available array boundaries. i.e. if index exceeds the last
     * item of the array then take it from the begining of the array and vice versa.
     *
     * @param size   Array/list size.
     * @param index  Index to be aligned.
     * @return Aligned index.
     */
    public static int alignIndex(int size, int index) {
        // An empty or negative size always returns -1, whatever index was passed.
        if (size <= 0) {
            index = -1;
        } else {
            // Indices wrap around in both directions: with size 5, -7 becomes 3 and 12 becomes 2;
            // the loops take one step per full wrap, so very large indices need many steps.
            while (index < 0) {
                index += size;
            }

            while (index >= size) {
                index -= size;
            }
        }

        return index;
    }

    /**
     * Adjust given index to available list boundaries. i.e. if index exceeds the last
     * item of the list then take it from the begining of the list and vice versa.
     *
     * @param list   List to use.
     * @param index  Index to be aligned.
     * @return Aligned index.
     */
    public static int alignIndex(List<?> list, int index) {
        // A null list counts as size 0, so the result is -1.
        return alignIndex(list != null ? list.size() : 0, index);
    }
}

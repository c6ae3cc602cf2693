package tv.privara.frontstagesdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.Log;

/**
 * Tells the connection kind, and while the monitor runs, tells the listener when it changes.
 * All methods but getNetworkStatus, getRrDelayMillis and getHttpProxy are for the main thread.
 */
public final class NetworkManager {

    public interface ConnectivityListener {
        /**
         * Called on the main thread with the status the device has now.
         */
        void onNetworkConnectivityChanged(NetworkStatus status);
    }

    /**
     * The HTTP proxy the system is set to use.
     */
    public static final class Proxy {
        public final String host;
        public final int port;

        Proxy(String host, int port) {
            this.host = host;
            this.port = port;
        }
    }

    /**
     * How long a request that failed for lack of network waits before it is sent again.
     */
    private static final long RR_DELAY_MS = 10000;

    private static ConnectivityListener sListener;
    private static BroadcastReceiver sReceiver;
    private static NetworkStatus sLastStatus;

    /**
     * Reads the status from the system on each call, so it is current even while the monitor is
     * stopped.
     */
    public static NetworkStatus getNetworkStatus() {
        ConnectivityManager cm = TheApplication.getConnectivityManager();
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return NetworkStatus.OFFLINE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkStatus.WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkStatus.ETHERNET;
            default:
                return NetworkStatus.MOBILE;
        }
    }

    public static long getRrDelayMillis() {
        return RR_DELAY_MS;
    }

    /**
     * @return the system HTTP proxy, or null when none is set
     */
    public static Proxy getHttpProxy() {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        return new Proxy(host, Integer.getInteger("http.proxyPort", 80));
    }

    /**
     * @param listener who hears the changes; null for nobody
     */
    public static void setConnectivityListener(ConnectivityListener listener) {
        sListener = listener;
    }

    /**
     * Starts following connectivity changes; the listener hears each change of status.
     *
     * @param notifyNow true to tell the listener the current status at once, as it may have
     *                  changed while the monitor was stopped
     */
    public static void startNetworkMonitor(boolean notifyNow) {
        sLastStatus = getNetworkStatus();
        Log.i(Log.NETWORK, "Network monitor started:", sLastStatus);
        if (sReceiver == null) {
            sReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onConnectivityChanged(false);
                }
            };
            TheApplication.getAppContext().registerReceiver(sReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (notifyNow) {
            onConnectivityChanged(true);
        }
    }

    public static void stopNetworkMonitor() {
        if (sReceiver != null) {
            TheApplication.getAppContext().unregisterReceiver(sReceiver);
            sReceiver = null;
            Log.i(Log.NETWORK, "Network monitor stopped");
        }
    }

    private static void onConnectivityChanged(boolean always) {
        NetworkStatus status = getNetworkStatus();
        if (always || status != sLastStatus) {
            Log.i(Log.NETWORK, "Network:", sLastStatus, "->", status);
            sLastStatus = status;
            ConnectivityListener listener = sListener;
            if (listener != null) {
                listener.onNetworkConnectivityChanged(status);
            }
        }
    }

    private NetworkManager() {}
}

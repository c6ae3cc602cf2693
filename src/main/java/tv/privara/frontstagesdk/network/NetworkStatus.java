package tv.privara.frontstagesdk.network;

/**
 * The kind of connection the device has now.
 */
public enum NetworkStatus {
    MOBILE("mobile"),
    WIFI("wifi"),
    ETHERNET("ethernet"),
    OFFLINE("offline");

    private final String mUniversal;

    NetworkStatus(String universal) {
        mUniversal = universal;
    }

    public static boolean isOnline(NetworkStatus status) {
        return status != null && status.isOnline();
    }

    public boolean isOnline() {
        return this != OFFLINE;
    }

    /**
     * The name reported to statistics, the same on every platform.
     */
    public String toUniversal() {
        return mUniversal;
    }
}

package tv.privara.frontstagesdk.cache.vod.services.analytics;

/**
 * Analytics session of one VOD playback, fed by the playing content.
 */
public interface VodServiceAnalytics {
    /**
     * Periodic tick while the content plays.
     */
    void onAct();

    void onVideoPrepared(boolean isDeviceBandwidthOk);

    void onBufferingStarted();

    void onBufferingStopped();

    void onHandleErrorCodes(String response, int requestCode, int exceptionCode);
}

// Stand-in for ExoPlayer v1's BandwidthMeter: the network bandwidth estimate's listener.
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter {

  /** Receives bandwidth samples. */
  interface EventListener {

    /**
     * @param elapsedMs time the transfer took.
     * @param bytes bytes transferred.
     * @param bitrate the estimate in bits per second.
     */
    void onBandwidthSample(int elapsedMs, long bytes, long bitrate);

  }

}

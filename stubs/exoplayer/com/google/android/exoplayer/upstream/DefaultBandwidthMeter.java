// Stand-in for ExoPlayer v1's DefaultBandwidthMeter: measures each transfer it hears of and reports its bit rate.
package com.google.android.exoplayer.upstream;

import android.os.Handler;

/**
 * Times each transfer in wall-clock time and posts bytes × 8 / time as the estimate. Transfers
 * that overlap are measured together, from the first start to the last end.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {

  private final Handler eventHandler;
  private final EventListener eventListener;

  private int openTransfers;
  private long startNs;
  private long bytes;

  public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
  }

  @Override
  public synchronized void onTransferStart() {
    if (openTransfers++ == 0) {
      startNs = System.nanoTime();
      bytes = 0;
    }
  }

  @Override
  public synchronized void onBytesTransferred(int count) {
    bytes += count;
  }

  @Override
  public synchronized void onTransferEnd() {
    if (--openTransfers > 0) {
      return;
    }
    final long elapsedNs = Math.max(1, System.nanoTime() - startNs);
    final long sampleBytes = bytes;
    final long bitrate = (long) (sampleBytes * 8e9 / elapsedNs);
    if (eventHandler != null && eventListener != null) {
      eventHandler.post(new Runnable() {
        @Override
        public void run() {
          eventListener.onBandwidthSample((int) (elapsedNs / 1000000), sampleBytes, bitrate);
        }
      });
    }
  }

}

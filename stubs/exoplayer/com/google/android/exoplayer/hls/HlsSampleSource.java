// Stand-in for ExoPlayer v1's HlsSampleSource (the fork's form, over a ChunkSource): loads the chunks its source asks for before playback.
package com.google.android.exoplayer.hls;

import android.os.Handler;

import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.chunk.Chunk;
import com.google.android.exoplayer.chunk.Format;

import java.io.IOException;

/**
 * Prepares by loading every chunk the source asks for (for HLS, a variant's media playlist), then
 * reports the source's duration and variants. It reads no samples.
 */
public final class HlsSampleSource implements SampleSource {

  /** Receives failed loads, on the event handler. */
  public interface EventListener {

    /** A load failed and will be retried. */
    void onLoadError(int sourceId, long bytesLoaded, IOException e);

  }

  private final ChunkSource chunkSource;
  private final Handler eventHandler;
  private final EventListener eventListener;
  private final int eventSourceId;
  private final int minLoadableRetryCount;

  private int errorCount;

  /**
   * @param loadControl, bufferSizeContribution, frameAccurate not used: no samples are buffered.
   * @param minLoadableRetryCount failed loads in a row that are retried before giving up.
   */
  public HlsSampleSource(ChunkSource chunkSource, LoadControl loadControl,
      int bufferSizeContribution, boolean frameAccurate, Handler eventHandler,
      EventListener eventListener, int eventSourceId, int minLoadableRetryCount) {
    this.chunkSource = chunkSource;
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
    this.eventSourceId = eventSourceId;
    this.minLoadableRetryCount = minLoadableRetryCount;
  }

  @Override
  public synchronized boolean prepare() throws IOException {
    Chunk chunk;
    while ((chunk = chunkSource.getChunkOperation(null, 0, 0)) != null) {
      try {
        chunk.load();
      } catch (IOException e) {
        // A retry the chunk source asks for is not counted.
        if (!chunkSource.onChunkLoadError(chunk, e) && ++errorCount > minLoadableRetryCount) {
          throw e;
        }
        notifyLoadError(chunk.bytesLoaded(), e);
        return false;
      }
      errorCount = 0;
      chunkSource.onChunkLoadCompleted(chunk);
    }
    return true;
  }

  @Override
  public long getDurationUs() {
    return chunkSource.getDurationUs();
  }

  /** The current variant's format. */
  @Override
  public Format getFormat() {
    Variant[] variants = chunkSource.getEnabledVariants();
    int index = chunkSource.getCurrentVariantIndex();
    return index >= 0 && index < variants.length ? variants[index].getFormat() : null;
  }

  public Variant[] getEnabledVariants() {
    return chunkSource.getEnabledVariants();
  }

  public int getCurrentVariantIndex() {
    return chunkSource.getCurrentVariantIndex();
  }

  public boolean isLive() {
    return chunkSource.isLive();
  }

  private void notifyLoadError(final long bytesLoaded, final IOException e) {
    if (eventHandler != null && eventListener != null) {
      eventHandler.post(new Runnable() {
        @Override
        public void run() {
          eventListener.onLoadError(eventSourceId, bytesLoaded, e);
        }
      });
    }
  }

}

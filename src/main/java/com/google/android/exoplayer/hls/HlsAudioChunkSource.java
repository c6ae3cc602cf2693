package com.google.android.exoplayer.hls;

import android.net.Uri;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.chunk.Chunk;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;

import java.io.EOFException;
import java.io.IOException;

/**
 * Chunk source for HLS audio.
 */
public class HlsAudioChunkSource extends HlsChunkSource {

  private final AdtsForTsWorkaround adtsForTsWorkaround;

  public HlsAudioChunkSource(DataSource dataSource, String url, HlsPlaylist playlist,
      BandwidthMeter bandwidthMeter, int[] variantIndices, int adaptiveMode,
      AudioCapabilities audioCapabilities) {
    super(dataSource, url, playlist, bandwidthMeter, variantIndices, adaptiveMode,
        audioCapabilities);
    this.adtsForTsWorkaround = new AdtsForTsWorkaround();
  }

  @Override
  protected Extractor createChunkExtractor(Uri uri, long startTimeUs) {
    // Once ADTS-in-TS is suspected, .ts chunks get an AdtsExtractor; all other chunks fall back to
    // the default extractor.
    Extractor adtsForTsExtractor = adtsForTsWorkaround.createChunkExtractor(uri, startTimeUs);
    return adtsForTsExtractor == null ? super.createChunkExtractor(uri, startTimeUs)
        : adtsForTsExtractor;
  }

  @Override
  public boolean onChunkLoadError(Chunk chunk, IOException e) {
    // The workaround is asked only when the base class declines to retry. It returns true at most
    // once, because it sets its flag on the first match. So it triggers a single retry, and every
    // later .ts chunk is extracted as ADTS.
    return super.onChunkLoadError(chunk, e) || adtsForTsWorkaround.onChunkLoadError(chunk, e);
  }

  /**
   * Attempts to detect ADTS-in-TS by looking for failures in .ts chunks, and instantiates
   * {@link AdtsExtractor}s if ADTS-in-TS is suspected.
   */
  private final class AdtsForTsWorkaround {

    private boolean useAdtsForTs;

    public Extractor createChunkExtractor(Uri uri, long startTimeUs) {
      // Returns null for chunks that don't bear the .ts file extension.
      return useAdtsForTs && uri.getLastPathSegment().endsWith(".ts")
          ? new AdtsExtractor(startTimeUs) : null;
    }

    public boolean onChunkLoadError(Chunk chunk, IOException e) {
      // A .ts chunk that hits end of input after some bytes were loaded is taken as a sign of an
      // ADTS-in-TS stream.
      if (!useAdtsForTs && chunk.bytesLoaded() > 0L
          && chunk.dataSpec.uri.getLastPathSegment().endsWith(".ts")
          && e instanceof EOFException) {
        // This flag is never cleared, so the switch lasts for the life of this source.
        useAdtsForTs = true;
        return true;
      }

      return false;
    }

  }

}

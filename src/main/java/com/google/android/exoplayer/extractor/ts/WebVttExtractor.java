/*
 * Gathers the whole WebVTT input into one growing byte array and emits it as a single text sample.
 * It reads 256 bytes per call into a fixed buffer. Once input ends, it commits everything at once
 * on the one track that init declared with the text/vtt format.
 */
package com.google.android.exoplayer.extractor.ts;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;
import com.google.android.exoplayer.extractor.ExtractorOutput;
import com.google.android.exoplayer.extractor.PositionHolder;
import com.google.android.exoplayer.extractor.TrackOutput;
import com.google.android.exoplayer.util.ParsableByteArray;

import java.io.IOException;

/**
 * Web Video Text Tracks (WebVTT) parser.
 */
public class WebVttExtractor implements Extractor {

  /**
   * Construct a WebVttExtractor.
   *
   * @param timestampOffsetUs Timestamp offset; not used.
   */
  public WebVttExtractor(long timestampOffsetUs) {
  }

  // Extractor implementation.

  @Override
  public void init(ExtractorOutput output) {
    this.output = output.track(0);
    this.output.format(MediaFormat.createFormatForMimeType("text/vtt"));
    output.endTracks();
  }

  @Override
  public void seek() {
  }

  @Override
  public int read(ExtractorInput input, PositionHolder seekPosition)
      throws IOException, InterruptedException {
    // A return of -1 means end of input: any bytes gathered so far are emitted first, then -1
    // tells the caller extraction is over, while 0 asks to be called again.
    int currentByteCount = input.read(buffer, 0, buffer.length);
    if (currentByteCount == -1) {
      commitSample();
      return -1;
    }
    consumeBuffer(currentByteCount);
    return 0;
  }

  private void consumeBuffer(int currentByteCount) {
    // Capacity is raised to at least sampleSize plus the new bytes before the copy, so the copy
    // cannot overrun the array.
    growSampleOn(currentByteCount);
    System.arraycopy(buffer, 0, sample, sampleSize, currentByteCount);
    sampleSize += currentByteCount;
  }

  private void commitSample() {
    if (sample != null) {
      // Nothing is emitted if no bytes ever arrived, since sample stays null. Otherwise the whole
      // text goes out as one sample at time 0, and resetting the fields keeps a second call from
      // sending it twice.
      output.sampleData(new ParsableByteArray(sample), sampleSize);
      output.sampleMetadata(0L, 1, sampleSize, 0, null);
      sample = null;
      sampleSize = 0;
    }
  }

  private void growSampleOn(int size) {
    final int oldSampleCapacity = sample != null ? sample.length : 0;
    final int newSampleCapacity = sampleSize + size;

    if (newSampleCapacity > oldSampleCapacity) {
      byte[] newSample = new byte[newSampleCapacity(newSampleCapacity - 1)];

      if (sample != null) {
        System.arraycopy(sample, 0, newSample, 0, sampleSize);
      }
      sample = newSample;
    }
  }

  private static int newSampleCapacity(int min) {
    // The caller passes the needed size minus one. Small sizes grow by a fixed 12 and larger ones
    // by half, so the result always covers the need: a first 256-byte read gives 255+127=382, and
    // needing 512 next gives 511+255=766.
    return min + (min < 6 ?
        SAMPLE_CAPACITY_INCREMENT : min >> 1);
  }

  private static final int BUFFER_SIZE = 256;
  private static final int SAMPLE_CAPACITY_INCREMENT = 12;

  private final byte[] buffer = new byte[BUFFER_SIZE];
  private byte[] sample;
  private int sampleSize;

  private TrackOutput output;

}

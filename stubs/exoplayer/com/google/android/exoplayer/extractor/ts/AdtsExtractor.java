// Stand-in for ExoPlayer v1's AdtsExtractor: an inert AAC (ADTS) extractor; this stand-in loads no media segments.
package com.google.android.exoplayer.extractor.ts;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;
import com.google.android.exoplayer.extractor.ExtractorOutput;
import com.google.android.exoplayer.extractor.PositionHolder;

public final class AdtsExtractor implements Extractor {

  public AdtsExtractor(long firstSampleTimestampUs) {
  }

  @Override
  public void init(ExtractorOutput output) {
  }

  @Override
  public void seek() {
  }

  /** Decodes nothing: every input reads as ended. */
  @Override
  public int read(ExtractorInput input, PositionHolder seekPosition) {
    return -1;
  }

}

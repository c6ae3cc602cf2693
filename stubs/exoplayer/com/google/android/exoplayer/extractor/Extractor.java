// Stand-in for ExoPlayer v1's Extractor (the fork's three-method form).
package com.google.android.exoplayer.extractor;

import java.io.IOException;

public interface Extractor {

  void init(ExtractorOutput output);

  void seek();

  /** Reads some input; returns -1 at the end of the input, 0 otherwise. */
  int read(ExtractorInput input, PositionHolder seekPosition)
      throws IOException, InterruptedException;

}

// Stand-in for ExoPlayer v1's ExtractorInput: the bytes an extractor reads.
package com.google.android.exoplayer.extractor;

import java.io.IOException;

public interface ExtractorInput {

  /** Reads up to length bytes; returns the count read, or -1 at the end of the input. */
  int read(byte[] target, int offset, int length) throws IOException, InterruptedException;

}

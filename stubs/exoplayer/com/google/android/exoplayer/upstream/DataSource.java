// Stand-in for ExoPlayer v1's DataSource: reads one resource at a time.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {

  /** Opens the resource; returns its length in bytes, or -1 if unknown. */
  long open(DataSpec dataSpec) throws IOException;

  /** Reads up to length bytes; returns the count read, or -1 at the end. */
  int read(byte[] buffer, int offset, int length) throws IOException;

  /** Closes the resource; must be called after each open, also a failed one. */
  void close() throws IOException;

}

// Stand-in for ExoPlayer v1's Chunk: one load through a DataSource, handed whole to a subclass.
package com.google.android.exoplayer.chunk;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;
import java.util.Arrays;

public abstract class Chunk {

  public final DataSpec dataSpec;

  private final DataSource dataSource;
  private volatile int bytesLoaded;

  protected Chunk(DataSource dataSource, DataSpec dataSpec) {
    this.dataSource = dataSource;
    this.dataSpec = dataSpec;
  }

  /** Bytes read by the last {@link #load()}, also when it failed part way. */
  public final long bytesLoaded() {
    return bytesLoaded;
  }

  /**
   * Reads the whole resource, then passes it to {@link #consume}. Blocks.
   */
  public final void load() throws IOException {
    byte[] data = new byte[16 * 1024];
    int length = 0;
    bytesLoaded = 0;
    dataSource.open(dataSpec);
    try {
      int read;
      while ((read = dataSource.read(data, length, data.length - length)) != -1) {
        length += read;
        bytesLoaded = length;
        if (length == data.length) {
          data = Arrays.copyOf(data, length * 2);
        }
      }
    } finally {
      dataSource.close();
    }
    consume(data, length);
  }

  /** Takes the loaded bytes; a failure here fails the load. */
  protected abstract void consume(byte[] data, int length) throws IOException;

}

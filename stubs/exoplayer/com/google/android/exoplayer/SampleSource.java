// Stand-in for ExoPlayer v1's SampleSource: the source a renderer reads from (here: playlists only, no samples).
package com.google.android.exoplayer;

import com.google.android.exoplayer.chunk.Format;

import java.io.IOException;

public interface SampleSource {

  /**
   * Loads what the source needs before playback, and, called again while it plays, what is due
   * then (a live playlist's reload). Blocks, so it is called off the main thread.
   *
   * @return true once prepared; false if a load failed and the call should be repeated later.
   * @throws IOException when loading failed more often than the source retries.
   */
  boolean prepare() throws IOException;

  /** Duration in microseconds, or {@link C#UNKNOWN_TIME_US} for live or not yet known. */
  long getDurationUs();

  /** Format of what the source currently plays, or null. */
  Format getFormat();

}

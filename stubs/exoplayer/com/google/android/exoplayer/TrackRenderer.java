// Stand-in for ExoPlayer v1's TrackRenderer: renders nothing, it only holds its SampleSource for the player.
package com.google.android.exoplayer;

import com.google.android.exoplayer.chunk.Format;

import java.io.IOException;

public abstract class TrackRenderer {

  private final SampleSource source;

  protected TrackRenderer(SampleSource source) {
    this.source = source;
  }

  /** See {@link SampleSource#prepare()}. */
  public boolean prepare() throws IOException {
    return source.prepare();
  }

  public long getDurationUs() {
    return source.getDurationUs();
  }

  public Format getFormat() {
    return source.getFormat();
  }

}

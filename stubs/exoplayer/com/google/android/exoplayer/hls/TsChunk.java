// Stand-in for ExoPlayer v1's TsChunk (type only: this stand-in loads no media segments).
package com.google.android.exoplayer.hls;

public final class TsChunk {

  private TsChunk() {}

}

// Stand-in for ExoPlayer v1's PositionHolder (type only: no extractor here asks to seek).
package com.google.android.exoplayer.extractor;

public final class PositionHolder {

  private PositionHolder() {}

}

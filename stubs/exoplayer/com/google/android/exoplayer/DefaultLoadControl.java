// Stand-in for ExoPlayer v1's DefaultLoadControl (nothing is buffered here).
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.Allocator;

public final class DefaultLoadControl implements LoadControl {

  public DefaultLoadControl(Allocator allocator) {
  }

}

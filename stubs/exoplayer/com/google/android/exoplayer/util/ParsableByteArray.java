// Stand-in for ExoPlayer v1's ParsableByteArray (type only: nothing reads samples here).
package com.google.android.exoplayer.util;

public final class ParsableByteArray {

  public ParsableByteArray(byte[] data) {
  }

}

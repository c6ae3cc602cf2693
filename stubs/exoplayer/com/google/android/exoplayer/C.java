// Stand-in for ExoPlayer v1's constants class C.
package com.google.android.exoplayer;

public final class C {

  /** A duration in microseconds that is not known, e.g. that of a live playlist. */
  public static final long UNKNOWN_TIME_US = -1;

  private C() {}

}

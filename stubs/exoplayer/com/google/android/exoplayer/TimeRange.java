// Stand-in for ExoPlayer v1's TimeRange (seek range; this stand-in never reports one).
package com.google.android.exoplayer;

public final class TimeRange {

  private TimeRange() {}

}

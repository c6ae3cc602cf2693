// Stand-in for ExoPlayer v1's Assertions: state checks that throw.
package com.google.android.exoplayer.util;

public final class Assertions {

  private Assertions() {}

  /** @throws IllegalStateException if expression is false. */
  public static void checkState(boolean expression) {
    if (!expression) {
      throw new IllegalStateException();
    }
  }

}

// Stand-in for ExoPlayer v1's ExoPlaybackException: wraps what went wrong while playing.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {

  public ExoPlaybackException(Throwable cause) {
    super(cause);
  }

}

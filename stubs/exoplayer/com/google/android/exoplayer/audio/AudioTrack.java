// Stand-in for ExoPlayer v1's AudioTrack: only its two failure types (no audio is output here).
package com.google.android.exoplayer.audio;

public final class AudioTrack {

  /** Thrown when the platform audio track cannot be set up. */
  public static final class InitializationException extends Exception {
  }

  /** Thrown when writing to the platform audio track fails. */
  public static final class WriteException extends Exception {
  }

  private AudioTrack() {}

}

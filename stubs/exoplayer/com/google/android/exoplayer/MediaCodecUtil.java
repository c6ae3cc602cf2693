// Stand-in for ExoPlayer v1's MediaCodecUtil: only its decoder query failure.
package com.google.android.exoplayer;

public final class MediaCodecUtil {

  /** Thrown when the device's decoders cannot be queried. */
  public static class DecoderQueryException extends Exception {
  }

  private MediaCodecUtil() {}

}

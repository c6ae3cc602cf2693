// Stand-in for ExoPlayer v1's MediaCodecTrackRenderer: a renderer that would decode through MediaCodec (decodes nothing here).
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

  /** Thrown when a decoder cannot be set up. */
  public static class DecoderInitializationException extends Exception {
  }

  protected MediaCodecTrackRenderer(SampleSource source) {
    super(source);
  }

}

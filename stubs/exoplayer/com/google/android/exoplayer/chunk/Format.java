// Stand-in for ExoPlayer v1's chunk Format: what an HLS variant declares (-1 / null where it says nothing).
package com.google.android.exoplayer.chunk;

public final class Format {

  public final String id;
  public final String mimeType;
  public final int width;
  public final int height;
  /** Not declared by an HLS variant, so always -1. */
  public final float frameRate = -1f;
  /** Not declared by an HLS variant, so always -1. */
  public final int numChannels = -1;
  /** Not declared by an HLS variant, so always -1. */
  public final int audioSamplingRate = -1;
  /** Bits per second; -1 if unknown. */
  public final int bitrate;
  /** Not declared by an HLS variant, so always null. */
  public final String language = null;
  public final String codecs;

  public Format(String id, String mimeType, int width, int height, int bitrate, String codecs) {
    this.id = id;
    this.mimeType = mimeType;
    this.width = width;
    this.height = height;
    this.bitrate = bitrate;
    this.codecs = codecs;
  }

}

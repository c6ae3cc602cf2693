// Stand-in for ExoPlayer v1's MediaFormat: a track's MIME type and the largest video size it may switch to.
package com.google.android.exoplayer;

public final class MediaFormat {

  public final String mimeType;
  /** Largest video size an adaptive source may switch to; -1 if not set. */
  public int maxWidth = -1, maxHeight = -1;

  private MediaFormat(String mimeType) {
    this.mimeType = mimeType;
  }

  public static MediaFormat createFormatForMimeType(String mimeType) {
    return new MediaFormat(mimeType);
  }

}

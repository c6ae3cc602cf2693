// Stand-in for ExoPlayer v1's HlsPlaylist (the fork's int type): a parsed HLS playlist.
package com.google.android.exoplayer.hls;

public abstract class HlsPlaylist {

  public static final int TYPE_MASTER = 0;
  public static final int TYPE_MEDIA = 1;

  /** The URL string the playlist was loaded from, exactly as requested. */
  public final String baseUri;
  /** {@link #TYPE_MASTER} or {@link #TYPE_MEDIA}. */
  public final int type;

  protected HlsPlaylist(String baseUri, int type) {
    this.baseUri = baseUri;
    this.type = type;
  }

}

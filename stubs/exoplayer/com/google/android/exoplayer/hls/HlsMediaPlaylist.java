// Stand-in for ExoPlayer v1's HlsMediaPlaylist: a media playlist's timing (segments are not kept).
package com.google.android.exoplayer.hls;

public final class HlsMediaPlaylist extends HlsPlaylist {

  /** #EXT-X-MEDIA-SEQUENCE: sequence number of the first segment (0 if absent). */
  public final int mediaSequence;
  /** #EXT-X-TARGETDURATION in seconds (-1 if absent). */
  public final int targetDurationSecs;
  /** Sum of the #EXTINF durations. */
  public final long durationUs;
  /** No #EXT-X-ENDLIST: the server may still append segments. */
  public final boolean live;

  public HlsMediaPlaylist(String baseUri, int mediaSequence, int targetDurationSecs,
      long durationUs, boolean live) {
    super(baseUri, TYPE_MEDIA);
    this.mediaSequence = mediaSequence;
    this.targetDurationSecs = targetDurationSecs;
    this.durationUs = durationUs;
    this.live = live;
  }

}

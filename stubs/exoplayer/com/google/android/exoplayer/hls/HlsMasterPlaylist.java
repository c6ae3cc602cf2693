// Stand-in for ExoPlayer v1's HlsMasterPlaylist (with the fork's rendition lists).
package com.google.android.exoplayer.hls;

import java.util.List;

public final class HlsMasterPlaylist extends HlsPlaylist {

  /** The #EXT-X-STREAM-INF entries, in playlist order. */
  public final List<Variant> variants;
  /** TYPE=AUDIO renditions; each one's index is its position here. */
  public final List<HlsMedia> audios;
  /** TYPE=SUBTITLES renditions; each one's index is its position here. */
  public final List<HlsMedia> subtitles;

  public HlsMasterPlaylist(String baseUri, List<Variant> variants, List<HlsMedia> audios,
      List<HlsMedia> subtitles) {
    super(baseUri, TYPE_MASTER);
    this.variants = variants;
    this.audios = audios;
    this.subtitles = subtitles;
  }

}

// Stand-in for ExoPlayer v1's HLS Variant (with the fork's groups and rendition lists).
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.Format;

import java.util.List;

/**
 * One #EXT-X-STREAM-INF entry, or the single stream of a media playlist loaded directly.
 */
public final class Variant {

  /** The media playlist's URL as written, relative to the master's. */
  public final String url;
  public final String audioGroup;
  public final String videoGroup;
  public final String closedCaptionsGroup;
  /** Renditions of the variant's VIDEO, AUDIO and SUBTITLES groups, in master order. */
  public final List<HlsMedia> videos, audios, subtitles;

  private final Format format;

  public Variant(String url, Format format, String audioGroup, String videoGroup,
      String closedCaptionsGroup, List<HlsMedia> videos, List<HlsMedia> audios,
      List<HlsMedia> subtitles) {
    this.url = url;
    this.format = format;
    this.audioGroup = audioGroup;
    this.videoGroup = videoGroup;
    this.closedCaptionsGroup = closedCaptionsGroup;
    this.videos = videos;
    this.audios = audios;
    this.subtitles = subtitles;
  }

  public Format getFormat() {
    return format;
  }

}

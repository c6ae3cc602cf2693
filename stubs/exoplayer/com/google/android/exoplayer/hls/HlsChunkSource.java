// Stand-in for ExoPlayer v1's HlsChunkSource (the fork's form, a ChunkSource): picks a variant and loads its media playlist.
package com.google.android.exoplayer.hls;

import android.net.Uri;
import android.os.SystemClock;

import com.google.android.exoplayer.C;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.chunk.Chunk;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer.extractor.ts.WebVttExtractor;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.util.UriUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Given a master playlist, it enables the variants at the given indices and starts on the first
 * of them (or on the one with the highest BANDWIDTH); its only chunk is that variant's media
 * playlist, loaded through the given DataSource. Given a media playlist, that playlist is its
 * single, already loaded variant. A live media playlist (no #EXT-X-ENDLIST) is due for a reload
 * half its target duration after its last load, as ExoPlayer reloads one. It never switches
 * variants and loads no media segments.
 */
public class HlsChunkSource implements ChunkSource {

  public static final int ADAPTIVE_MODE_NONE = 0;
  public static final int ADAPTIVE_MODE_SPLICE = 1;

  private static final String MIME_TYPE_M3U8 = "application/x-mpegURL";

  private final DataSource dataSource;
  private final String baseUri;
  private final int adaptiveMode;
  private final Variant[] enabledVariants;
  private final HlsMediaPlaylist[] mediaPlaylists;
  private final int selectedVariantIndex;
  /** {@link SystemClock#elapsedRealtime()} of the last load of the selected media playlist. */
  private long loadedAtMs;
  private final HlsPlaylistParser playlistParser = new HlsPlaylistParser();

  public HlsChunkSource(DataSource dataSource, String playlistUrl, HlsPlaylist playlist,
      BandwidthMeter bandwidthMeter, int[] variantIndices, int adaptiveMode,
      AudioCapabilities audioCapabilities) {
    this(dataSource, playlistUrl, playlist, bandwidthMeter, variantIndices, adaptiveMode,
        audioCapabilities, false);
  }

  /**
   * @param variantIndices indices into a master playlist's variants; null enables all.
   * @param bandwidthMeter not used: the source stays on the variant it starts with.
   * @param audioCapabilities not used: nothing is decoded.
   * @param startVideoFromHighestBandwidth start on the enabled variant with the highest BANDWIDTH
   *     instead of the first one.
   */
  public HlsChunkSource(DataSource dataSource, String playlistUrl, HlsPlaylist playlist,
      BandwidthMeter bandwidthMeter, int[] variantIndices, int adaptiveMode,
      AudioCapabilities audioCapabilities, boolean startVideoFromHighestBandwidth) {
    this.dataSource = dataSource;
    this.baseUri = playlist.baseUri;
    this.adaptiveMode = adaptiveMode;
    if (playlist.type == HlsPlaylist.TYPE_MASTER) {
      List<Variant> variants = ((HlsMasterPlaylist) playlist).variants;
      enabledVariants = new Variant[variantIndices != null ? variantIndices.length : variants.size()];
      for (int i = 0; i < enabledVariants.length; i++) {
        enabledVariants[i] = variants.get(variantIndices != null ? variantIndices[i] : i);
      }
      mediaPlaylists = new HlsMediaPlaylist[enabledVariants.length];
    } else {
      List<HlsMedia> none = Collections.emptyList();
      enabledVariants = new Variant[] {new Variant(playlistUrl,
          new Format("0", MIME_TYPE_M3U8, -1, -1, -1, null), null, null, null, none, none, none)};
      mediaPlaylists = new HlsMediaPlaylist[] {(HlsMediaPlaylist) playlist};
      loadedAtMs = SystemClock.elapsedRealtime();
    }
    int selected = 0;
    if (startVideoFromHighestBandwidth) {
      for (int i = 1; i < enabledVariants.length; i++) {
        if (enabledVariants[i].getFormat().bitrate > enabledVariants[selected].getFormat().bitrate) {
          selected = i;
        }
      }
    }
    selectedVariantIndex = selected;
  }

  /** Unknown until the media playlist is loaded, and for a live playlist. */
  @Override
  public long getDurationUs() {
    HlsMediaPlaylist playlist = mediaPlaylists[selectedVariantIndex];
    return playlist == null || playlist.live ? C.UNKNOWN_TIME_US : playlist.durationUs;
  }

  /** The selected variant's media playlist while it is not loaded yet or a live reload is due, else null. */
  @Override
  public Chunk getChunkOperation(TsChunk previous, long playbackPositionUs,
      long bufferedDurationUs) {
    HlsMediaPlaylist playlist = mediaPlaylists[selectedVariantIndex];
    if (playlist != null && (!playlist.live
        || SystemClock.elapsedRealtime() - loadedAtMs < playlist.targetDurationSecs * 1000L / 2)) {
      return null;
    }
    Uri uri = UriUtil.resolveToUri(baseUri, enabledVariants[selectedVariantIndex].url);
    return new MediaPlaylistChunk(new DataSpec(uri), selectedVariantIndex);
  }

  /** Sets the largest size among the enabled variants, unless the source is not adaptive. */
  @Override
  public void getMaxVideoDimensions(MediaFormat out) {
    if (adaptiveMode == ADAPTIVE_MODE_NONE) {
      return;
    }
    for (Variant variant : enabledVariants) {
      out.maxWidth = Math.max(out.maxWidth, variant.getFormat().width);
      out.maxHeight = Math.max(out.maxHeight, variant.getFormat().height);
    }
  }

  @Override
  public void onChunkLoadCompleted(Chunk chunk) {
    if (chunk instanceof MediaPlaylistChunk) {
      ((MediaPlaylistChunk) chunk).store();
    }
  }

  /** Asks for no extra retry; the sample source retries on its own. */
  @Override
  public boolean onChunkLoadError(Chunk chunk, IOException e) {
    return false;
  }

  @Override
  public Variant[] getEnabledVariants() {
    return enabledVariants;
  }

  @Override
  public int getCurrentVariantIndex() {
    return selectedVariantIndex;
  }

  @Override
  public boolean isLive() {
    HlsMediaPlaylist playlist = mediaPlaylists[selectedVariantIndex];
    return playlist != null && playlist.live;
  }

  /**
   * The extractor for a media segment, by file extension: WebVTT or ADTS (AAC); null for other
   * containers, since this stand-in loads no segments and has no TS extractor.
   */
  protected Extractor createChunkExtractor(Uri uri, long startTimeUs) {
    String name = uri.getLastPathSegment();
    if (name != null && (name.endsWith(".vtt") || name.endsWith(".webvtt"))) {
      return new WebVttExtractor(startTimeUs);
    }
    if (name != null && name.endsWith(".aac")) {
      return new AdtsExtractor(startTimeUs);
    }
    return null;
  }

  /** Loads and parses one variant's media playlist; {@link #store} keeps it in its source. */
  private final class MediaPlaylistChunk extends Chunk {

    private final int variantIndex;
    private HlsMediaPlaylist result;

    MediaPlaylistChunk(DataSpec dataSpec, int variantIndex) {
      super(dataSource, dataSpec);
      this.variantIndex = variantIndex;
    }

    @Override
    protected void consume(byte[] data, int length) throws IOException {
      HlsPlaylist playlist = playlistParser.parse(dataSpec.uri.toString(),
          new ByteArrayInputStream(data, 0, length));
      if (playlist.type != HlsPlaylist.TYPE_MEDIA) {
        throw new ParserException("Not a media playlist: " + dataSpec.uri);
      }
      result = (HlsMediaPlaylist) playlist;
    }

    void store() {
      mediaPlaylists[variantIndex] = result;
      loadedAtMs = SystemClock.elapsedRealtime();
    }

  }

}

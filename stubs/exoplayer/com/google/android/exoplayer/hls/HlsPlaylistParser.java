// Stand-in for ExoPlayer v1's HlsPlaylistParser: parses HLS master and media playlists.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A playlist with an #EXT-X-STREAM-INF tag is a master playlist, any other one a media playlist.
 * <p>
 * Master: each #EXT-X-STREAM-INF (BANDWIDTH, RESOLUTION, CODECS, and the AUDIO, VIDEO, SUBTITLES
 * and CLOSED-CAPTIONS groups) and the URI line after it make a {@link Variant}; each #EXT-X-MEDIA
 * (TYPE, GROUP-ID, NAME, LANGUAGE, DEFAULT, AUTOSELECT, URI) makes an {@link HlsMedia} whose index
 * is its position among the renditions of its type. CLOSED-CAPTIONS renditions travel inside the
 * video stream and are not listed.
 * <p>
 * Media: #EXT-X-TARGETDURATION, #EXT-X-MEDIA-SEQUENCE, the sum of the #EXTINF durations, and
 * #EXT-X-ENDLIST (present: VOD; absent: live).
 */
public final class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist> {

  /**
   * Reads the whole stream into trimmed, non-empty lines with byte-order marks removed, and
   * rejects it unless the first line starts with #EXTM3U. It then scans every line once to choose
   * a parser: parseMaster if any #EXT-X-STREAM-INF is present, otherwise parseMedia, each working
   * on that line list.
   */
  private static final String MIME_TYPE_M3U8 = "application/x-mpegURL";
  private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

  @Override
  public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
    List<String> lines = new ArrayList<>();
    String line;
    while ((line = reader.readLine()) != null) {
      line = line.replace("\uFEFF", "").trim();
      if (!line.isEmpty()) {
        lines.add(line);
      }
    }
    if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
      throw new ParserException("Not an HLS playlist (no #EXTM3U): " + connectionUrl);
    }
    for (String tag : lines) {
      if (tag.startsWith("#EXT-X-STREAM-INF:")) {
        return parseMaster(connectionUrl, lines);
      }
    }
    return parseMedia(connectionUrl, lines);
  }

  private static HlsMasterPlaylist parseMaster(String baseUri, List<String> lines)
      throws ParserException {
    List<Map<String, String>> renditions = new ArrayList<>();
    List<Map<String, String>> streams = new ArrayList<>();
    List<String> streamUrls = new ArrayList<>();
    Map<String, String> pendingStream = null;
    for (String line : lines) {
      if (line.startsWith("#EXT-X-MEDIA:")) {
        renditions.add(attributes(line));
      } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
        pendingStream = attributes(line);
      } else if (!line.startsWith("#") && pendingStream != null) {
        streams.add(pendingStream);
        streamUrls.add(line);
        pendingStream = null;
      }
    }

    List<HlsMedia> videos = new ArrayList<>();
    List<HlsMedia> audios = new ArrayList<>();
    List<HlsMedia> subtitles = new ArrayList<>();
    for (Map<String, String> rendition : renditions) {
      String type = rendition.get("TYPE");
      List<HlsMedia> list;
      int mediaType;
      if ("AUDIO".equals(type)) {
        list = audios;
        mediaType = HlsMedia.TYPE_AUDIO;
      } else if ("SUBTITLES".equals(type)) {
        list = subtitles;
        mediaType = HlsMedia.TYPE_SUBTITLES;
      } else if ("VIDEO".equals(type)) {
        list = videos;
        mediaType = HlsMedia.TYPE_VIDEO;
      } else {
        continue;
      }
      list.add(new HlsMedia(list.size(), mediaType, rendition.get("NAME"), rendition.get("URI"),
          rendition.get("GROUP-ID"), rendition.get("LANGUAGE"),
          "YES".equals(rendition.get("DEFAULT")), "YES".equals(rendition.get("AUTOSELECT"))));
    }

    List<Variant> variants = new ArrayList<>();
    for (int i = 0; i < streams.size(); i++) {
      Map<String, String> stream = streams.get(i);
      int width = -1;
      int height = -1;
      String resolution = stream.get("RESOLUTION");
      if (resolution != null) {
        int x = resolution.indexOf('x');
        width = parseInt(x < 0 ? resolution : resolution.substring(0, x), "RESOLUTION");
        height = parseInt(x < 0 ? null : resolution.substring(x + 1), "RESOLUTION");
      }
      Format format = new Format(Integer.toString(i), MIME_TYPE_M3U8, width, height,
          parseInt(stream.get("BANDWIDTH"), "BANDWIDTH"), stream.get("CODECS"));
      String audioGroup = stream.get("AUDIO");
      String videoGroup = stream.get("VIDEO");
      variants.add(new Variant(streamUrls.get(i), format, audioGroup, videoGroup,
          stream.get("CLOSED-CAPTIONS"), inGroup(videos, videoGroup), inGroup(audios, audioGroup),
          inGroup(subtitles, stream.get("SUBTITLES"))));
    }
    if (variants.isEmpty()) {
      throw new ParserException("#EXT-X-STREAM-INF without a URI line: " + baseUri);
    }
    return new HlsMasterPlaylist(baseUri, variants, audios, subtitles);
  }

  private static HlsMediaPlaylist parseMedia(String baseUri, List<String> lines)
      throws ParserException {
    int mediaSequence = 0;
    int targetDurationSecs = -1;
    long durationUs = 0;
    boolean live = true;
    // This loop skips segment URI lines, #EXT-X-KEY, #EXT-X-BYTERANGE and #EXT-X-DISCONTINUITY,
    // whereas ExoPlayer's parser records each segment with its URI, encryption key and byte range.
    // Only timing survives here.
    for (String line : lines) {
      if (line.startsWith("#EXT-X-TARGETDURATION:")) {
        targetDurationSecs = parseInt(value(line), "#EXT-X-TARGETDURATION");
      } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
        mediaSequence = parseInt(value(line), "#EXT-X-MEDIA-SEQUENCE");
      } else if (line.startsWith("#EXTINF:")) {
        String value = value(line);
        int comma = value.indexOf(',');
        durationUs += Math.round(
            parseDouble(comma < 0 ? value : value.substring(0, comma), "#EXTINF") * 1000000);
      } else if (line.equals("#EXT-X-ENDLIST")) {
        live = false;
      }
    }
    return new HlsMediaPlaylist(baseUri, mediaSequence, targetDurationSecs, durationUs, live);
  }

  /** The renditions of the given group; empty for no group. */
  private static List<HlsMedia> inGroup(List<HlsMedia> medias, String group) {
    List<HlsMedia> members = new ArrayList<>();
    for (HlsMedia media : medias) {
      if (group != null && group.equals(media.group)) {
        members.add(media);
      }
    }
    return members;
  }

  /** A tag's attribute list, with quotes removed from quoted values. */
  private static Map<String, String> attributes(String line) {
    Map<String, String> attributes = new HashMap<>();
    Matcher matcher = ATTRIBUTE.matcher(value(line));
    while (matcher.find()) {
      String value = matcher.group(2);
      if (value.length() >= 2 && value.startsWith("\"")) {
        value = value.substring(1, value.length() - 1);
      }
      attributes.put(matcher.group(1), value);
    }
    return attributes;
  }

  private static String value(String tagLine) {
    return tagLine.substring(tagLine.indexOf(':') + 1).trim();
  }

  private static int parseInt(String value, String name) throws ParserException {
    try {
      if (value != null) {
        return Integer.parseInt(value.trim());
      }
    } catch (NumberFormatException e) {
      // Reported below.
    }
    throw new ParserException("Bad or missing " + name + ": " + value);
  }

  private static double parseDouble(String value, String name) throws ParserException {
    try {
      return Double.parseDouble(value.trim());
    } catch (NumberFormatException e) {
      throw new ParserException("Bad " + name + ": " + value);
    }
  }

}

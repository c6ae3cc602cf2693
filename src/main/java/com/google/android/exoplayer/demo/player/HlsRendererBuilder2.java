/*
 * Builds the video, audio and text renderers for an HLS stream once all of its playlists have been
 * fetched. buildRenderers resets the builder's state and fetches the top-level URL. If the result
 * is a master playlist, one fetch is started for each alternate audio and subtitle playlist, and
 * the pending counters audiosFetch and subsFetch track how many remain. Once both counters reach
 * zero, everythingLoaded builds the chunk sources and renderers and hands them to the player's
 * callback. Each fetch goes through HlsPlaylistFetcher, which retries on the player's main looper
 * with a growing delay.
 */
package com.google.android.exoplayer.demo.player;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.chunk.VideoFormatSelectorUtil;
import com.google.android.exoplayer.hls.HlsAudioChunkSource;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsMedia;
import com.google.android.exoplayer.hls.HlsMediaPlaylist;
import com.google.android.exoplayer.hls.HlsMultiTrackChunkSource;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.text.SubtitleParser;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.text.eia608.Eia608TrackRenderer;
import com.google.android.exoplayer.text.webvtt.WebvttParser;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Assertions;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.google.android.exoplayer.util.UriUtil;

import java.io.IOException;
import java.util.List;

import org.norbelor.cdn_sdk.api;

/**
 * A {@link DemoPlayer.RendererBuilder} for HLS.
 */
public class HlsRendererBuilder2 implements DemoPlayer.RendererBuilder,
        ManifestFetcher.ManifestCallback<HlsPlaylist> {

    /**
     * Main media buffers are 64 segments of 256 KiB, so BUFFER_SIZE is 16 MiB.
     */
    private static final int BUFFER_SEGMENT_SIZE = 256 * 1024;
    private static final int BUFFER_SEGMENTS = 64;
    private static final int BUFFER_SIZE = BUFFER_SEGMENT_SIZE * BUFFER_SEGMENTS;
    /**
     * Subtitle buffers are 2 segments of 64 KiB, so TEXT_BUFFER_SIZE is 128 KiB.
     */
    private static final int TEXT_BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int TEXT_BUFFER_SEGMENTS = 2;
    private static final int TEXT_BUFFER_SIZE = TEXT_BUFFER_SEGMENT_SIZE * TEXT_BUFFER_SEGMENTS;

    /**
     * A playlist fetch is retried this many times before its error reaches the callback; with 7,
     * the eighth consecutive failure is reported.
     */
    private static final int DEFAULT_MIN_MANIFEST_RETRY_COUNT = 7;
    private static final int DEFAULT_MIN_DATA_RETRY_COUNT = 7;

    private final Context context;
    private final String userAgent;
    private final String url;

    private final boolean strictSubsParsing;
    private final AudioCapabilities audioCapabilities;
    private final boolean isVideoAdaptive;
    private final boolean startVideoFromHighestBandwidth;
    private final boolean useHola;
    /**
     * Set only by everythingLoaded, and reused as the fallback source for muxed audio and embedded
     * captions.
     */
    private HlsSampleSource videoSampleSource;
    /**
     * Indexed by HlsMedia.index; a slot stays null until a fetched playlist is matched to that
     * entry.
     */
    private HlsMediaPlaylist[] audioPlaylists, subsPlaylists;
    /**
     * Stays null when the top-level URL is itself a media playlist.
     */
    private HlsMasterPlaylist masterPlaylist;
    private DemoPlayer.RendererBuilderCallback callback;
    private DemoPlayer player;



    /**
     * Defaults to adaptive video, starting from the normal variant rather than the highest
     * bandwidth, and the default URI data source.
     */
    public HlsRendererBuilder2(Context context, String userAgent, String url,
            AudioCapabilities audioCapabilities, boolean strictSubsParsing)
    {
      this(context, userAgent, url, audioCapabilities, strictSubsParsing, true, false, false);
    }

    public HlsRendererBuilder2(Context context, String userAgent, String url,
        AudioCapabilities audioCapabilities, boolean strictSubsParsing, boolean isVideoAdaptive,
        boolean startVideoFromHighestBandwidth, boolean useHola) {
        this.url = url;
        this.context = context;
        this.userAgent = userAgent;
        this.isVideoAdaptive = isVideoAdaptive;
        this.audioCapabilities = audioCapabilities;
        this.strictSubsParsing = strictSubsParsing;
        this.startVideoFromHighestBandwidth = startVideoFromHighestBandwidth;
        this.useHola = useHola;
    }

    /**
     * Returns null until the renderers have been built.
     */
    public HlsSampleSource getVideoSampleSource() {
      return videoSampleSource;
    }

    public HlsMasterPlaylist getMasterPlaylist() {
      return masterPlaylist;
    }

    public String getUrl() {
      return url;
    }

    /**
     * Clears per-build state so the same builder can serve a later buildRenderers call without
     * leftover playlists or counters.
     */
    private void recycle() {
        player = null;
        callback = null;
        videoSampleSource = null;
        subsFetched = subsFetch = 0;
        audiosFetched = audiosFetch = 0;
        masterPlaylist = null;
        subsPlaylists = audioPlaylists = null;
    }

    /**
     * Each URL gets its own fetcher, so retry counts are kept per playlist; callbacks are
     * delivered on the player's main looper.
     */
    private HlsPlaylistFetcher makeManifestFetcher(String url,
        ManifestFetcher.ManifestCallback<HlsPlaylist> callback) {
      return new HlsPlaylistFetcher(url, context, userAgent, getLooper(), callback);
    }


    /**
     * Valid only after buildRenderers has set player.
     */
    private Handler getHandler() { return player.getMainHandler(); }
    private Looper getLooper() { return getHandler().getLooper(); }
    @Override
    public void buildRenderers(DemoPlayer player, DemoPlayer.RendererBuilderCallback callback) {
        // The reset must come before the new player and callback are stored, because recycle nulls
        // both.
        recycle();
        this.player = player;
        this.callback = callback;

        makeManifestFetcher(url, this).fetch();
    }

    @Override
    public void onSingleManifestError(IOException e) {
        callback.onRenderersError(e);
    }

    /**
     * Handles the top-level playlist. For a master playlist, both load methods set their counters
     * before isMediaLoaded is checked. If it lists no alternate media, or the URL was a media
     * playlist whose counters recycle left at zero, the renderers are built at once from this
     * manifest.
     */
    @Override
    public void onSingleManifest(HlsPlaylist manifest) {
        if (manifest.type == 0) { // master playlist
          masterPlaylist = (HlsMasterPlaylist)manifest;
          loadSubtitles(); loadAudios();
        }
        if (isMediaLoaded())
          everythingLoaded(manifest);
    }
    private void onManifestLoadingAttemptError(int loadExceptionCount, int minRetries, IOException ioe) {
        callback.onManifestLoadingAttemptError(loadExceptionCount, minRetries, ioe);
    }
    /**
     * True when no alternate audio or subtitle fetch is still pending.
     */
    private boolean isMediaLoaded() {
      return audiosFetch==0 && subsFetch==0;
    }

    /*
     * audios
     */
    private int audiosFetch, audiosFetched;

    /**
     * Resolves the media entry's URI against the master playlist's base URI. The same string is
     * later compared with a fetched playlist's baseUri to decide which slot the playlist fills.
     */
    private String makeMediaUrl(HlsMedia media) {
      Uri uri = UriUtil.resolveToUri(masterPlaylist.baseUri, media.uri);
      return uri.toString();
    }

    /**
     * Counts the pending fetches up front, then subtracts the entries that have no URI, so the
     * counter equals the number of fetches actually started. Example: three audio entries, one
     * with an empty URI, leaves audiosFetch at 2.
     */
    private void loadAudios() {
      audiosFetch = masterPlaylist.audios.size();
      if (audiosFetch>0) {
        // Sized to every listed entry, so that HlsMedia.index can address the array directly.
        audioPlaylists = new HlsMediaPlaylist[audiosFetch];
        ManifestFetcher.ManifestCallback<HlsPlaylist>
          medCb = makeManifestCallback(masterPlaylist.audios);
        for (HlsMedia media : masterPlaylist.audios) {
          if (TextUtils.isEmpty(media.uri)) {
              audiosFetch--;
              continue;
          }
          makeManifestFetcher(makeMediaUrl(media), medCb).fetch();
        }
      }
    }

    /*
     * subtitles
     */
    private int subsFetch, subsFetched;

    /**
     * Works the same way as loadAudios, but for subtitle entries and subsFetch.
     */
    private void loadSubtitles() {
      subsFetch = masterPlaylist.subtitles.size();
      if (subsFetch>0) {
        subsPlaylists = new HlsMediaPlaylist[subsFetch];
        ManifestFetcher.ManifestCallback<HlsPlaylist>
          medCb = makeManifestCallback(masterPlaylist.subtitles);
        for (HlsMedia media : masterPlaylist.subtitles) {
          if (TextUtils.isEmpty(media.uri)) {
              subsFetch--;
              continue;
          }
          makeManifestFetcher(makeMediaUrl(media), medCb).fetch();
        }
      }
    }

    /**
     * Builds a callback shared by all fetches of one media list. The type of the first entry
     * decides which counters and array the callback uses (1 for audio, 2 for subtitles), so the
     * list must be non-empty; both callers only get here when their list has entries.
     */
    ManifestFetcher.ManifestCallback<HlsPlaylist>
      makeManifestCallback(final List<HlsMedia> medias) {
      final int mediaType = medias.get(0).type;
      return new ManifestFetcher.ManifestCallback<HlsPlaylist>() {
        // Consumes one pending fetch. The post-decrement compares the old value, so a reply
        // arriving after the counter has reached zero is ignored for storage, although the counter
        // still drops.
        private boolean onFetch() {
          boolean fetched = false;
          switch (mediaType) {
          case 1: fetched = audiosFetch-- > 0; break; // audio
          case 2: fetched = subsFetch-- > 0; break; // subtitles
          }
          return fetched;
        }
        // Counts only the playlists actually stored; the chunk-source builders later size their
        // arrays with this count.
        private void onFetched(){
          switch (mediaType) {
          case 1: ++audiosFetched; break;
          case 2: ++subsFetched; break;
          }
        }
        private HlsMediaPlaylist[] getPlaylists() {
          HlsMediaPlaylist[] playlists = null;
          switch (mediaType) {
          case 1: playlists = audioPlaylists;  break;
          case 2: playlists = subsPlaylists; break;
          }
          return playlists;
        }
        // Places the reply in the first empty slot whose resolved URL equals the playlist's
        // baseUri. The break keeps two entries with the same URI from both being filled by one
        // reply. The completion check runs even when nothing matched, because the pending counter
        // has already been decremented.
        @Override public void onSingleManifest(HlsPlaylist manifest) {
          if (onFetch()) {
            for (HlsMedia media : medias)
            if (getPlaylists()[media.index] == null
                && manifest.baseUri.equals(makeMediaUrl(media))) {
              getPlaylists()[media.index] = (HlsMediaPlaylist) manifest;
              onFetched();
              break;
            }
          }
          if (isMediaLoaded())
              everythingLoaded(masterPlaylist);
        }
        // Errors reach this point only after the per-URL retries are used up, and are reported as
        // a renderer-building failure.
        @Override public void onSingleManifestError(IOException e) {
          HlsRendererBuilder2.this.onSingleManifestError(e);
        }
      };
    }

    /**
     * Assembles all renderers. variantIndices stays null without a master playlist, and then no
     * variant selection is made. The video and audio sample sources share one load control and
     * bandwidth meter; subtitles get their own smaller load control.
     */
    private void everythingLoaded(HlsPlaylist manifest) {
        int[] variantIndices = null;

        DefaultLoadControl loadControl = new DefaultLoadControl(
                new DefaultAllocator(BUFFER_SEGMENT_SIZE));
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(getHandler(), player);

        if (masterPlaylist != null) {
            try {
                // Keeps only the variants that the device's display and decoders can play; a
                // decoder query failure aborts the build after the callback has been told.
                variantIndices = VideoFormatSelectorUtil.selectVideoFormatsForDefaultDisplay(
                        context, masterPlaylist.variants, null, false);
            } catch (MediaCodecUtil.DecoderQueryException e) {
                callback.onRenderersError(e);
                return;
            }
        }

        videoSampleSource = makeVideoSampleSource(manifest, bandwidthMeter, variantIndices
          , loadControl);
        // In this ExoPlayer API the numbers are the allowed joining time of 5000 ms and the
        // dropped-frame count of 50 after which the listener is notified.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(
          videoSampleSource, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000,
          getHandler(), player, 50);

        // A null pair means no alternate audio playlist was stored, and makeAudioRenderer then
        // falls back to the video source.
        Pair<HlsMultiTrackChunkSource, String[]> i = makeAudioChunkSource(bandwidthMeter, variantIndices);
        HlsMultiTrackChunkSource audioSource = i != null ? i.first : null;
        String[] audiosName = i != null ? i.second : null;
        TrackRenderer audioRenderer = makeAudioRenderer(audioSource, loadControl);
        i = makeSubsChunkSource(bandwidthMeter, variantIndices);
        HlsMultiTrackChunkSource subsSource = i != null ? i.first : null;
        String[] subsName = i != null ? i.second : null;
        // A null load control is passed so that the subtitle renderer builds its own text-sized
        // load control.
        TrackRenderer textRenderer = makeSubsRenderer(subsSource, null);

        // The arrays have four slots, indexed by DemoPlayer track-type constants; slots for types
        // not set here stay null.
        String[][] trackNames = new String[4][];
        trackNames[DemoPlayer.TYPE_AUDIO] = audiosName;
        trackNames[DemoPlayer.TYPE_TEXT] = subsName;
        HlsMultiTrackChunkSource[] multiTrackChunkSources = new HlsMultiTrackChunkSource[4];
        multiTrackChunkSources[DemoPlayer.TYPE_AUDIO] = audioSource;
        multiTrackChunkSources[DemoPlayer.TYPE_TEXT] = subsSource;
        TrackRenderer[] renderers = new TrackRenderer[4];
        renderers[DemoPlayer.TYPE_VIDEO] = videoRenderer;
        renderers[DemoPlayer.TYPE_AUDIO] = audioRenderer;
        renderers[DemoPlayer.TYPE_TEXT] = textRenderer;
        callback.onHlsRenderers(trackNames, multiTrackChunkSources, renderers, bandwidthMeter);
    }

    private HlsSampleSource makeVideoSampleSource(HlsPlaylist manifest,
                                                         DefaultBandwidthMeter bandwidthMeter, int[] variantIndices,
                                                         LoadControl loadControl) {

        // useHola chooses the video data source: the one returned by api.attach for the player, or
        // a plain URI data source that reports to the bandwidth meter.
        DataSource dataSource = useHola
                ? api.attach(player.getExoPlayer(), userAgent, bandwidthMeter, url)
                : new DefaultUriDataSource(context, bandwidthMeter, userAgent);

        // When adaptive video is off, the chunk source does not switch variants during playback.
        HlsChunkSource chunkSource = new HlsChunkSource(dataSource, url, manifest,
                bandwidthMeter, variantIndices, isVideoAdaptive ?
                HlsChunkSource.ADAPTIVE_MODE_SPLICE :
                HlsChunkSource.ADAPTIVE_MODE_NONE, audioCapabilities,
                startVideoFromHighestBandwidth);

        return new HlsSampleSource(chunkSource, loadControl, BUFFER_SIZE, true,
                getHandler(), player, DemoPlayer.TYPE_VIDEO, DEFAULT_MIN_DATA_RETRY_COUNT);
    }
 
    /**
     * Compacts the stored audio playlists into arrays of length audiosFetched, skipping null
     * slots. Example: three entries where only 0 and 2 were stored gives two sources with names in
     * that order. The state check requires each entry's index to equal its position in the master
     * list.
     */
    private Pair<HlsMultiTrackChunkSource, String[]> makeAudioChunkSource(
        DefaultBandwidthMeter bandwidthMeter, int[] variantIndices) {
        if (audioPlaylists == null || audiosFetched <= 0)
          return null;
        HlsChunkSource[] sources = new HlsChunkSource[audiosFetched];
        String[] audios = new String[audiosFetched];
        int index = 0;
        for (int i=0; i<audioPlaylists.length; i++) {
          HlsMediaPlaylist playlist = audioPlaylists[i];
          if (playlist==null)
            continue;
          HlsMedia media = masterPlaylist.audios.get(i);
          Assertions.checkState(media.index == i);
          String url = makeMediaUrl(media);
          // Each audio track gets its own data source, while all of them share the bandwidth
          // meter.
          DataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
          HlsChunkSource audioChunkSource = new HlsAudioChunkSource(dataSource, url,
              playlist, bandwidthMeter, variantIndices, HlsAudioChunkSource.ADAPTIVE_MODE_NONE,
              audioCapabilities);
          sources[index] = audioChunkSource;
          audios[index] = media.name;
          index += 1;
        }

        return new Pair<>(new HlsMultiTrackChunkSource(sources), audios);
    }

    /**
     * When there is no alternate audio, the audio is decoded from the video sample source, which
     * carries muxed audio and video.
     */
    private MediaCodecAudioTrackRenderer makeAudioRenderer(HlsMultiTrackChunkSource audioChunkSource,
        LoadControl loadControl) {

        MediaCodecAudioTrackRenderer audioRenderer;
        if (audioChunkSource != null) {
            // everythingLoaded always passes a load control, so audio shares the video's buffer
            // budget; the fallback load control is built only for a null argument.
            LoadControl audioLoadControl = loadControl != null ?
              loadControl :
              new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
            HlsSampleSource audioSampleSource = new HlsSampleSource(audioChunkSource,
              audioLoadControl, BUFFER_SIZE, true, getHandler(), player,
              DemoPlayer.TYPE_AUDIO, DEFAULT_MIN_DATA_RETRY_COUNT);
            audioRenderer = new MediaCodecAudioTrackRenderer(audioSampleSource, null, true,
              getHandler(), player);
        }
        else // no separate audio playlist: take it from video source
          audioRenderer = new MediaCodecAudioTrackRenderer(videoSampleSource);
        return audioRenderer;
    }

    /**
     * Mirrors makeAudioChunkSource for subtitle playlists, indexing by subsFetched and the
     * subtitle list.
     */
    private Pair<HlsMultiTrackChunkSource, String[]> makeSubsChunkSource(
        DefaultBandwidthMeter bandwidthMeter, int[] variantIndices) {
        if (subsPlaylists == null || subsFetched <= 0)
          return null;
        HlsChunkSource[] sources = new HlsChunkSource[subsFetched];
        String[] subs = new String[subsFetched];
        int index = 0;
        for (int i=0; i<subsPlaylists.length; i++) {
          HlsMediaPlaylist playlist = subsPlaylists[i];
          if (playlist==null)
            continue;
          HlsMedia media = masterPlaylist.subtitles.get(i);
          Assertions.checkState(media.index == i);
          String url = makeMediaUrl(media);
          DataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
          HlsChunkSource subsChunkSource = new HlsChunkSource(dataSource, url,
              playlist, bandwidthMeter, variantIndices, HlsChunkSource.ADAPTIVE_MODE_NONE,
              audioCapabilities);
          sources[index] = subsChunkSource;
          subs[index] = media.name;
          index += 1;
        }
        return new Pair<>(new HlsMultiTrackChunkSource(sources), subs);
    }

    /**
     * Separate subtitle playlists are parsed as WebVTT. Without them, the renderer instead reads
     * EIA-608 captions carried in the video sample source.
     */
    private TrackRenderer makeSubsRenderer(HlsMultiTrackChunkSource subsChunkSource, LoadControl loadControl) {

        if (subsChunkSource != null) {
            LoadControl subsLoadControl = loadControl != null ?
              loadControl :
              new DefaultLoadControl(new DefaultAllocator(TEXT_BUFFER_SEGMENT_SIZE));
            HlsSampleSource subsSampleSouce = new HlsSampleSource(subsChunkSource, subsLoadControl,
                TEXT_BUFFER_SIZE, true, getHandler(), player, DemoPlayer.TYPE_TEXT,
                DEFAULT_MIN_DATA_RETRY_COUNT);
            return new TextTrackRenderer(subsSampleSouce, player, getLooper(), strictSubsParsing,
                    new SubtitleParser[] {new WebvttParser()});
        }
        // no separate subs playlist: take it from video source
        return new Eia608TrackRenderer(videoSampleSource, player, getLooper());
    }

    /**
     * Fetches one playlist URL and delivers the result on callbackLooper. Failures are retried by
     * posting a delayed message to itself, and the final callback is told only after the retries
     * run out.
     */
    private class HlsPlaylistFetcher extends Handler
          implements ManifestFetcher.ManifestCallback<HlsPlaylist>
    {
        private static final int MSG_FETCH = 0;

        private final Context context;
        private final HlsPlaylistParser parser;
        private final String agent;
        private final Looper callbackLooper;
        private final ManifestFetcher.ManifestCallback<HlsPlaylist> callback;
        private final String url;

        /**
         * Created on the first fetch and reused for every retry of the same URL.
         */
        private ManifestFetcher fetcher;
        /**
         * Never reset, so it counts every failure of this URL, including failures separated by
         * successes.
         */
        private int loadExceptionCount;

        HlsPlaylistFetcher(String url, Context context, String agent, Looper callbackLooper
                                  , ManifestFetcher.ManifestCallback<HlsPlaylist> callback) {
            super(callbackLooper);
            this.callbackLooper = callbackLooper;
            this.parser = new HlsPlaylistParser();
            this.callback = callback;
            this.context = context;
            this.agent = agent;
            this.url = url;
        }

        void fetch() {
            if (fetcher == null) {
              DataSource ds = new DefaultUriDataSource(context, agent);
              fetcher = new ManifestFetcher<HlsPlaylist>(url, ds, parser);
            }
            fetcher.singleLoad(callbackLooper, this);
        }

        @Override
        public void onSingleManifest(HlsPlaylist manifest) {
          callback.onSingleManifest(manifest);
        }

        @Override
        public void onSingleManifestError(IOException e) {
            // The retry is scheduled before the attempt error is reported, so the next load is
            // queued even if the listener throws.
            if (++loadExceptionCount <= DEFAULT_MIN_MANIFEST_RETRY_COUNT) {
                sendMessageDelayed(obtainMessage(MSG_FETCH),
                    getRetryDelayMillis(loadExceptionCount));
                onManifestLoadingAttemptError(loadExceptionCount, DEFAULT_MIN_MANIFEST_RETRY_COUNT, e);
            } else {
                callback.onSingleManifestError(e);
            }
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_FETCH:
                    fetch();
                    break;
                default:
                    super.handleMessage(message);
            }
        }
        /**
         * The delay grows by one second per failure, with a 30 ms floor and a 5000 ms cap. Failure
         * 1 waits 30 ms, failure 3 waits 2000 ms, and failures 6 and 7 wait 5000 ms.
         */
        private long getRetryDelayMillis(long errorCount) {
            return Math.min(Math.max((errorCount - 1) * 1000, 30), 5000);
        }
    }
}

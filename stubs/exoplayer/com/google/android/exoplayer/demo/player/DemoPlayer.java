// Stand-in for the ExoPlayer v1 demo app's DemoPlayer (the fork's form): builds renderers, walks the playback states and plays a wall clock; decodes nothing.
package com.google.android.exoplayer.demo.player;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer.C;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.hls.HlsMultiTrackChunkSource;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player facade over renderers that a {@link RendererBuilder} builds.
 * <p>
 * {@link #prepare()} goes to PREPARING and has the builder load the playlists. Once the renderers
 * are built it reports them ({@link Listener#onRenderersBuilt}) with the default track selection
 * (the first track of each type that has one), applies the selection to the multi-track sources,
 * goes to BUFFERING and prepares the renderers' sources (for a master playlist, that loads the
 * chosen variant's media playlist). Then it reports {@link Listener#onPlaybackPrepared}, the video
 * size, READY, and the first frame drawn once a surface is set. The duration is that of the
 * playlists (unknown for live); the position runs with {@link SystemClock} while READY and
 * playing, and a VOD playlist goes to ENDED at its end. While a live stream is READY its sources
 * load again every {@link #LOAD_INTERVAL_MS}, which reloads their media playlists when due.
 * <p>
 * The builder's fetches and the sources' loads run on the player's own thread ({@link
 * #getMainHandler()}); {@link #release()} ends it, so nothing that was pending there loads
 * afterwards. All listener calls are made on the main thread.
 */
public class DemoPlayer implements BandwidthMeter.EventListener,
    MediaCodecVideoTrackRenderer.EventListener, MediaCodecAudioTrackRenderer.EventListener,
    HlsSampleSource.EventListener, TextRenderer {

  /**
   * Builds the renderers for a player.
   */
  public interface RendererBuilder {
    /**
     * Builds the renderers, answering through the callback on the player's main thread.
     */
    void buildRenderers(DemoPlayer player, RendererBuilderCallback callback);
  }

  /**
   * Receives what a {@link RendererBuilder} built, or why it failed.
   */
  public interface RendererBuilderCallback {
    void onRenderersError(Exception e);

    void onManifestLoadingAttemptError(int loadExceptionCount, int minRetryCount, IOException e);

    /**
     * All arrays are indexed by the TYPE_* constants; slots may be null.
     */
    void onHlsRenderers(String[][] trackNames, HlsMultiTrackChunkSource[] multiTrackSources,
        TrackRenderer[] renderers, BandwidthMeter bandwidthMeter);
  }

  /**
   * Playback state, errors and the tracks.
   */
  public interface Listener {
    void onStateChanged(boolean playWhenReady, int playbackState);

    void onError(Exception e);

    void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

    void onPlaybackPrepared();

    /**
     * @param selectedTrackIndexes the selection about to be applied, by TYPE_*; -1 disables a
     *     renderer. The listener may change it.
     */
    void onRenderersBuilt(int[] selectedTrackIndexes);

    void onDrawnToSurface(Surface surface);

    void onMediaTrackSelected(int rendererIndex, int trackIndex);

    void onVideoScalingModeChanged(int mode);
  }

  /**
   * Errors the player recovers from or that concern one part only.
   */
  public interface InternalErrorListener {
    void onRendererInitializationError(Exception e);

    void onAudioTrackInitializationError(AudioTrack.InitializationException e);

    void onAudioTrackWriteError(AudioTrack.WriteException e);

    void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

    void onCryptoError(MediaCodec.CryptoException e);

    void onDrmSessionManagerError(Exception e);

    void onManifestLoadingAttemptError(int loadExceptionCount, int minRetryCount, IOException e);

    /**
     * @param position the playback position in ms when the load failed.
     */
    void onLoadError(int sourceId, int position, int bytesLoaded, IOException e);
  }

  /**
   * Information about formats, loads and bandwidth.
   */
  public interface InfoListener {
    void onVideoFormatEnabled(Format format, int trigger, int mediaTimeMs);

    void onAudioFormatEnabled(Format format, int trigger, int mediaTimeMs);

    void onDroppedFrames(int count, long elapsed);

    void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);

    void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
        int mediaStartTimeMs, int mediaEndTimeMs);

    void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
        int mediaStartTimeMs, int mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

    void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
        long initializationDurationMs);

    void onSeekRangeChanged(TimeRange seekRange);
  }

  /**
   * Receives the subtitles to show.
   */
  public interface CaptionListener {
    void onCues(List<Cue> cues);
  }

  /**
   * Receives ID3 metadata.
   */
  public interface Id3MetadataListener {
    void onId3Metadata(Map<String, Object> metadata);
  }

  private static final int RENDERER_COUNT = 4;
  public static final int TYPE_VIDEO = 0;
  public static final int TYPE_AUDIO = 1;
  public static final int TYPE_TEXT = 2;

  /** Delay before a source whose load failed is prepared again. */
  private static final long PREPARE_RETRY_DELAY_MS = 1000;
  /** While a live stream is READY, its sources load what is due this often. */
  private static final long LOAD_INTERVAL_MS = 1000;

  private final RendererBuilder rendererBuilder;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final HandlerThread playerThread = new HandlerThread("DemoPlayer");
  private final Handler playerHandler;
  /** Handed to the CDN proxy, which takes a player. */
  private final ExoPlayer exoPlayer = new ExoPlayer() {};
  private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
  private final CopyOnWriteArrayList<InfoListener> infoListeners = new CopyOnWriteArrayList<>();
  private CaptionListener captionListener;
  private InternalErrorListener internalErrorListener;

  /** Bumped by prepare, release and failures, so answers for an earlier one are dropped. */
  private int generation;
  private int playbackState = ExoPlayer.STATE_IDLE;
  private boolean playWhenReady;
  private TrackRenderer[] renderers;
  private HlsMultiTrackChunkSource[] multiTrackSources;
  private String[][] trackNames;
  private final int[] selectedTracks = new int[RENDERER_COUNT];
  private long durationUs = C.UNKNOWN_TIME_US;
  /** Position when the clock was last pinned, and the clock time of that. */
  private long positionMs;
  private long pinnedAtMs;
  private Surface surface;
  private Surface drawnSurface;

  private final Runnable endOfPlaylist = new Runnable() {
    @Override
    public void run() {
      setPlaybackState(ExoPlayer.STATE_ENDED);
    }
  };

  private final Runnable loadDue = new Runnable() {
    @Override
    public void run() {
      if (playbackState == ExoPlayer.STATE_READY) {
        loadRenderers(generation, false);
      }
    }
  };

  public DemoPlayer(RendererBuilder rendererBuilder) {
    this.rendererBuilder = rendererBuilder;
    playerThread.start();
    playerHandler = new Handler(playerThread.getLooper());
  }

  public RendererBuilder getRendererBuilder() {
    return rendererBuilder;
  }

  /** The handler of the player's own thread (the fork's name), for the builder's fetches and the sources' events. */
  public Handler getMainHandler() {
    return playerHandler;
  }

  public ExoPlayer getExoPlayer() {
    return exoPlayer;
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  public void addInfoListener(InfoListener listener) {
    infoListeners.add(listener);
  }

  public void removeInfoListener(InfoListener listener) {
    infoListeners.remove(listener);
  }

  public void setCaptionListener(CaptionListener listener) {
    captionListener = listener;
  }

  /** Nothing reads ID3 tags here, so the listener is never called and not kept. */
  public void setMetadataListener(Id3MetadataListener listener) {
  }

  public void setInternalErrorListener(InternalErrorListener listener) {
    internalErrorListener = listener;
  }

  public void setSurface(Surface surface) {
    this.surface = surface;
    maybeReportDrawnToSurface();
  }

  public void blockingClearSurface() {
    surface = null;
    drawnSurface = null;
  }

  /**
   * (Re)builds the renderers from scratch.
   */
  public void prepare() {
    generation++;
    mainHandler.removeCallbacks(loadDue);
    renderers = null;
    multiTrackSources = null;
    durationUs = C.UNKNOWN_TIME_US;
    positionMs = 0;
    drawnSurface = null;
    setPlaybackState(ExoPlayer.STATE_PREPARING);
    rendererBuilder.buildRenderers(this, new BuilderCallback(generation));
  }

  /**
   * The built renderers, or null while none are built (before prepare has built them, after a
   * failure and after release). The flag is not used: they are always kept.
   */
  public TrackRenderer[] popTracks(boolean keep) {
    return renderers;
  }

  /**
   * Stops everything: the player's thread ends, dropping the loads and fetches still pending
   * there; no listener is called afterwards.
   */
  public void release() {
    generation++;
    playerThread.quit();
    mainHandler.removeCallbacksAndMessages(null);
    listeners.clear();
    infoListeners.clear();
    captionListener = null;
    internalErrorListener = null;
    renderers = null;
    multiTrackSources = null;
    trackNames = null;
    surface = null;
    drawnSurface = null;
    playbackState = ExoPlayer.STATE_IDLE;
  }

  public int getPlaybackState() {
    return playbackState;
  }

  public void setPlayWhenReady(boolean playWhenReady) {
    if (this.playWhenReady != playWhenReady) {
      pinPosition();
      this.playWhenReady = playWhenReady;
      scheduleEnd();
      reportState();
    }
  }

  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  /** Duration in ms; {@link ExoPlayer#UNKNOWN_TIME} while unknown and for live. */
  public long getDuration() {
    return durationUs == C.UNKNOWN_TIME_US ? ExoPlayer.UNKNOWN_TIME : durationUs / 1000;
  }

  public long getCurrentPosition() {
    long position = positionMs;
    if (isClockRunning()) {
      position += SystemClock.elapsedRealtime() - pinnedAtMs;
    }
    long duration = getDuration();
    return duration != ExoPlayer.UNKNOWN_TIME && position > duration ? duration : position;
  }

  /**
   * Moves the position (in ms, clamped to the duration); after the end, playback is READY again.
   */
  public void seekTo(long positionMs) {
    long duration = getDuration();
    this.positionMs = Math.max(0,
        duration != ExoPlayer.UNKNOWN_TIME ? Math.min(positionMs, duration) : positionMs);
    pinnedAtMs = SystemClock.elapsedRealtime();
    if (playbackState == ExoPlayer.STATE_ENDED) {
      setPlaybackState(ExoPlayer.STATE_READY);
    } else {
      scheduleEnd();
    }
  }

  /**
   * Number of tracks of a TYPE_*: the multi-track source's count where the builder made one;
   * otherwise 1 for a video or audio renderer (audio in the video stream), and 0 for text, since
   * captions inside the video stream cannot be known without decoding.
   */
  public int getTrackCount(int type) {
    if (renderers == null || renderers[type] == null) {
      return 0;
    }
    if (multiTrackSources[type] != null) {
      return multiTrackSources[type].getTrackCount();
    }
    return type == TYPE_TEXT ? 0 : 1;
  }

  /** The selected track of a TYPE_*, -1 if the renderer is disabled. */
  public int getSelectedTrackIndex(int type) {
    return selectedTracks[type];
  }

  /**
   * Selects a track of a TYPE_* (-1 disables the renderer). Changing subtitles clears the cues
   * shown.
   */
  public void selectTrack(int type, int index) {
    if (selectedTracks[type] == index) {
      return;
    }
    selectedTracks[type] = index;
    String[] names = trackNames != null ? trackNames[type] : null;
    System.out.println("[player] " + new String[] {"video", "audio", "text", "metadata"}[type] + " track " + index
        + (names != null && index >= 0 && index < names.length ? " (" + names[index] + ")" : ""));
    pushTrackSelection(type);
    if (type == TYPE_TEXT && captionListener != null) {
      captionListener.onCues(Collections.<Cue>emptyList());
    }
    for (Listener listener : listeners) {
      listener.onMediaTrackSelected(type, index);
    }
  }

  // BandwidthMeter.EventListener

  @Override
  public void onBandwidthSample(final int elapsedMs, final long bytes, final long bitrate) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (InfoListener listener : infoListeners) {
          listener.onBandwidthSample(elapsedMs, bytes, bitrate);
        }
      }
    });
  }

  // HlsSampleSource.EventListener

  @Override
  public void onLoadError(final int sourceId, final long bytesLoaded, final IOException e) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (internalErrorListener != null) {
          internalErrorListener.onLoadError(sourceId, (int) getCurrentPosition(), (int) bytesLoaded, e);
        }
      }
    });
  }

  // Internal

  /** Takes the builder's answers on the player's thread to the main thread. */
  private final class BuilderCallback implements RendererBuilderCallback {

    private final int builtFor;

    BuilderCallback(int generation) {
      builtFor = generation;
    }

    @Override
    public void onRenderersError(final Exception e) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (builtFor == generation) {
            fail(e);
          }
        }
      });
    }

    @Override
    public void onManifestLoadingAttemptError(final int loadExceptionCount, final int minRetryCount,
        final IOException e) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (builtFor == generation && internalErrorListener != null) {
            internalErrorListener.onManifestLoadingAttemptError(loadExceptionCount, minRetryCount, e);
          }
        }
      });
    }

    @Override
    public void onHlsRenderers(final String[][] trackNames,
        final HlsMultiTrackChunkSource[] multiTrackSources, final TrackRenderer[] renderers,
        BandwidthMeter bandwidthMeter) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (builtFor == generation) {
            onRenderers(trackNames, multiTrackSources, renderers);
          }
        }
      });
    }

  }

  private void onRenderers(String[][] trackNames, HlsMultiTrackChunkSource[] multiTrackSources,
      TrackRenderer[] renderers) {
    this.renderers = renderers;
    this.multiTrackSources = multiTrackSources;
    this.trackNames = trackNames;
    for (int type = 0; type < RENDERER_COUNT; type++) {
      selectedTracks[type] = getTrackCount(type) > 0 ? 0 : -1;
    }
    for (Listener listener : listeners) {
      listener.onRenderersBuilt(selectedTracks);
    }
    for (int type = 0; type < RENDERER_COUNT; type++) {
      pushTrackSelection(type);
    }
    setPlaybackState(ExoPlayer.STATE_BUFFERING);
    loadRenderers(generation, true);
  }

  /** Hands the selection of a TYPE_* to its multi-track source, if it has one and a track. */
  private void pushTrackSelection(int type) {
    HlsMultiTrackChunkSource source = multiTrackSources != null ? multiTrackSources[type] : null;
    int index = selectedTracks[type];
    if (source != null && index >= 0 && index < source.getTrackCount()) {
      try {
        source.handleMessage(HlsMultiTrackChunkSource.MSG_SELECT_TRACK, index);
      } catch (ExoPlaybackException e) {
        fail(e);
      }
    }
  }

  /**
   * Has every renderer's source load what it needs, on the player's thread: when preparing, all
   * it needs before playback; later, for live, the reloads due. A renderer whose load failed is
   * tried again after {@link #PREPARE_RETRY_DELAY_MS}, one that gave up fails playback.
   */
  private void loadRenderers(final int loadFor, final boolean preparing) {
    final TrackRenderer[] toLoad = renderers;
    playerHandler.post(new Runnable() {
      @Override
      public void run() {
        boolean loaded = true;
        IOException error = null;
        try {
          for (TrackRenderer renderer : toLoad) {
            if (renderer != null && !renderer.prepare()) {
              loaded = false;
            }
          }
        } catch (IOException e) {
          error = e;
        }
        final boolean done = loaded;
        final IOException failure = error;
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if (loadFor != generation) {
              return;
            }
            if (failure != null) {
              fail(new ExoPlaybackException(failure));
            } else if (!done) {
              mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  if (loadFor == generation) {
                    loadRenderers(loadFor, preparing);
                  }
                }
              }, PREPARE_RETRY_DELAY_MS);
            } else {
              if (preparing) {
                onRenderersPrepared();
              }
              if (durationUs == C.UNKNOWN_TIME_US) {
                mainHandler.postDelayed(loadDue, LOAD_INTERVAL_MS);
              }
            }
          }
        });
      }
    });
  }

  /** The longest renderer duration; unknown if any is unknown (live). */
  private void onRenderersPrepared() {
    durationUs = 0;
    for (TrackRenderer renderer : renderers) {
      if (renderer != null) {
        long rendererDurationUs = renderer.getDurationUs();
        if (rendererDurationUs == C.UNKNOWN_TIME_US) {
          durationUs = C.UNKNOWN_TIME_US;
          break;
        }
        durationUs = Math.max(durationUs, rendererDurationUs);
      }
    }
    for (Listener listener : listeners) {
      listener.onPlaybackPrepared();
    }
    Format format = renderers[TYPE_VIDEO] != null ? renderers[TYPE_VIDEO].getFormat() : null;
    if (format != null && format.width > 0 && format.height > 0) {
      for (Listener listener : listeners) {
        listener.onVideoSizeChanged(format.width, format.height, 1f);
      }
    }
    setPlaybackState(ExoPlayer.STATE_READY);
    maybeReportDrawnToSurface();
  }

  private void fail(final Exception e) {
    generation++;
    renderers = null;
    multiTrackSources = null;
    trackNames = null;
    setPlaybackState(ExoPlayer.STATE_IDLE);
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (Listener listener : listeners) {
          listener.onError(e);
        }
      }
    });
  }

  private boolean isClockRunning() {
    return playbackState == ExoPlayer.STATE_READY && playWhenReady;
  }

  /** Folds the time played so far into positionMs; done before the clock starts or stops. */
  private void pinPosition() {
    positionMs = getCurrentPosition();
    pinnedAtMs = SystemClock.elapsedRealtime();
  }

  /** While the clock runs through a VOD playlist, ENDED is due when the duration is reached. */
  private void scheduleEnd() {
    mainHandler.removeCallbacks(endOfPlaylist);
    long duration = getDuration();
    if (isClockRunning() && duration != ExoPlayer.UNKNOWN_TIME) {
      mainHandler.postDelayed(endOfPlaylist, duration - positionMs);
    }
  }

  private void setPlaybackState(int state) {
    pinPosition();
    playbackState = state;
    scheduleEnd();
    reportState();
  }

  /** Posts the current state to the listeners, as a player thread would. */
  private void reportState() {
    final boolean reportedPlayWhenReady = playWhenReady;
    final int reportedState = playbackState;
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (Listener listener : listeners) {
          listener.onStateChanged(reportedPlayWhenReady, reportedState);
        }
      }
    });
  }

  /** The first frame on a new surface counts as drawn once playback is READY. */
  private void maybeReportDrawnToSurface() {
    if (playbackState != ExoPlayer.STATE_READY || surface == null || surface == drawnSurface) {
      return;
    }
    final Surface drawn = drawnSurface = surface;
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (Listener listener : listeners) {
          listener.onDrawnToSurface(drawn);
        }
      }
    });
  }

}

/*
 * Wraps several chunk sources and forwards every ChunkSource call to whichever one is selected at
 * that moment, starting with the first. A player message of type MSG_SELECT_TRACK carrying an
 * Integer index changes the selection. Switching to a different source notifies an optional
 * listener so its owner can react. Because each call goes to the current selection, results such
 * as duration, variants or live status can change after a switch.
 */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.chunk.Chunk;

import java.io.IOException;

/**
 * {@link HlsMultiTrackChunkSource} delegates to one of many available {@link ChunkSource}s.
 */
public class HlsMultiTrackChunkSource implements ChunkSource, ExoPlayer.ExoPlayerComponent {

  /** Selects one of the preprogrammed ChunkSources */
  public static final int MSG_SELECT_TRACK = 1;

  interface Listener {
    void onNewChunkSourceSelected();
  }

  private final ChunkSource[] allSources;

  private ChunkSource selectedSource;

  private Listener listener;

  /** Selector is initialized to select the first source */
  public HlsMultiTrackChunkSource(ChunkSource... sources) {
    this.allSources = sources;
    // At least one source is needed; an empty array throws here when element 0 is read.
    this.selectedSource = sources[0];
  }

  void setListener(Listener listener) {
    this.listener = listener;
  }

  public int getTrackCount() {
    return allSources.length;
  }

  // ChunkSource implementations below here

  @Override
  public long getDurationUs() {
    return selectedSource.getDurationUs();
  }

  @Override
  public Chunk getChunkOperation(TsChunk previous, long playbackPositionUs,
      long bufferedDurationUs) {
    return selectedSource.getChunkOperation(previous, playbackPositionUs, bufferedDurationUs);
  }

  @Override
  public void getMaxVideoDimensions(MediaFormat out) {
    selectedSource.getMaxVideoDimensions(out);
  }

  @Override
  public void onChunkLoadCompleted(Chunk chunk) {
    selectedSource.onChunkLoadCompleted(chunk);
  }

  @Override
  public boolean onChunkLoadError(Chunk chunk, IOException e) {
    return selectedSource.onChunkLoadError(chunk, e);
  }

  @Override
  public Variant[] getEnabledVariants() {
    return selectedSource.getEnabledVariants();
  }

  @Override
  public int getCurrentVariantIndex() {
    return selectedSource.getCurrentVariantIndex();
  }

  @Override
  public boolean isLive() {
    return selectedSource.isLive();
  }

  // ExoPlayerComponent implementation

  @Override
  public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    if (messageType == MSG_SELECT_TRACK) {
      // The message must be an Integer; any other type fails the cast, and an index outside the
      // source array throws when it is looked up.
      int ordinal = (Integer) message;
      selectSource(ordinal);
    }
  }

  private void selectSource(int ordinal) {
    ChunkSource newSource = allSources[ordinal];
    // Selecting the source already in use does nothing, so the listener, which may be null if
    // never set, hears only real changes.
    if (newSource != selectedSource) {
      selectedSource = newSource;
      if (listener != null) {
        listener.onNewChunkSourceSelected();
      }
    }
  }

}

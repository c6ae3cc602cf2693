package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.chunk.Chunk;

import java.io.IOException;

/**
 * A source of {@link Chunk} instances.
 */
public interface ChunkSource {

  /**
   * Returns the current duration of the source.
   */
  long getDurationUs();

  /**
   * Returns the next chunk to load.
   *
   * @param previous media chunk. May be {@code null}
   * @param playbackPositionUs the current position in the playback.
   * @param bufferedDurationUs the duration that is currently buffered since the
   *     {@code playbackPositionUs}.
   * @return The next chunk to load.
   */
  Chunk getChunkOperation(TsChunk previous, long playbackPositionUs, long bufferedDurationUs);

  /**
   * Gets the maximum video dimensions.
   *
   * @param out The format to receive the maximum dimensions.
   */
  void getMaxVideoDimensions(MediaFormat out);

  /**
   * Called when a chunk has finished loading.
   *
   * @param chunk The loaded chunk.
   */
  void onChunkLoadCompleted(Chunk chunk);

  /**
   * Called when an error is encountered while loading a chunk.
   *
   * @param chunk The chunk that failed to load.
   * @param e The error.
   * @return Whether the {@link ChunkSource} wishes the operation to be retried.
   */
  boolean onChunkLoadError(Chunk chunk, IOException e);

  /**
   * Returns the variants currently being considered by the source.
   *
   * @return The variants on which this source is currently adapting between.
   */
  Variant[] getEnabledVariants();

  /**
   * Returns the index of the variant on which this source is currently adapting.
   * <p>
   * The value returned may change following a call to
   * {@link #getChunkOperation(TsChunk, long, long)}.
   *
   * @return The index of the variant on which this source is currently adapting.
   */
  int getCurrentVariantIndex();

  /**
   * Returns whether the source is live.
   */
  boolean isLive();

}

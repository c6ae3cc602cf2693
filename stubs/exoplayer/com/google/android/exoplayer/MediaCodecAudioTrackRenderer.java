// Stand-in for ExoPlayer v1's MediaCodecAudioTrackRenderer: an inert audio renderer holding its source.
package com.google.android.exoplayer;

import android.os.Handler;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

  /** Receives the audio renderer's events (this stand-in sends none). */
  public interface EventListener {
  }

  public MediaCodecAudioTrackRenderer(SampleSource source) {
    super(source);
  }

  /**
   * @param drmSessionManager not used: there is no DRM here, and callers pass null.
   */
  public MediaCodecAudioTrackRenderer(SampleSource source, Object drmSessionManager,
      boolean playClearSamplesWithoutKeys, Handler eventHandler, EventListener eventListener) {
    super(source);
  }

}

// Stand-in for ExoPlayer v1's MediaCodecVideoTrackRenderer: an inert video renderer holding its source.
package com.google.android.exoplayer;

import android.os.Handler;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

  /** Receives the video renderer's events (this stand-in sends none). */
  public interface EventListener {
  }

  public MediaCodecVideoTrackRenderer(SampleSource source, int videoScalingMode,
      long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
      int maxDroppedFrameCountToNotify) {
    super(source);
  }

}

// Stand-in for ExoPlayer v1's TextTrackRenderer: an inert subtitle renderer holding its source.
package com.google.android.exoplayer.text;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

public final class TextTrackRenderer extends TrackRenderer {

  public TextTrackRenderer(SampleSource source, TextRenderer textRenderer, Looper textRendererLooper,
      boolean strictParsing, SubtitleParser... subtitleParsers) {
    super(source);
  }

}

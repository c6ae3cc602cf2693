// Stand-in for ExoPlayer v1's CaptionStyleCompat: a caption style (nothing is drawn here, so it carries none).
package com.google.android.exoplayer.text;

import android.view.accessibility.CaptioningManager;

public final class CaptionStyleCompat {

  public static final CaptionStyleCompat DEFAULT = new CaptionStyleCompat();

  private CaptionStyleCompat() {}

  public static CaptionStyleCompat createFromCaptionStyle(
      CaptioningManager.CaptionStyle captionStyle) {
    return new CaptionStyleCompat();
  }

}

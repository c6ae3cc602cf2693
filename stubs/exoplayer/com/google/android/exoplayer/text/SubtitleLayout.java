// Stand-in for ExoPlayer v1's SubtitleLayout (with the fork's setForegroundColor): an empty view, since cues carry no text here.
package com.google.android.exoplayer.text;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A view that would draw cues. This stand-in's cues carry no text, so it draws nothing and its
 * setters have nothing to keep.
 */
public final class SubtitleLayout extends View {

  public SubtitleLayout(Context context) {
    super(context);
  }

  public void setStyle(CaptionStyleCompat style) {
  }

  public void setFontScale(float fontScale) {
  }

  public void setCues(List<Cue> cues) {
  }

  public void setForegroundColor(int color) {
  }

}

// Stand-in for ExoPlayer v1's text Cue (type only: no subtitle samples are read, so no cue is ever made).
package com.google.android.exoplayer.text;

public final class Cue {

  private Cue() {}

}

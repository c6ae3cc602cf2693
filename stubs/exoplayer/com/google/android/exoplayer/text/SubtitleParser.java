// Stand-in for ExoPlayer v1's SubtitleParser (type only: no subtitle samples are read).
package com.google.android.exoplayer.text;

public interface SubtitleParser {
}

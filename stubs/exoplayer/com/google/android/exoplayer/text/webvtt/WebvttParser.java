// Stand-in for ExoPlayer v1's WebvttParser (inert: no subtitle samples are read).
package com.google.android.exoplayer.text.webvtt;

import com.google.android.exoplayer.text.SubtitleParser;

public final class WebvttParser implements SubtitleParser {
}

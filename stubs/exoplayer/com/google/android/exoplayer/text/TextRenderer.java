// Stand-in for ExoPlayer v1's TextRenderer: the receiver of a text renderer's cues (this stand-in's renderers send none).
package com.google.android.exoplayer.text;

public interface TextRenderer {
}

// Stand-in for ExoPlayer v1's LoadControl: the buffer policy shared by sample sources (nothing is buffered here).
package com.google.android.exoplayer;

public interface LoadControl {
}

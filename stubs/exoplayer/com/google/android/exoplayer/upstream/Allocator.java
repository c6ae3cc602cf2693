// Stand-in for ExoPlayer v1's Allocator: buffer memory for sample sources (nothing is buffered here).
package com.google.android.exoplayer.upstream;

public interface Allocator {
}

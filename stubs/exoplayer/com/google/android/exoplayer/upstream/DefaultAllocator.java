// Stand-in for ExoPlayer v1's DefaultAllocator (nothing is buffered here).
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator implements Allocator {

  public DefaultAllocator(int individualAllocationSize) {
  }

}

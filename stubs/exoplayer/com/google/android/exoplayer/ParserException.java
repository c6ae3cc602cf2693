// Stand-in for ExoPlayer v1's ParserException: malformed media data, an IOException.
package com.google.android.exoplayer;

import java.io.IOException;

public class ParserException extends IOException {

  public ParserException(String message) {
    super(message);
  }

}

// Stand-in for ExoPlayer v1's HttpDataSource: a DataSource over HTTP and its failures.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface HttpDataSource extends DataSource {

  /** A failed HTTP connection or read; the cause is the underlying IOException. */
  class HttpDataSourceException extends IOException {

    public HttpDataSourceException(IOException cause) {
      super(cause);
    }

    HttpDataSourceException(String message) {
      super(message);
    }

  }

  /** The server answered with a status outside 2xx. */
  final class InvalidResponseCodeException extends HttpDataSourceException {

    public final int responseCode;

    public InvalidResponseCodeException(int responseCode) {
      super("Response code: " + responseCode);
      this.responseCode = responseCode;
    }

  }

}

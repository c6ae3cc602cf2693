// Stand-in for ExoPlayer v1's DefaultUriDataSource: loads URLs through HttpURLConnection (URLConnection for other schemes).
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class DefaultUriDataSource implements HttpDataSource {

  private static final int TIMEOUT_MS = 8000;

  private final TransferListener listener;
  private final String userAgent;

  private URLConnection connection;
  private InputStream stream;

  public DefaultUriDataSource(Context context, String userAgent) {
    this(context, null, userAgent);
  }

  /**
   * @param context not used: only URLs are loaded.
   * @param listener told of each transfer; may be null.
   */
  public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
    this.listener = listener;
    this.userAgent = userAgent;
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    try {
      // Every URI goes to java.net.URL here, unlike ExoPlayer's DefaultUriDataSource, which reads
      // asset and content URIs itself through the context; a scheme URL has no handler for throws
      // MalformedURLException, which is rethrown wrapped as HttpDataSourceException.
      connection = new URL(dataSpec.uri.toString()).openConnection();
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      if (userAgent != null) {
        connection.setRequestProperty("User-Agent", userAgent);
      }
      if (connection instanceof HttpURLConnection) {
        int code = ((HttpURLConnection) connection).getResponseCode();
        if (code < 200 || code > 299) {
          throw new InvalidResponseCodeException(code);
        }
      }
      stream = connection.getInputStream();
    } catch (HttpDataSourceException e) {
      throw e;
    } catch (IOException e) {
      throw new HttpDataSourceException(e);
    }
    if (listener != null) {
      listener.onTransferStart();
    }
    return connection.getContentLengthLong();
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    int read;
    try {
      read = stream.read(buffer, offset, length);
    } catch (IOException e) {
      throw new HttpDataSourceException(e);
    }
    if (read > 0 && listener != null) {
      listener.onBytesTransferred(read);
    }
    return read;
  }

  @Override
  public void close() throws IOException {
    boolean transferring = stream != null;
    try {
      if (stream != null) {
        stream.close();
      }
    } finally {
      if (connection instanceof HttpURLConnection) {
        ((HttpURLConnection) connection).disconnect();
      }
      stream = null;
      connection = null;
      if (transferring && listener != null) {
        listener.onTransferEnd();
      }
    }
  }

}

// Stand-in for ExoPlayer v1's ManifestFetcher: loads and parses a manifest on a worker thread, answers on a Looper.
package com.google.android.exoplayer.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.chunk.Chunk;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ManifestFetcher<T> {

  /** Receives the result of {@link #singleLoad}. */
  public interface ManifestCallback<T> {

    void onSingleManifest(T manifest);

    void onSingleManifestError(IOException e);

  }

  private final String manifestUrl;
  private final DataSource dataSource;
  private final UriLoadable.Parser<T> parser;

  public ManifestFetcher(String manifestUrl, DataSource dataSource, UriLoadable.Parser<T> parser) {
    this.manifestUrl = manifestUrl;
    this.dataSource = dataSource;
    this.parser = parser;
  }

  /**
   * Loads the manifest once, off the calling thread, and calls back on callbackLooper: with the
   * parsed manifest, or with the IOException (HTTP or parse failure). Loads made through the same
   * fetcher run one after another.
   */
  public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
    final Handler callbackHandler = new Handler(callbackLooper);
    new Thread("ManifestFetcher") {
      @Override
      public void run() {
        Runnable answer;
        try {
          final T manifest = load();
          answer = new Runnable() {
            @Override
            public void run() {
              callback.onSingleManifest(manifest);
            }
          };
        } catch (final IOException e) {
          answer = new Runnable() {
            @Override
            public void run() {
              callback.onSingleManifestError(e);
            }
          };
        }
        callbackHandler.post(answer);
      }
    }.start();
  }

  private synchronized T load() throws IOException {
    final Object[] manifest = new Object[1];
    new Chunk(dataSource, new DataSpec(Uri.parse(manifestUrl))) {
      @Override
      protected void consume(byte[] data, int length) throws IOException {
        manifest[0] = parser.parse(manifestUrl, new ByteArrayInputStream(data, 0, length));
      }
    }.load();
    @SuppressWarnings("unchecked")
    T result = (T) manifest[0];
    return result;
  }

}

// Stand-in for ExoPlayer v1's UriLoadable: only its Parser, the type ManifestFetcher parses with.
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public final class UriLoadable {

  /** Parses a loaded resource. */
  public interface Parser<T> {

    /**
     * @param connectionUrl the URL the resource was loaded from.
     */
    T parse(String connectionUrl, InputStream inputStream) throws IOException;

  }

  private UriLoadable() {}

}

// Stand-in for ExoPlayer v1's UriUtil: resolves a playlist's reference against its base URL.
package com.google.android.exoplayer.util;

import android.net.Uri;

import java.net.URI;

public final class UriUtil {

  private UriUtil() {}

  /**
   * Resolves referenceUri against baseUri (RFC 3986). A null or empty reference gives the base.
   */
  public static Uri resolveToUri(String baseUri, String referenceUri) {
    if (referenceUri == null || referenceUri.isEmpty()) {
      return Uri.parse(baseUri);
    }
    return Uri.parse(URI.create(baseUri).resolve(referenceUri.trim()).toString());
  }

}

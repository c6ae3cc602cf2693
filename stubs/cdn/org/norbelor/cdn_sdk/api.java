// Stand-in for the CDN proxy SDK's entry point (org.norbelor.cdn_sdk.api): loads at once and passes every request straight to the origin.
package org.norbelor.cdn_sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * The CDN proxy the player attaches to. This stand-in has no CDN: it is loaded as soon as it is
 * initialised, and the data source it hands out loads each URL unchanged from its own host.
 */
public final class api {

  /** Sent to the init handler once the proxy is loaded. */
  private static final int MSG_LOADED = 4;

  private static volatile boolean inited;

  private api() {}

  /**
   * Marks the proxy inited and posts {@link #MSG_LOADED} to handler.
   *
   * @param context, customer, userData not used: there is no CDN account to load.
   */
  public static void init(Context context, String customer, Bundle userData, Handler handler) {
    inited = true;
    handler.sendEmptyMessage(MSG_LOADED);
  }

  public static boolean is_inited() {
    return inited;
  }

  /**
   * A data source for the player's segments and playlists, which loads them from the origin.
   *
   * @param player, url not used: requests are not routed anywhere else.
   */
  public static DataSource attach(ExoPlayer player, String userAgent,
      DefaultBandwidthMeter bandwidthMeter, String url) {
    return new DefaultUriDataSource(null, bandwidthMeter, userAgent);
  }

  /** Nothing to undo: attach keeps no state. */
  public static void detach() {
  }

  public static void uninit() {
    inited = false;
  }

}

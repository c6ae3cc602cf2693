/*
 * Declares what the SDK needs from a player wrapper: init with a player and Handler, position,
 * duration, URL, state, bitrate and bandwidth.
 */
package org.norbelor.cdn_sdk;

import android.os.Handler;

public interface proxy_api {
    String get_url();
    String get_state();
    String get_player_name();

    void    set_bitrate(int bitrate);
    int     get_bitrate();

    void    set_bandwidth(int bandwidth);
    int     get_bandwidth();

    void init(Object player, Handler h);
    int getDuration();
    int getCurrentPosition();
    boolean is_prepared();
}

// Stand-in for ExoPlayer v1's ExoPlayer interface: the playback states and the component message hook.
package com.google.android.exoplayer;

/**
 * The playback states a player walks through, and the interface of the components it sends
 * messages to. DemoPlayer hands an instance to the CDN proxy only.
 */
public interface ExoPlayer {

  int STATE_IDLE = 1;
  int STATE_PREPARING = 2;
  int STATE_BUFFERING = 3;
  int STATE_READY = 4;
  int STATE_ENDED = 5;

  /** A duration or position in ms that is not known, e.g. the duration of a live stream. */
  long UNKNOWN_TIME = -1;

  /**
   * A component that receives messages from the player.
   */
  interface ExoPlayerComponent {
    void handleMessage(int messageType, Object message) throws ExoPlaybackException;
  }

}

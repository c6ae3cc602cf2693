package tv.privara.frontstagesdk.watching;

import tv.privara.frontstagesdk.player.VideoScalingMode;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;

/**
 * Playback events of one content. GdxPlaybackListenerWrapper delivers them on the Gdx thread; the
 * first argument is the playback url the event belongs to.
 */
public interface PlayerCallback {
    void onPlaybackStarted(String message);
    void onPlaybackPaused(String message);
    void onPlaybackStopped(String message, boolean isCompleted);
    void onPlaybackStateChanged(String message, boolean on);
    void onSeekCompleted(String message, long position);
    void onWarn(String message, ExceptionWithErrorCode error);
    void onError(String message, ExceptionWithErrorCode error);
    void onBitrateChanged(String message, long value);
    void onAudiotrackChanged(String message, String audiotrackCode);
    void onSubtitleChanged(String message, String subtitleCode);
    void onVideoScalingModeChanged(String message, VideoScalingMode videoScalingMode);
}

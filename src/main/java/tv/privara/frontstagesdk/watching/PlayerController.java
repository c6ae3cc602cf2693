/*
 * Splits the engine's interface into commands and state queries. Because a message* command may
 * take effect later, a query made right after a command can still report the state from before it.
 * The tracks are exposed as string lists, and the chosen audio and subtitle tracks as string
 * codes, the same kind of value the messageSetAudiotrack and messageSetSubtitleTrack commands
 * take.
 */
package tv.privara.frontstagesdk.watching;

import java.util.List;

import tv.privara.frontstagesdk.player.VideoScalingMode;
import tv.privara.frontstagesdk.watching.content.refactoring.VideoContent;

/**
 * Controls the playback engine. The message* calls are commands that may take effect later on the
 * player's thread; the other calls read the player's current state.
 */
public interface PlayerController {
    void messagePlay(VideoContent content, boolean playWhenStarted);
    void messageSwitchPlayback();
    void messageSetVideoScalingMode(VideoScalingMode mode);
    void messagePauseVideo();
    void messageSeekVideo(long position);
    void messageStopVideo();
    void messageSubtitlesEnabled(boolean enabled);
    void messageSetAudiotrack(String audiotrack);
    void messageSetSubtitleTrack(String subtitles);
    void messagePlayVideo();

    String getUrl();
    void refreshPlaybackUrl(String refreshUrl);
    boolean isPlaybackStarted();
    boolean isPlaybackPlaying();
    boolean isPlaybackPaused();
    boolean isRendererStarted();
    boolean isBuffering();
    String getSelectedAudioCodeISO3();
    String getSelectedSubtitleCodeISO3();
    List<String> getAudioTracks();
    List<String> getSubtitlesTracks();
    long getDuration();
    long getPosition();
    long getPlayerWindowBegin();
    long getPlayerWindowEnd();
    long getLiveOffset();
    VideoScalingMode getPlayerVideoScalingMode();
    boolean isID3SubtitlesEnabled();
    String dumpPlaybackState();
    long getCurrentBitrate();
}

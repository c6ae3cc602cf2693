package tv.privara.frontstagesdk.watching.content.refactoring.current;

import java.util.List;

import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.TrackType;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.player.VideoScalingMode;
import tv.privara.frontstagesdk.watching.content.refactoring.AbstractVideoContent;
import tv.privara.frontstagesdk.watching.content.refactoring.VideoType;

/**
 * The content playing now, as the screens see it: what it is, its playback controls, tracks,
 * scaling, position and seek window.
 */
public interface CurrentContent {
    VideoType getCurrentVideoType();
    boolean isTv();
    boolean isLive();
    boolean isVod();

    ChannelModel getChannel();
    long getChannelId();
    ProgramModel getProgram();
    VODItemModel getVodItem();
    Series getSeries();
    boolean isTrailer();

    void completeContent();

    long getPosition();
    long getDuration();
    void seek(long value, SeekListener listener);
    /** Signed step: positive for {@link SeekType#Forward}, negative for {@link SeekType#Rewind}. */
    long getSeekStep(SeekType type, SeekListener listener);
    long getSeekWindowBegin();
    long getSeekWindowEnd();

    void setVideoScalingMode(VideoScalingMode mode, VideoScalingChangeListener listener);
    VideoScalingMode getVideoScalingMode();

    void playVideo();
    void pauseVideo();
    void switchPlayback();
    boolean isStarted();
    boolean isPlaying();

    List<String> getTracks(TrackType trackType);
    String getSelectedTrack(TrackType trackType);
    void setTrack(TrackType trackType, String value, AbstractVideoContent.TrackChangeListener listener);
    boolean isID3SubtitlesEnabled();
    void setID3Subtitle(boolean set);

    enum SeekType { Rewind, Forward }

    /** Told once when a requested seek is done. */
    interface SeekListener {
        void onSeekDone();
    }

    /** Told when the player applied a new scaling mode. */
    interface VideoScalingChangeListener {
        void onVideoScalingChanged(VideoScalingMode scalingMode);
    }
}

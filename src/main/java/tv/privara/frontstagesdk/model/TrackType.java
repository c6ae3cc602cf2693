package tv.privara.frontstagesdk.model;

/**
 * Kind of a selectable stream track.
 */
public enum TrackType {
    Audio, Subtitles
}

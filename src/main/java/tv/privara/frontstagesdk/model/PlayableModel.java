package tv.privara.frontstagesdk.model;

/**
 * Item that can be played from a bookmark, e.g. a VOD item or a series episode.
 */
public interface PlayableModel {
    /**
     * Duration in milliseconds.
     */
    long getDuration();

    /**
     * Position where the last viewing stopped, in milliseconds.
     */
    long getBookmarkPosition();
}

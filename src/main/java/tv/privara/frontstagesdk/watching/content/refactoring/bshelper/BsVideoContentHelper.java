package tv.privara.frontstagesdk.watching.content.refactoring.bshelper;

/**
 * Fills the content's own fields of the playback statistics state: once when playback starts and
 * again on every update.
 */
public interface BsVideoContentHelper {
    void onStart(PlaybackState state);
    void onUpdate(PlaybackState state);
}

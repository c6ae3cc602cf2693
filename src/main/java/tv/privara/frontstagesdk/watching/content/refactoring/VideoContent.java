package tv.privara.frontstagesdk.watching.content.refactoring;

import tv.privara.frontstagesdk.watching.PlayerCallback;

/**
 * What the player controller plays: the url, where to start, who hears the playback events and
 * whether the player view is hidden while preparing.
 */
public interface VideoContent {
    String getVideoUrl();
    long getStartSeek();
    PlayerCallback getCallback();
    boolean shouldHideView();
}

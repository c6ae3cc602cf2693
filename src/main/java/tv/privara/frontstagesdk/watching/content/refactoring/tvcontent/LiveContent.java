package tv.privara.frontstagesdk.watching.content.refactoring.tvcontent;

/**
 * Content that WatchingControllerImpl ticks about once a second while it is current.
 */
public interface LiveContent {
    void onAct();
}

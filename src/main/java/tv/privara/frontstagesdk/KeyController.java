/*
 * Routes key events through a fixed chain. An optional filter runs first. Then one handler is
 * tried, chosen by state: the popup host, the watching controller, or the screen stack. The
 * filter's after-hooks and built-in fallbacks run last. keyDown records a key as pending only when
 * nothing consumed the down event, and keyUp acts only on pending keys. So a key whose down was
 * consumed has its up ignored. Each consumed digit event refreshes a timestamp that throttles
 * quick channel input.
 */
package tv.privara.frontstagesdk;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.utils.IntArray;

import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.player.VideoScalingMode;
import tv.privara.frontstagesdk.screens.QuickChannelInputScreen;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;
import tv.privara.frontstagesdk.widget.popupcontrols.PopupControlsManager;

public class KeyController {

    /**
     * The before methods run first and stop all further handling by returning true. The after
     * methods run only when the main handler declined.
     */
    public interface KeyListener {

        boolean onBeforeKeyDown(int keyCode, int holdCount);

        boolean onAfterKeyDown(int keyCode, int holdCount);

        boolean onBeforeKeyUp(int keyCode);

        boolean onAfterKeyUp(int keyCode);
    }

    /**
     * Minimal delay between two number key presses to prevent Quick Channel Input invoked several times in a row (millis).
     */
    private static final long QUICK_CHANNEL_INPUT_MIN_DELAY = 1500;

    /**
     * All currently pressed keys, so keyUp handler will double-check whether key was pressed or not, so we don't process key events
     * unintentionally on tricky Android remapping.
     */
    private final IntArray mUpKeycodes = new IntArray(false, 4);

    private final GLListener mListener;

    private final GLStackPages mScreens;

    /**
     * Filter to decouple key handling.
     * 
     */
    private KeyListener mFilter;

    /**
     * Last epoch counter when some number key (0-9) is pressed (used to prevent Quick Channel input invoked several times).
     * 
     */
    private long mNumKeyEpoch;

    /**
     * Maps Keys.NUM_0..NUM_9 to 0..9. Any other code throws, so callers check Keys.isNum first.
     */
    public static int toNum(int keycode) {
        switch (keycode) {
            case Keys.NUM_0:
                return 0;
            case Keys.NUM_1:
                return 1;
            case Keys.NUM_2:
                return 2;
            case Keys.NUM_3:
                return 3;
            case Keys.NUM_4:
                return 4;
            case Keys.NUM_5:
                return 5;
            case Keys.NUM_6:
                return 6;
            case Keys.NUM_7:
                return 7;
            case Keys.NUM_8:
                return 8;
            case Keys.NUM_9:
                return 9;
            default:
                throw new IllegalArgumentException("Unknown num keycode: " + keycode);
        }
    }

    public static void handlePlaybackKey(CurrentContent content, int keyCode) {
        if (Keys.isPlaybackPlay(keyCode)) {
            content.playVideo();
        } else if (Keys.isPlaybackPause(keyCode)) {
            content.pauseVideo();
        } else if (Keys.isPlaybackPlayPause(keyCode)) {
            content.switchPlayback();
        } else if (Keys.isPlaybackAspectRatio(keyCode)) {
            // Any mode other than ASPECT_FILL switches to ASPECT_FILL; only ASPECT_FILL switches
            // to ASPECT_FIT.
            final VideoScalingMode mode = content.getVideoScalingMode() == VideoScalingMode.ASPECT_FILL ? VideoScalingMode.ASPECT_FIT
                    : VideoScalingMode.ASPECT_FILL;
            content.setVideoScalingMode(mode, null);
        }
    }

    public KeyController(GLListener listener, GLStackPages screens) {
        mListener = listener;
        mScreens = screens;
    }

    public void setFilter(KeyListener filter) {
        this.mFilter = filter;
    }

    private boolean removeUp(int keyCode) {
        // Returns whether the key was pending; keyUp uses this as its gate.
        return mUpKeycodes.removeValue(keyCode);
    }

    private void addUp(int keyCode) {
        if (!mUpKeycodes.contains(keyCode)) {
            mUpKeycodes.add(keyCode);
        }
    }

    private void updateNumKeyEpoch(int keyCode) {
        // Only digit keys move the epoch.
        if (Keys.isNum(keyCode)) {
            mNumKeyEpoch = System.currentTimeMillis();
        }
    }

    public boolean keyDown(int keyCode, int holdCount) {
        Log.trace(Log.CONTROLLER, "key code down:", keyCode, " repeatCount:", holdCount);
        if (onBeforeKeyDown(keyCode, holdCount)) {
            updateNumKeyEpoch(keyCode);
            removeUp(keyCode);
            return true;
        } else if (PopupControlsManager.getInstance().isShowingPopup()) {
            if (GdxHelper.keyDown(PopupControlsManager.getInstance().getHost(), keyCode, holdCount)) {
                updateNumKeyEpoch(keyCode);
                removeUp(keyCode);
                return true;
            }
        } else if (mListener.getCurrentLayer() == GLListener.LayerType.WATCHING) {
            // The cast requires the watching controller to be a WatchingControllerImpl; any other
            // type throws ClassCastException here.
            if (((WatchingControllerImpl) mListener.getWatchingController()).keyDown(keyCode, holdCount)) {
                updateNumKeyEpoch(keyCode);
                removeUp(keyCode);
                return true;
            }
        } else if (GdxHelper.keyDown(mScreens, keyCode, holdCount)) {
            updateNumKeyEpoch(keyCode);
            removeUp(keyCode);
            return true;
        }
        if (onAfterKeyDown(keyCode, holdCount)) {
            updateNumKeyEpoch(keyCode);
            removeUp(keyCode);
            return true;
        }
        // Only unconsumed downs are remembered, so their up events can reach the fallbacks.
        addUp(keyCode);
        return false;
    }

    public boolean keyUp(int keyCode) {
        Log.trace(Log.CONTROLLER, "key code up:", keyCode);
        // Example: if the screen consumes the BACK down, BACK is never recorded, so BACK up
        // returns false without calling any handler.
        if (removeUp(keyCode)) {
            if (onBeforeKeyUp(keyCode)) {
                updateNumKeyEpoch(keyCode);
                return true;
            } else if (PopupControlsManager.getInstance().isShowingPopup()) {
                if (GdxHelper.keyUp(PopupControlsManager.getInstance().getHost(), keyCode)) {
                    updateNumKeyEpoch(keyCode);
                    return true;
                }
            } else if (mListener.getCurrentLayer() == GLListener.LayerType.WATCHING) {
                // Like the other branches, a keyUp consumed here refreshes the number key epoch.
                if (((WatchingControllerImpl) mListener.getWatchingController()).keyUp(keyCode)) {
                    updateNumKeyEpoch(keyCode);
                    return true;
                }
            } else if (GdxHelper.keyUp(mScreens, keyCode)) {
                updateNumKeyEpoch(keyCode);
                return true;
            }
            if (onAfterKeyUp(keyCode)) {
                updateNumKeyEpoch(keyCode);
                return true;
            }
        }
        return false;
    }

    private boolean onBeforeKeyDown(int keyCode, int holdCount) {
        return mFilter != null && mFilter.onBeforeKeyDown(keyCode, holdCount);
    }

    private boolean onAfterKeyDown(int keyCode, int holdCount) {
        if (mFilter != null && mFilter.onAfterKeyDown(keyCode, holdCount)) {
            return true;
        }
        // long press of the back key returns to watching
        if (isLongKey(holdCount) && keyCode == Keys.KEYCODE_BACK) {
            mListener.bringToFront(GLListener.LayerType.WATCHING, false);
            return true;
        }
        return false;
    }

    private boolean onBeforeKeyUp(int keyCode) {
        return mFilter != null && mFilter.onBeforeKeyUp(keyCode);
    }

    private boolean onAfterKeyUp(int keyCode) {
        if (mFilter != null && mFilter.onAfterKeyUp(keyCode)) {
            return true;
        } else if (Keys.likePlayback(keyCode)) {
            // the aspect ratio key is passed to handlePlaybackKey() even when video isn't watched
            if (Keys.isPlaybackAspectRatio(keyCode)) {
                handlePlaybackKey(mListener.getCurrentContent(), keyCode);
                return true;
            } else if (isVideoWatching()) {
                handlePlaybackKey(mListener.getCurrentContent(), keyCode);
                return true;
            }
        } else if (Keys.isNum(keyCode)) {
            // toNum cannot throw here because isNum was checked first.
            final String prefix = String.valueOf(toNum(keyCode));
            // quick channel input is allowed only while live content is playing
            if (isQuickChannelInputAllowed()) {
                // Returns false when a quick input screen is already current, which leaves the key
                // unconsumed.
                return startQuickChannelInputScreen(prefix);
            }
        } else if (Keys.isMenu(keyCode) || Keys.isProgColorKey(keyCode)) {
            final boolean authenticated = TheApplication.getAuthManager().getAuthStatus().isAuthenticated();
            // Menu and colour keys need an authenticated user, or trial mode with at least one
            // available channel. From the top-level screen they bring watching forward; otherwise
            // they bring the menu forward.
            final boolean demoInvoked = TheApplication.isTrialMode()
                    && ChannelsCache.getInstance().getFirstAvailableChannel() != null;
            if (authenticated || demoInvoked) {
                final GLListener.LayerType layer = mListener.isTopLevelScreenCurrent() ? GLListener.LayerType.WATCHING
                        : GLListener.LayerType.MENU;
                mListener.bringToFront(layer, false);
                return true;
            }
        }
        return false;
    }

    private boolean startScreen(GLIntent intent) {
        if (intent != null) {
            mListener.startScreen(intent);
            return true;
        }
        return false;
    }

    public boolean startQuickChannelInputScreen(String prefix) {
        final AbstractScreen page = mScreens.getCurrentPage();
        if (!(page instanceof QuickChannelInputScreen)) {
            final GLIntent intent = GLListener.getScreenFactory().createQuickInputScreenIntent(prefix);
            startScreen(intent);
            return true;
        }
        return false;
    }

    private boolean isVideoWatching() {
        return mListener.getCurrentLayer() == GLListener.LayerType.WATCHING;
    }

    private boolean isChannelPlaying() {
        return mListener.getCurrentContent().isLive();
    }

    private boolean isQuickChannelInputAllowed() {
        if (isChannelPlaying()) {
            final AbstractScreen screen = mScreens.getCurrentPage();
            // With no current page, quick input is allowed. Example: with the last consumed digit
            // event at t=4000, a digit at t=5000 (1000 ms later) is refused, and one at t=5600
            // (1600 ms later) is allowed.
            if (screen == null || screen.isQuickChannelInputAllowed()) {
                return System.currentTimeMillis() - mNumKeyEpoch > QUICK_CHANNEL_INPUT_MIN_DELAY;
            }
        }
        return false;
    }

    /**
     * Simple but unreliable check for key hold.
     * 
     * @param holdCount
     *            hold count.
     * @return status.
     */
    public static boolean isLongKey(int holdCount) {
        // holdCount is the repeat count of the press, so the first down event (0) is never long.
        return holdCount > 0;
    }

    public boolean keyTyped(char character) {
        // Typed characters are never consumed.
        return false;
    }
}

/*
 * Runs the full-screen loading and error layer that sits over video playback, driven by the
 * watching controller's PREPARING/PREPARED state. The controller-facing calls (startPreparing,
 * onPrepared, onError, onIdle, onShow, onHide) show, restore or clear popup messages and reset or
 * start fading of the layer. Fading goes through libgdx actions on the group's alpha and ends in
 * setVisible, which notifies subclasses and an optional VisibilityListener. Touches pass through a
 * multi-touch and a single-touch detector: a single tap waits 250 ms to see whether a second tap
 * follows, and subclasses react through onTap. Back, enter and playback keys are mapped in keyUp
 * onto hiding, taps or the stop-message check.
 */
package tv.privara.frontstagesdk.watching.ui;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.actions.Delay;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.MultiTouchGestureDetector;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.SingleTouchGestureDetector;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.util.errorwrapper.ErrorWrapper;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.AbstractVideoContent;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;
import tv.privara.frontstagesdk.widget.RectangleShape;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;
import tv.privara.frontstagesdk.widget.popupcontrols.popups.PinPopup;

public abstract class BaseLoadingActor<T extends AbstractVideoContent> extends FrameGroup implements LoadingActor<T> {

    public static final int SINGLE_TAP = 1;
    protected static final int DOUBLE_TAP = 2;

    private static final int SINGLE_TAP_WAITING = 250;
    /**
     * Milliseconds to wait after onShow before re-showing the stored message.
     */
    private static final int SHOW_LAST_MESSAGE_DELAY = 400;
    /**
     * Seconds the layer must stay fully shown before an animated fade may start; see fade.
     */
    private static final float VISIBLE_CONTENT_MIN_DURATION = 1f;
    private static final float FADE_DURATION = 0.7f;

    /**
        Flag that indicates current actor visibility
     */
    private boolean mIsVisible = true;
    /**
        Epoch time when actor become visible
     */
    private long mVisibilityEpoch = System.currentTimeMillis();

    private VisibilityListener mVisibilityListener;

    private T mVideoContent;
    private boolean mIsLoading;
    /**
     * Message kept across hide/show so restoreLastMessages can show it again; null when nothing is
     * to be restored.
     */
    private PopupMessage mLastMessage;

    protected GLListener mGLListener;
    protected WatchingControllerImpl mWatchingController;


    /**
     * Tags group popups so the controller can test for or hide every popup of one kind at once.
     */
    private static final String STOP_MSG_TAG = PopupMessage.makeTag(BaseLoadingActor.class, "STOP_MSG_TAG");
    protected static final String ERROR_TAG = PopupMessage.makeTag(BaseLoadingActor.class, "ERROR_TAG");

    public BaseLoadingActor(GLListener glListener, WatchingControllerImpl watchingController) {
        super(null);

        // Interception is enabled so that touches reach this group's own touch handlers, which
        // feed the gesture detectors.
        this.setInterceptable(true);

        mGLListener = glListener;
        mWatchingController = watchingController;

        initGestureDetector();

        RectangleShape background = new RectangleShape(null);
        background.setDesiredSize(-1, -1);
        background.touchable = false;
        background.setColor(R.color.screen_background);

        addActor(background);
    }

    /**
     * Returns an unbuilt builder so callers can add a click listener or other settings before
     * building; it carries STOP_MSG_TAG, which makes showStopMessage treat the result as a stop
     * message.
     */
    protected PopupMessage.Builder makeBaseStopMessageBuilder(int headerStringId, int bodyStringId) {
        return PopupMessage.getBuilder()
                .setHeaderText(TextHelper.getUpperCaseString(headerStringId))
                .setBodyText(TextHelper.getUpperCaseString(bodyStringId))
                .setPopupType(PopupMessage.PopupType.SCREEN)
                .setTag(STOP_MSG_TAG);
    }

    protected SingleTouchGestureDetector mGestureDetector;
    private MultiTouchGestureDetector mMultiTouchProcesssor;

    private void initGestureDetector() {

        mGestureDetector = new SingleTouchGestureDetector(new SingleTouchGestureDetector.GestureListener() {

            @Override
            public boolean touchDown(int x, int y, int pointer) {
                // Only claims the touch sequence while playback is prepared, so taps on the layer
                // during loading produce no gestures.
                return isPreparedState();
            }

            @Override
            public boolean tap(int x, int y, int count) {
                // A first tap is deferred by SINGLE_TAP_WAITING; if a second tap arrives within
                // that window the pending single tap is cancelled and only DOUBLE_TAP is reported,
                // so a double tap never also fires SINGLE_TAP.
                if (count == 1) {
                    GdxHelper.runOnGdxThread(mSingleTapTask, SINGLE_TAP_WAITING);
                } else {
                    GdxHelper.removeRunnable(mSingleTapTask);
                    onTap(DOUBLE_TAP);
                }
                return false;
            }

            @Override
            public boolean longPress(int x, int y) {
                return false;
            }

            @Override
            public boolean fling(float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean pan(int x, int y, int deltaX, int deltaY) {
                return false;
            }
        });

        mMultiTouchProcesssor = new MultiTouchGestureDetector(mGLListener);
    }


    ///////////////////////////////////////////////////////////////////////////
    //                      LoadingActor implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void setType(T videoContent) {
        mVideoContent = videoContent;
    }

    protected final T getVideoContent() {
        return mVideoContent;
    }

    /**
     Get current content in controller
     *
     * @return current content
     */
    protected CurrentContent getCurrentContent() {
        return mWatchingController.getCurrentContent();
    }

    /**
     * Re-shows any stored message; while the controller is still preparing it also cancels any
     * fade so the loading layer stays fully visible.
     */
    public void onShow() {
        restoreLastMessages();

        if (isPreparingState()) {
            resetFading();
        }
    }

    public void onHide() {
        // When not yet prepared the current message is kept for restoring on the next onShow; once
        // prepared it is dropped, because playback is then running and the message is stale.
        hideMessages(!isPreparedState());

        hide();
    }

    /**
        Hide actor if its possible
     */
    private void hide() {
        if (isPreparedState()) {
            fade(false);
        }
    }


    /**
     * Dropping the stored message here means an error from a previous attempt is not restored
     * after a new preparation starts.
     */
    public void startPreparing() {

        setLoading(true);
        hideMessages(false);
        resetFading();
        onStartPreparing();
    }

    public void onIdle() {
        hideMessages(false);
    }

    public void onPrepared() {
        setLoading(false);
        hideMessages(false);
    }

    /**
     * resetFading follows showError so that a layer that was fading or hidden becomes fully
     * visible again behind the error popup.
     */
    public void onError(ErrorWrapper errorWrapper) {
        showError(errorWrapper);
        resetFading();
    }


    ///////////////////////////////////////////////////////////////////////////
    //                      Inner implementation
    ///////////////////////////////////////////////////////////////////////////

    public static class Visitor {
        /**
         * Empty default handlers, so a subclass overrides only the overloads it needs; the
         * overload called is chosen by the static type of the argument.
         */
        public void handle(BaseLoadingActor view) {}
        public void handle(VodLoadingView view) {}
        public void handle(ChannelLoadingView view) {}
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean isVisible);
    }

    protected final boolean isPreparedState() {
        return mWatchingController.getState() == WatchingControllerImpl.State.PREPARED;
    }

    protected final boolean isPreparingState() {
        return mWatchingController.getState() == WatchingControllerImpl.State.PREPARING;
    }

    protected abstract void onStartPreparing();

    /**
     * Loading is switched off before showing, and the message is stored as the last message so it
     * survives an onHide/onShow cycle while not prepared.
     */
    protected final void showError(ErrorWrapper errorWrapper) {
        PopupMessage message = makeError(errorWrapper.getHeader(), errorWrapper.getBody());
        setLoading(false);
        setLastMessage(message);
        PopupMessagesController.show(message);
    }

    /**
        Store last message to be able to restore it when need
     */
    protected final void setLastMessage(PopupMessage lastMessage) {
        mLastMessage = lastMessage;
    }

    private PopupMessage makeError(String header, String body) {
        return PopupMessage.getBuilder()
                .setHeaderText(header)
                .setBodyText(body)
                .setPopupType(PopupMessage.PopupType.SCREEN)
                .setTag(ERROR_TAG)
                .setClickListener(new PopupMessage.MessageClickListener() {
                    @Override
                    public boolean onMessageClick(boolean okPressed, PopupMessage message) {
                        // Cancel never consumes the click; OK consumes it only when a subclass's
                        // onErrorClicked returns true.
                        return okPressed && onErrorClicked();
                    }
                })
                .build();
    }

    protected boolean onErrorClicked() {
        return false;
    }

    /**
     * Restore message if exist
     */
    private void restoreLastMessages() {
        // The delayed task checks mLastMessage again because hideMessages(false) may clear it
        // during the 400 ms wait, in which case nothing is shown.
        if (mLastMessage != null) {
            GdxHelper.runOnGdxThread(new Runnable() {
                @Override
                public void run() {
                    if (mLastMessage != null) {
                        PopupMessagesController.show(mLastMessage);
                    }
                }
            }, SHOW_LAST_MESSAGE_DELAY);
        }
    }

    /**
     * Hide error messages and the last message
     * @param backupLastMessage keep the last message to be able to restore it later
     */
    protected void hideMessages(boolean backupLastMessage) {
        // Every ERROR_TAG popup is hidden, not just the stored one, so errors shown by other paths
        // are cleared too.
        PopupMessagesController.hideAllTags(ERROR_TAG);

        if (mLastMessage != null) {
            PopupMessagesController.hideSpecificMessage(mLastMessage);
        }

        if (!backupLastMessage) {
            // delete last message
            mLastMessage = null;
        }
    }

    @Override
    public final void setLoading(boolean isLoading) {
        // onLoadingChanged fires only on a real change, so repeated setLoading(false) calls from
        // onPrepared and showError don't notify twice.
        if (mIsLoading != isLoading) {
            mIsLoading = isLoading;
            onLoadingChanged();
        }
    }

    protected final boolean isLoading() {
        return mIsLoading;
    }

    /**
     * Make actor be visible all time
     */
    protected void resetFading() {
        // Clearing actions cancels any pending delay or fade, so its completion listener cannot
        // hide the layer afterwards; the epoch restarts the minimum-visible timer used by fade.
        clearActions();
        color.a = 1f;
        setVisible(true);
        mVisibilityEpoch = System.currentTimeMillis();
    }

    /**
        Get duration of visible content visible state
        @return Duration in seconds
     */
    private float getVisibilityDuration() {
        // Counts only while alpha is above zero and the layer is marked visible; otherwise 0 is
        // returned, so fade then waits the full minimum second.
        if (0.0f < color.a && mIsVisible) {
            // User can watch content now, thus calculate how long content was shown
            return (System.currentTimeMillis() - mVisibilityEpoch) / 1000.0f;
        }
        return 0.0f;
    }

    /**
     * An animated fade delays the fade-out until the layer has been visible for
     * VISIBLE_CONTENT_MIN_DURATION; a non-animated one hides at once by zeroing alpha.
     */
    protected void fade(boolean animated) {
        Log.svIf(Log.GL, !animated);
        Log.svIf(Log.GL, animated, "animated");

        clearActions();

        if (animated) {

            FadeOut fade = FadeOut.$(FADE_DURATION);

            float visibilityDuration = getVisibilityDuration();

            Action action;
            // Keep content visible at least VISIBLE_CONTENT_MIN_DURATION before fading out
            if (visibilityDuration < VISIBLE_CONTENT_MIN_DURATION) {
                // Example: visible for 0.3 s, so the fade starts after a 0.7 s delay and runs 0.7
                // s, hiding the layer about 1.4 s from now.
                action = Delay.$(fade, VISIBLE_CONTENT_MIN_DURATION - visibilityDuration);
            } else {
                action = fade;
            }

            // The listener is attached to the inner fade, not the wrapper, so setVisible(false)
            // runs when the alpha animation ends in both the delayed and direct cases.
            fade.setCompletionListener(new OnActionCompleted() {

                @Override
                public void completed(Action action) {
                    BaseLoadingActor.this.setVisible(false);
                }
            });

            action(action);
        } else {
            color.a = 0f;
            BaseLoadingActor.this.setVisible(false);
        }
    }

    protected void onVisibilityChanged() {
    }

    public final boolean isActorVisible() {
        return mIsVisible;
    }

    private void setVisible(boolean visible) {
        // Listeners are notified only on an actual change, so repeated fades or resets don't
        // produce duplicate callbacks.
        if (mIsVisible != visible) {
            mIsVisible = visible;
            onVisibilityChanged();

            if (mVisibilityListener != null) {
                mVisibilityListener.onVisibilityChanged(mIsVisible);
            }
        }
    }

    public void onLoadingChanged() {
        // Do nothing by default
    }

    public void setVisibilityListener(VisibilityListener listener) {
        mVisibilityListener = listener;
    }

    ///////////////////////////////////////////////////////////////////////////
    //                              Key events
    ///////////////////////////////////////////////////////////////////////////

    protected final boolean isWatching() {
        // True when playback is prepared and the loading layer has been hidden, i.e. the video is
        // what the user sees.
        return isPreparedState() && !isActorVisible();
    }

    public boolean onPinSwiped(PinPopup.SwipeListener.Direction direction) {
        return false;
    }

    /**
     * Check whether stop message can be shown
     * @return true if neither stop nor error message is shown
     */
    protected boolean showStopMessage() {
        // Both tags are checked: true only when no stop message and no error message is currently
        // on screen.
        PopupMessagesController popupMessagesController = PopupMessagesController.getInstance();
        return !popupMessagesController.hasMessages(new String[]{STOP_MSG_TAG})
                && !popupMessagesController.hasMessages(new String[]{ERROR_TAG});
    }

    /**
     * Show message about stopped playback
     */
    protected void showStopPlaybackMessage(int headerTextId, int bodyTextId) {
        PopupMessagesController.show(PopupMessage.getBuilder()
                .setHeaderText(TextHelper.getUpperCaseString(headerTextId))
                .setBodyText(TextHelper.getUpperCaseString(bodyTextId))
                .setPopupType(PopupMessage.PopupType.SCREEN)
                .setTag(STOP_MSG_TAG)
                .setClickListener(new PopupMessage.MessageClickListener() {
                    @Override
                    public boolean onMessageClick(boolean okPressed, PopupMessage message) {
                        // If user answered "Yes" on message, then complete current content
                        if (okPressed) {
                            // OK completes the current content; the click is consumed whichever
                            // button was pressed.
                            mWatchingController.getCurrentContent().completeContent();
                        }
                        return true;
                    }
                }).build());
    }

    @Override
    public boolean touchDown(float x, float y, int pointer) {
        // Every touch goes to both detectors and then to the group; the method always returns true
        // so this layer keeps receiving the rest of the touch sequence.
        mMultiTouchProcesssor.touchDown(x, y, pointer);

        mGestureDetector.touchDown((int) x, (int) y, pointer, 0);

        super.touchDown(x, y, pointer);

        return true;
    }

    @Override
    public void touchDragged(float x, float y, int pointer) {
        mMultiTouchProcesssor.touchDragged(x, y, pointer);

        // While more than one pointer is down, drags are kept away from the single-touch detector
        // and the children so a pinch isn't read as a pan.
        if (mMultiTouchProcesssor.isMultiTouch() == false) {
            mGestureDetector.touchDragged((int) x, (int) y, pointer);
            super.touchDragged(x, y, pointer);
        }
    }

    @Override
    public void touchUp(float x, float y, int pointer) {
        mMultiTouchProcesssor.touchUp(x, y, pointer);

        mGestureDetector.touchUp((int) x, (int) y, pointer, 0);
        super.touchUp(x, y, pointer);
    }

    @Override
    public boolean keyDown(int keycode, int repeatCount) {
        return super.keyDown(keycode, repeatCount);
    }

    @Override
    public boolean keyUp(int keycode) {

        if (Keys.likeBack(keycode)) {

            // Back calls onHide only when a stop or error message is up and no error message
            // consumes it through onErrorClicked; with the default onErrorClicked an error on
            // screen leads to onHide. Back is reported as handled in every case.
            if (!showStopMessage() && (!PopupMessagesController.getInstance().hasMessages(new String[]{ERROR_TAG})
                    || !onErrorClicked())) {
                // Back was not handled by an error message, then hide
                onHide();
            }

            return true;
        } else if (Keys.likeEnter(keycode) || Keys.isPlaybackFastForward(keycode) ||
                Keys.isPlaybackRewind(keycode)) {

            // Enter, fast-forward and rewind act as an immediate single tap, skipping the tap-wait
            // delay used for touches.
            onTap(SINGLE_TAP);
        } else if (Keys.isPlaybackStop(keycode)) {
            return showStopMessage();
        }

        return super.keyUp(keycode);
    }

    protected final void startScreen(GLIntent glIntent) {
        mGLListener.startScreen(glIntent);
    }

    public abstract void onTap(int count);

    /**
     * Posted with a delay by the tap handler and removed when a second tap arrives; it is one
     * shared instance so removeRunnable can find it.
     */
    private Runnable mSingleTapTask = new Runnable() {

        @Override
        public void run() {
            onTap(SINGLE_TAP);
        }
    };
}

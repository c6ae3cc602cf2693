/*
 * Keeps one process-wide popup queue and drives its on-screen animation. The static show overloads
 * build a PopupMessage and hand it to the singleton, which stores it in a PopupMessageStack. The
 * stack reports each change back through onChanged, and processNextState compares the stack's top
 * order index with the last one drawn. That comparison picks a show, cover, reveal, update or hide
 * transition on the PopupMessagesViewHost. While a transition plays, mAnimating blocks further
 * transitions until the host calls onAnimationCompleted, which re-runs the comparison so that
 * changes made in the meantime are caught up. Handled clicks and expired timeouts remove the
 * message from the stack, which loops back into onChanged.
 */
package tv.privara.frontstagesdk.widget.message;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;

import java.util.ArrayList;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;

/**
 * Implements both callback sides: the stack reports content changes, and the view host reports
 * animation ends, visibility, clicks and keys, so all popup state passes through this one object.
 */
public class PopupMessagesController implements PopupMessageStack.StackChangedListener,
        PopupMessagesViewHost.HostCallback {

    /**
     * Receives true when the host starts showing a popup from an empty screen, and false when the
     * last popup starts hiding.
     */
    public interface VisibilityListener {
        public void onMessagesVisibleChanged(boolean visible);
    }

    /**
     * Created eagerly when the class loads; the constructor is private, so every static helper
     * below acts on this same stack and view host.
     */
    private static PopupMessagesController ourInstance = new PopupMessagesController();

    /**
     * Queues a message the caller built. The builder-based overloads below set only the named
     * fields and leave every other field at the builder's default. None of the static overloads
     * return the message, so a caller that later wants hideSpecificMessage must build the message
     * itself and keep it.
     */
    public static void show(PopupMessage armsPopupMessage) {
        PopupMessagesController.getInstance().showMessage(armsPopupMessage);
    }

    public static void show(String header, String body) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                .getBuilder()
                .setHeaderText(header)
                .setBodyText(body)
                .build()
        );
    }

    public static void show(String header, String body, String tag) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                .getBuilder()
                .setHeaderText(header)
                .setBodyText(body)
                .setTag(tag)
                .build()
        );
    }

    public static void show(String header, String body, String tag, PopupMessage.MessageClickListener clickListener) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                .getBuilder()
                .setHeaderText(header)
                .setBodyText(body)
                .setTag(tag)
                .setClickListener(clickListener)
                .build()
        );
    }

    public static void show(String header,
                            String body,
                            String tag,
                            PopupMessage.MessageClickListener clickListener,
                            boolean fsMessage) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                .getBuilder()
                .setHeaderText(header)
                .setBodyText(body)
                .setTag(tag)
                .setClickListener(clickListener)
                .setFullScreen(fsMessage)
                .build()
        );
    }

    public static void show(String header, String body, long timeoutMS, PopupMessage.MessageClickListener clickListener) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                        .getBuilder()
                        .setHeaderText(header)
                        .setBodyText(body)
                        .setTimeoutMs(timeoutMS)
                        .setClickListener(clickListener)
                        .build()
        );
    }

    public static void show(String header, String body, String tag, long timeOutMS) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                .getBuilder()
                .setHeaderText(header)
                .setBodyText(body)
                .setTag(tag)
                .setTimeoutMs(timeOutMS)
                .build()
        );
    }

    public static void show(String header, String body, String tag, boolean hideByClick) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                .getBuilder()
                .setHeaderText(header)
                .setBodyText(body)
                .setTag(tag)
                .hideByClick(hideByClick)
                .build()
        );
    }

    public static void show(String header, String body, String tag, long timeOutMS, boolean hideByClick) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                .getBuilder()
                .setHeaderText(header)
                .setBodyText(body)
                .setTag(tag)
                .setTimeoutMs(timeOutMS)
                .hideByClick(hideByClick)
                .build()
        );
    }

    public static void show(String header, String body, String tag, long timeOutMS, PopupMessage.MessageClickListener clickListener) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                .getBuilder()
                .setHeaderText(header)
                .setBodyText(body)
                .setTag(tag)
                .setTimeoutMs(timeOutMS)
                .setClickListener(clickListener)
                .build()
        );
    }

    public static void show(String header, String body, PopupMessage.PopupType type) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                .getBuilder()
                .setHeaderText(header)
                .setBodyText(body)
                .setPopupType(type)
                .build()
        );
    }

    public static void show(String header, String body, PopupMessage.PopupType type, boolean hideByClick) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                .getBuilder()
                .setHeaderText(header)
                .setBodyText(body)
                .setPopupType(type)
                .hideByClick(hideByClick)
                .build()
        );
    }

    /**
     * Header and body come from the exception's error header and error text, so the exception must
     * be non-null before anything is queued.
     */
    public static void show(ExceptionWithErrorCode exception, PopupMessage.PopupType type) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                .getBuilder()
                .setHeaderText(exception.getErrorHeader())
                .setBodyText(exception.getErrorText())
                .setPopupType(type)
                .build()
        );
    }

    public static void show(ExceptionWithErrorCode exception, PopupMessage.PopupType type, String tag, long timeOutMS) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                .getBuilder()
                .setHeaderText(exception.getErrorHeader())
                .setBodyText(exception.getErrorText())
                .setPopupType(type)
                .setTag(tag)
                .setTimeoutMs(timeOutMS)
                .build()
        );
    }

    public static void show(
            ExceptionWithErrorCode exception,
            PopupMessage.PopupType type,
            String tag,
            boolean fullScreen) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                .getBuilder()
                .setHeaderText(exception.getErrorHeader())
                .setBodyText(exception.getErrorText())
                .setPopupType(type)
                .setTag(tag)
                .setFullScreen(fullScreen)
                .build()
        );
    }

    public static void show(ExceptionWithErrorCode exception, String tag) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                .getBuilder()
                .setHeaderText(exception.getErrorHeader())
                .setBodyText(exception.getErrorText())
                .setTag(tag)
                .build()
        );
    }

    public static void show(ExceptionWithErrorCode exception, String tag, long timeoutMS) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                .getBuilder()
                .setHeaderText(exception.getErrorHeader())
                .setBodyText(exception.getErrorText())
                .setTag(tag)
                .setTimeoutMs(timeoutMS)
                .build()
        );
    }

    public static void show(ExceptionWithErrorCode exception, String tag, long timeoutMS, boolean hideByClick) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                .getBuilder()
                .setHeaderText(exception.getErrorHeader())
                .setBodyText(exception.getErrorText())
                .setTag(tag)
                .setTimeoutMs(timeoutMS)
                .hideByClick(hideByClick)
                .build()
        );
    }

    public static void show(ExceptionWithErrorCode exception,
                            String tag,
                            PopupMessage.MessageHideListener hideListener) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                .getBuilder()
                .setHeaderText(exception.getErrorHeader())
                .setBodyText(exception.getErrorText())
                .setTag(tag)
                .setHideListener(hideListener)
                .build()
        );
    }

    public static void show(String header, String body, PopupMessage.PopupType exception, long timeoutMS) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                .getBuilder()
                .setHeaderText(header)
                .setBodyText(body)
                .setPopupType(exception)
                .setTimeoutMs(timeoutMS)
                .build()
        );
    }

    /**
     * Sets every builder field used by the other helpers except hideByClick.
     */
    public static void show(String header,
                            String body,
                            String tag,
                            PopupMessage.PopupType popupMessageType,
                            boolean fullScreen,
                            long timeoutMs,
                            PopupMessage.MessageClickListener clickListener,
                            PopupMessage.MessageHideListener hideListener) {
        PopupMessagesController.getInstance().showMessage(PopupMessage
                .getBuilder()
                .setHeaderText(header)
                .setBodyText(body)
                .setTag(tag)
                .setPopupType(popupMessageType)
                .setFullScreen(fullScreen)
                .setTimeoutMs(timeoutMs)
                .setClickListener(clickListener)
                .setHideListener(hideListener)
                .build()
        );
    }

    /**
     * Only edits the stack; the stack's change notification is what animates the views afterwards,
     * as for the other hide methods.
     */
    public static void hideAllTags(String... tags) {
        PopupMessagesController.getInstance().hideAllByTag(tags);
    }

    public static void hideSpecificMessage(PopupMessage specificMessage) {
        PopupMessagesController.getInstance().hideSpecific(specificMessage);
    }

    public static PopupMessagesController getInstance() {
        return ourInstance;
    }

    /**
     * Created in a field initializer with this as its listener; field initializers run before the
     * constructor body, so the stack exists before the host is wired up.
     */
    private PopupMessageStack mMessageStack = new PopupMessageStack(this);
    /**
     * Must be set before the first stack change, because onChanged calls updateSystemUiVisibility
     * on it without a null check.
     */
    private GLListener mGlListener;
    private PopupMessagesViewHost mPopupMessagesViewHost = new PopupMessagesViewHost(null);
    /**
     * Each new timeout cancels this one first, so only the timeout for the message that most
     * recently became top stays posted.
     */
    private PopupMessagesController.TimeoutRunnable mLastTimeoutRunnable = null;
    /**
     * The message and order index the host last animated to, where -1 means nothing is shown.
     * processNextState compares the stack's current top against these and records the new values
     * after each transition.
     */
    private PopupMessage mLastTopPopupMessage = null;
    private long mLastTopOrderIndex = -1;
    /**
     * True from the start of a transition until the host's onAnimationCompleted. While it is set,
     * processNextState only logs, and showMessage may change the insert order.
     */
    private boolean mAnimating = false;
    /**
     * Value from the last onChanged call; when the top order index is unchanged, true makes
     * processNextState redraw the top view and restart its timeout.
     */
    private boolean mOnlyTopChanged = false;
    /**
     * May hold null entries, which onMessageVisibilityChange skips.
     */
    private ArrayList<PopupMessagesController.VisibilityListener> mVisibilityListeners = new ArrayList<PopupMessagesController.VisibilityListener>();


    public void setGlListener(GLListener mGlListener) {
        this.mGlListener = mGlListener;
    }

    public Actor getPopupMessagesViewHost() {
        return mPopupMessagesViewHost;
    }

    /**
     * Registers itself for the host's animation, visibility, click and key callbacks.
     */
    private PopupMessagesController() {
        mPopupMessagesViewHost.setDesiredSize(-1, -1);
        mPopupMessagesViewHost.setHostCallbackListener(this);
    }

    /**
     * During a transition the stack may already hold a lower top than the one on screen. For
     * example, the shown top at order 5 was removed, leaving 3. The new message is then put with
     * order 5, the order still recorded as drawn, instead of using the stack's default placement.
     * In every other case it is queued normally. It is returned so the caller can later pass it to
     * hideSpecific.
     */
    public PopupMessage showMessage(PopupMessage armsPopupMessage) {
        if (mAnimating) {
            if (mMessageStack.getTopOrderIndex() < mLastTopOrderIndex) {
                mMessageStack.putMessage(armsPopupMessage, mLastTopOrderIndex);
            } else {
                mMessageStack.putMessage(armsPopupMessage);
            }
        } else {
            mMessageStack.putMessage(armsPopupMessage);
        }
        return armsPopupMessage;
    }

    public boolean hasMessages(String... tags) {
        return hasMessages(false, tags);
    }

    public boolean hasMessages(boolean all, String... tags) {
        return mMessageStack.hasTags(all, tags);
    }

    public void hideScreenType() {
        mMessageStack.removeScreenType();
    }

    public void hideAllByTag(String... tags) {
        mMessageStack.removeByTags(tags);
    }

    public void hideSpecific(PopupMessage specificMessage) {
        mMessageStack.removeSpecific(specificMessage);
    }

    public void hideAll() {
        mMessageStack.clear();
    }


    /**
     * Runs processNextState first and then refreshes the system UI visibility, so the UI flags are
     * recomputed after every stack change, even when an animation defers the transition.
     */
    @Override
    public void onChanged(boolean onlyTopChanged) {
        this.mOnlyTopChanged = onlyTopChanged;
        processNextState();
        mGlListener.updateSystemUiVisibility();
    }

    /**
     * The lock is cleared before processNextState is re-run. In the reverse order the call would
     * only log, and stack changes made during the animation would never be drawn.
     */
    @Override
    public void onAnimationCompleted() {
        mAnimating = false;
        processNextState();
    }

    /**
     * Forwards the host's visibility change to each non-null listener, in registration order.
     */
    @Override
    public void onMessageVisibilityChange(boolean visible) {

        for (int i = 0; i < mVisibilityListeners.size(); i++) {
            PopupMessagesController.VisibilityListener listener = mVisibilityListeners.get(i);
            if (listener != null)
                listener.onMessagesVisibleChanged(visible);
        }
    }

    /**
     * Asks the current top message whether it handled the click. Only a handled click removes the
     * message, which triggers onChanged and the next transition. Returns false when the stack is
     * empty.
     */
    @Override
    public boolean onMessageClicked(boolean byKeyInput) {

        final PopupMessage curTopMessage = mMessageStack.getTopPopupMessage();

        if (curTopMessage == null)
            return false;

        boolean messageUsed = curTopMessage.notifyClicked(byKeyInput);

        if (messageUsed)
            mMessageStack.removeSpecific(curTopMessage);


        return messageUsed;
    }

    /**
     * A message's own key listener takes precedence, and its result is returned as is. Enter and
     * back reach the default handling only for messages without a key listener. Enter-like keys
     * count as a click by key input; back counts as a click with byKeyInput false.
     */
    @Override
    public boolean onMessageKeyUp(int keyCode) {

        final PopupMessage curTopMessage = mMessageStack.getTopPopupMessage();

        if (curTopMessage == null)
            return false;

        PopupMessage.MessageKeyListener listener = curTopMessage.getMessageKeyListener();

        if (listener != null)
            return listener.onMessageKeyPressed(keyCode, curTopMessage);

        if (Keys.likeEnter(keyCode))
            return onMessageClicked(true);

        if (keyCode == Keys.KEYCODE_BACK)
            return onMessageClicked(false);

        return false;
    }

    /**
     * Sets touchable immediately, so input is blocked at once even while a fade-out is still
     * playing. With animate set, the alpha changes over 0.25 seconds; otherwise it jumps straight
     * to 1 or 0.
     */
    public void fadeMessages(boolean fadeIn, boolean animate) {

        mPopupMessagesViewHost.touchable = fadeIn;

        if (animate)
            if (fadeIn)
                mPopupMessagesViewHost.action(FadeIn.$(0.250f));
            else
                mPopupMessagesViewHost.action(FadeOut.$(0.250f));
        else
            mPopupMessagesViewHost.color.a = fadeIn ? 1.0f : 0.0f;

    }

    /**
     * Compares the stack's top order cur with the last drawn order last, where -1 means empty.
     * Equal orders refresh content only. When last is -1 and cur is set, the first popup appears.
     * When cur is above last, a new popup covers the old one. When cur is below last but not -1,
     * the top was removed and a lower popup is revealed. When cur is -1, the popup hides. For
     * example, last 2 and cur 4 takes the cover path, with message 2 drawn underneath.
     */
    private void processNextState() {

        if (!mAnimating) {

            long curTopOrder = mMessageStack.getTopOrderIndex();
            PopupMessage curTopMessage = mMessageStack.getTopPopupMessage();

            // Set before the host is called, so any re-entrant processNextState call made during
            // the view calls below only logs. The same-order branch clears it again because it
            // starts no animation.
            mAnimating = true;

            if (curTopOrder == mLastTopOrderIndex) {

                mAnimating = false;

                // Same slot with new content flagged by the stack: the top view is redrawn and its
                // timeout restarts from the full duration.
                if (mOnlyTopChanged) {
                    Log.trace(Log.GL, "state 0, update top");
                    mPopupMessagesViewHost.updateTop(curTopMessage);
                    setTimeoutMessage(curTopMessage);
                } else if (mLastTopPopupMessage != curTopMessage) {
                    Log.w(Log.GL, "state 0, top messages are not equals update top");
                    mPopupMessagesViewHost.updateTop(curTopMessage);
                } else {
                    // nothing to do
                    Log.trace(Log.GL, "state 0, nothing changed");
                }

            } else if (curTopOrder != -1 && mLastTopOrderIndex == -1) {

                Log.trace(Log.GL, "state 1");

                // The timeout is posted before the view animates, so the countdown includes the
                // show animation.
                setTimeoutMessage(curTopMessage);

                mPopupMessagesViewHost.show(curTopMessage);

            } else if (curTopOrder > mLastTopOrderIndex) {

                Log.trace(Log.GL, "state 2");

                setTimeoutMessage(curTopMessage);

                // The previous top is passed so the host can draw it beneath the new one.
                mPopupMessagesViewHost.showAndStackTo(curTopMessage, mLastTopPopupMessage);

            } else if (curTopOrder != -1 && curTopOrder < mLastTopOrderIndex) {
                Log.trace(Log.GL, "state 3");

                // The message that was on top is notified before its hide animation starts.
                if (mLastTopPopupMessage != null)
                    mLastTopPopupMessage.notifyHide();

                setTimeoutMessage(curTopMessage);

                mPopupMessagesViewHost.hideAndStackFrom(curTopMessage);

            } else if (curTopOrder != -1) {
                // unexpected state
                Log.w(Log.GL, "unknown state, force clear all");

                mAnimating = false;

                mMessageStack.clear();

                mPopupMessagesViewHost.clear();
                removeTimeout();
                return;

            } else {
                Log.trace(Log.GL, "state 4");

                // The stack is empty. The last message is notified, and the host's hide completion
                // later reaches onAnimationCompleted, which clears mAnimating.
                if (mLastTopPopupMessage != null)
                    mLastTopPopupMessage.notifyHide();
                mPopupMessagesViewHost.hide();
            }

            // Records what is now on screen, so the next comparison starts from it.
            mLastTopOrderIndex = curTopOrder;
            mLastTopPopupMessage = curTopMessage;

            Log.trace(Log.GL, "mLastTopOrderIndex changed to ", mLastTopOrderIndex);

        } else {
            Log.w(Log.GL, "processNextState during animation");
        }

    }

    /**
     * Removing the message triggers onChanged, which reveals the next message below or hides the
     * popup.
     */
    private void onTimeout(PopupMessage message) {
        mMessageStack.removeSpecific(message);
    }

    /**
     * A timeout of 0 leaves the message up until it is clicked or removed. Any other value posts a
     * one-shot runnable on the host after the previous one is cancelled. The runnable holds the
     * message it was posted for, so it removes exactly that message rather than whatever is top
     * when it fires.
     */
    private void setTimeoutMessage(PopupMessage armsPopupMessage) {
        removeTimeout();

        if (armsPopupMessage.getTimeoutMs() != 0) {

            mLastTimeoutRunnable = new TimeoutRunnable(armsPopupMessage) {
                @Override
                public void run() {
                    onTimeout(getPopupMessage());
                }
            };

            mPopupMessagesViewHost.post(mLastTimeoutRunnable, armsPopupMessage.getTimeoutMs());
        }
    }

    private void removeTimeout() {
        if (mLastTimeoutRunnable != null) {
            mPopupMessagesViewHost.removeRunnable(mLastTimeoutRunnable);
        }
    }

    public void addVisibilityListener(PopupMessagesController.VisibilityListener observer) {
        mVisibilityListeners.add(observer);
    }

    public void removeVisibilityListener(PopupMessagesController.VisibilityListener observer) {
        mVisibilityListeners.remove(observer);
    }

    public boolean isMessageStackEmpty() {
        return mMessageStack.getSize() == 0;
    }

    /**
     * Carries the message a timeout was posted for; setTimeoutMessage supplies run() as an
     * anonymous subclass.
     */
    private abstract class TimeoutRunnable implements Runnable {

        private PopupMessage mPopupMessage;

        protected TimeoutRunnable(PopupMessage armsPopupMessage) {
            this.mPopupMessage = armsPopupMessage;
        }

        public PopupMessage getPopupMessage() {
            return mPopupMessage;
        }
    }
}

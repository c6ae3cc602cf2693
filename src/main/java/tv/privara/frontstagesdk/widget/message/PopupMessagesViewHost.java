/*
 * Draws up to two popup message views in a full-screen frame and plays the transitions the
 * controller asks for. The bottom view shows a covered or revealed message while the top view
 * animates in or out, and mActiveTop marks the view holding the current top message. Each
 * transition first removes the click listeners. The shared completion callback then installs a
 * forwarding click listener on the active view and reports onAnimationCompleted, so clicks are
 * ignored while a transition runs. show must run before the other transitions, because it is the
 * only path that adds the two child views.
 */
package tv.privara.frontstagesdk.widget.message;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.util.Log;

public class PopupMessagesViewHost extends FrameGroup {

    public interface HostCallback {
        public void onAnimationCompleted();

        public void onMessageVisibilityChange(boolean visible);

        public boolean onMessageClicked(boolean byKeyInput);

        public boolean onMessageKeyUp(int keyCode);
    }


    private PopupMessageView mMessageViewBottom = new PopupMessageView(null);
    private PopupMessageView mMessageViewTop = new PopupMessageView(null);
    /**
     * Null before the first show and after hide; in that state updateTop only logs.
     */
    private PopupMessageView mActiveTop = null;

    private HostCallback mHostCallbackListener;

    private OnActionCompleted mOnActionCompleted = new OnActionCompleted() {
        @Override
        public void completed(Action action) {

            // After hide, mActiveTop is null, so no view becomes clickable.
            if (mActiveTop != null)
                mActiveTop.setMessageViewClickListener(new PopupMessageView.MessageViewClickListener() {
                    @Override
                    public void onMessageClicked(boolean keyInput) {

                        if (mHostCallbackListener != null)
                            mHostCallbackListener.onMessageClicked(keyInput);
                    }
                });

            if (mHostCallbackListener != null)
                mHostCallbackListener.onAnimationCompleted();
        }
    };

    public PopupMessagesViewHost(String name) {
        super(name);
    }

    /**
     * Adds the views only while the group has no children, both starting invisible. Bottom is
     * added first, so the top view is drawn over it.
     */
    private void initActors() {

        if (getChildCount() == 0) {
            mMessageViewBottom.setVisibility(false);
            mMessageViewTop.setVisibility(false);

            addActor(mMessageViewBottom);
            addActor(mMessageViewTop);
        }
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {

        // Measures only in landscape, to the full screen size. In portrait, super.onMeasure is not
        // called.
        if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {

            // 1073741824: exact measure mode
            super.onMeasure(ActorMeasureSpec.makeMeasureSpec(Gdx.graphics.getWidth(), 1073741824),
                    ActorMeasureSpec.makeMeasureSpec(Gdx.graphics.getHeight(), 1073741824));
        } else {
            Log.e(Log.GL, "layouting in portrait mode, declined");
        }
    }

    @Override
    public void onLayout(int x, int y) {

        for (Actor child : children) {
            getLayouter(child).layout();
        }
    }

    public void setHostCallbackListener(HostCallback hostCallbackListener) {
        this.mHostCallbackListener = hostCallbackListener;
    }

    private void resetClickListeners() {
        mMessageViewBottom.setMessageViewClickListener(null);
        mMessageViewTop.setMessageViewClickListener(null);
    }

    public void updateTop(PopupMessage armsPopupMessage) {

        if (mActiveTop != null) {
            PopupMessageView.updatePopupView(mActiveTop, armsPopupMessage);
            mActiveTop.requestLayout();
        } else {
            Log.w(Log.GL, "Update top without active top on UI");
        }
    }

    private void notifyAboutMessageVisibility(boolean visible) {

        if (mHostCallbackListener != null)
            mHostCallbackListener.onMessageVisibilityChange(visible);
    }

    public void show(PopupMessage armsPopupMessage) {

        initActors();
        resetClickListeners();

        mActiveTop = mMessageViewTop;

        mMessageViewBottom.setVisibility(false);

        PopupMessageView.updatePopupView(mMessageViewTop, armsPopupMessage);
        mMessageViewTop.requestLayout();
        mMessageViewTop.setVisibility(true);
        mMessageViewTop.show(mOnActionCompleted);

        notifyAboutMessageVisibility(true);
    }

    public void showAndStackTo(PopupMessage topPopupMessage, PopupMessage previousTopPopupMessage) {

        mActiveTop = mMessageViewTop;

        resetClickListeners();

        // The previous top is redrawn in the bottom view, which runs stackTo while the new message
        // animates in on the top view. Only the top view's animation reports completion.
        PopupMessageView.updatePopupView(mMessageViewBottom, previousTopPopupMessage);
        mMessageViewBottom.requestLayout();
        mMessageViewBottom.setVisibility(true);
        mMessageViewBottom.stackTo();

        PopupMessageView.updatePopupView(mMessageViewTop, topPopupMessage);
        mMessageViewTop.requestLayout();
        mMessageViewTop.setVisibility(true);
        mMessageViewTop.show(mOnActionCompleted);
    }

    /**
     * The top view takes the previously active view's content and animates out, while the bottom
     * view gets the revealed message. mActiveTop moves to the bottom view, so that view receives
     * the click listener when the hide completes.
     */
    public void hideAndStackFrom(PopupMessage messageToShow) {

        PopupMessageView previousTop = mActiveTop;
        mActiveTop = mMessageViewBottom;

        resetClickListeners();

        PopupMessageView.updatePopupView(mMessageViewTop, previousTop);
        mMessageViewTop.requestLayout();
        mMessageViewTop.setVisibility(true);
        mMessageViewTop.hide(mOnActionCompleted);

        PopupMessageView.updatePopupView(mMessageViewBottom, messageToShow);
        mMessageViewBottom.requestLayout();
        mMessageViewBottom.setVisibility(true);
        mMessageViewBottom.stackFrom();
    }

    /**
     * Visibility false is reported right away, before the fade-out ends. The completion wrapper
     * hides both views and then runs the shared callback, which installs no listener because
     * mActiveTop is now null.
     */
    public void hide() {

        PopupMessageView previousTop = mActiveTop;
        mActiveTop = null;

        resetClickListeners();

        mMessageViewBottom.setVisibility(false);

        PopupMessageView.updatePopupView(mMessageViewTop, previousTop);
        mMessageViewTop.requestLayout();
        mMessageViewTop.setVisibility(true);
        mMessageViewTop.hide(new OnActionCompleted() {
            @Override
            public void completed(Action action) {
                mMessageViewBottom.setVisibility(false);
                mMessageViewTop.setVisibility(false);
                mOnActionCompleted.completed(action);
            }
        });

        notifyAboutMessageVisibility(false);
    }

    /**
     * The controller gets the key first; only keys it does not consume reach the default group
     * handling.
     */
    @Override
    public boolean keyUp(int keyCode) {

        if (mHostCallbackListener != null && mHostCallbackListener.onMessageKeyUp(keyCode))
            return true;

        return super.keyUp(keyCode);
    }
}

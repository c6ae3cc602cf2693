/*
 * Shows queued notifications one at a time as popups at the top of the bar. onUpdate takes
 * notifications from the shared NotificationController while no popup is current. A popup's
 * onDismiss clears that slot and calls onUpdate again, so the queue drains one popup after
 * another. A delayed runnable hides the current popup after the visibility timeout, and the bar
 * listens to the controller only between onResume and onPause. Key events reach the current popup
 * before the bar itself.
 */
package tv.privara.frontstagesdk.widget.notify;

import android.view.Gravity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.controller.notify.Notification;
import tv.privara.frontstagesdk.controller.notify.NotificationController;
import tv.privara.frontstagesdk.help.NotificationTimeoutSettings;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.widget.notify.popups.AbstractNotificationPopup;

public class NotificationBar extends FrameGroup implements
        AbstractNotificationPopup.DismissListener,
        NotificationController.NotificationsObserver {
    private long mNotificationVisibleTimeout = NotificationTimeoutSettings.DEFAULT_NOTIFICATION_VISIBILITY_TIMEOUT;

    final NotificationController mNotificationController = NotificationController.getInstance();

    /**
     * The one visible popup; null means onUpdate may show the next notification.
     */
    private AbstractNotificationPopup mCurrent = null;

    /**
     * Does nothing when no popup is current, so scheduling it from onResume with an empty slot is
     * harmless.
     */
    private Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            if (mCurrent != null)
                mCurrent.hide();
        }
    };

    private GLListener mGLListener;

    public NotificationBar(GLListener listener) {
        super(null);
        mGLListener = listener;
        setLayoutWithGravity(true);
    }

    public void onCreate() {
        onResume();
    }

    public void onResume() {
        resetTimer();
        mNotificationController.registerObserver(this);
        onUpdate();
    }

    public void onPause() {
        mNotificationController.unregisterObserver();
    }

    @Override
    public void onNotificationChanged() {
        onUpdate();
    }

    public void setNotificationVisibleTimeout(long notificationVisibleTimeout) {
        mNotificationVisibleTimeout = notificationVisibleTimeout;
    }

    public void onUpdate() {
        // Stops once a popup becomes current or the queue is empty.
        while (mNotificationController.isNotificationsAvailable() && mCurrent == null) {
            final Notification notification = mNotificationController.popFirstNotification();
            // A null or expired notification is popped and dropped, and the next queued one is
            // tried straight away.
            if (notification != null && !notification.isExpired()) {
                mCurrent = AbstractNotificationPopup.getNotificationPopup(mGLListener, notification);
                mCurrent.setGravity(Gravity.TOP);
                addActor(mCurrent);
                mCurrent.setDismissListener(this);
                mCurrent.show();
                resetTimer();
            }
        }
    }

    /**
     * Removing any pending run first keeps at most one hide scheduled and gives each new popup the
     * full timeout. The long timeout is cast to int, so a value beyond the int range wraps.
     */
    private void resetTimer() {
        // in case it was already scheduled somewhere
        GdxHelper.removeRunnable(mTimer);

        GdxHelper.runOnGdxThread(mTimer, (int) mNotificationVisibleTimeout);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar is measured, to the full screen size, only in landscape; in portrait
        // super.onMeasure is skipped.
        if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
            super.onMeasure(Actor.ActorMeasureSpec.makeMeasureSpec(Gdx.graphics.getWidth(), 1073741824),
                    Actor.ActorMeasureSpec.makeMeasureSpec(Gdx.graphics.getHeight(), 1073741824));
        } else {
            Log.e(Log.GL, "layouting in portrait mode, declined");
        }
    }

    @Override
    public void onDismiss(AbstractNotificationPopup popup) {
        // The null check makes a repeated dismissal harmless; onUpdate then shows the next queued
        // notification, if any.
        if (mCurrent != null) {
            removeActor(mCurrent);
            mCurrent = null;
        }
        onUpdate();
    }

    @Override
    public boolean keyDown(int keycode, int keyAction) {
        return GdxHelper.keyDown(mCurrent, keycode, keyAction) ||
                super.keyDown(keycode, keyAction);
    }

    @Override
    public boolean keyUp(int keycode) {
        return GdxHelper.keyUp(mCurrent, keycode) ||
                super.keyUp(keycode);
    }
}

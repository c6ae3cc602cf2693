/*
 * Base popup for one notification: a rectangle background sized to the popup, tap and key
 * handling, and slide-in and fade-out animations. getNotificationPopup picks the subclass from the
 * notification type. show and hide each start their animation from a posted runnable and are
 * ignored while mIsAnimating is set. When hide's fade-out completes, the DismissListener is told,
 * and that is how the owner learns it may remove the popup. Subclasses add content and override
 * onClicked with the action a tap performs before the popup hides.
 */
package tv.privara.frontstagesdk.widget.notify.popups;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;
import com.badlogic.gdx.scenes.scene2d.actions.MoveBy;
import com.badlogic.gdx.scenes.scene2d.actions.Parallel;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.notify.Notification;
import tv.privara.frontstagesdk.controller.notify.notifications.NewsNotification;
import tv.privara.frontstagesdk.controller.notify.notifications.RemindNotification;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.RectangleShape;

public class AbstractNotificationPopup<T extends Notification> extends FrameGroup {
    public static final float NOTIFICATION_POPUP_ANIMATION_DURATION = 0.25f;

    protected GLListener mGLListener;

    protected T mNotification;

    private DismissListener mDismissListener;

    /**
     * Set from the start of a show or hide animation until it completes; while set, clicks, the
     * enter and back keys, and further show or hide calls are dropped, not queued.
     */
    protected boolean mIsAnimating;

    private RectangleShape mBackground;

    /**
     * The casts rely on the reported type: a News or Remind notification must be a
     * NewsNotification or RemindNotification. Any other type gets the plain text popup.
     */
    public static AbstractNotificationPopup getNotificationPopup(GLListener listener, Notification notification) {
        switch (notification.getNotificationType()) {
            case News:
                return new NewsPopup(listener, (NewsNotification) notification);
            case Remind:
                return new ReminderPopup(listener, (RemindNotification) notification);
            default:
                return new DefaultNotificationPopup<>(listener, notification);
        }
    }

    public AbstractNotificationPopup(GLListener listener, T notification) {
        super(null);

        mGLListener = listener;
        mNotification = notification;

        setDesiredSize(-1, -2);
        // The height never goes below two touch-target sizes, even for a single line of text.
        setMinimumSize(0, 2 * MiscHelper.getTouchMinSize());
        setLayoutWithGravity(true);
        setInterceptable(true);
        setActorClickListener(new Actor.ActorClickListener() {
            @Override
            public void onActorClicked(Actor actor) {
                click();
            }
        });

        mBackground = new RectangleShape(null);
        mBackground.touchable = false;
        // Added before any subclass content, so it is the first child; its desired height of zero
        // does not matter because onMeasure sizes it to the whole popup.
        mBackground.setDesiredSize(-1, 0);
        mBackground.setColor(MiscHelper.colorFrom(R.color.notification_background));
        addActor(mBackground);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mBackground.setSize(getMeasuredWidth(), getMeasuredHeight());
    }

    public void setDismissListener(DismissListener listener) {
        mDismissListener = listener;
    }

    protected void onClicked(GLListener listener) {
    }

    /**
     * onClicked runs before hide, so the subclass action happens and then the popup fades out;
     * during an animation the tap is dropped.
     */
    protected void click() {
        if (!mIsAnimating) {
            onClicked(mGLListener);
            hide();
        }
    }

    public T getNotification() {
        return mNotification;
    }

    public void show() {
        if (!mIsAnimating) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because another show or hide may have
                    // started between posting and running.
                    if (!mIsAnimating) {
                        mIsAnimating = true;
                        clearActions();
                        color.a = 0;
                        setPosition(getLeft(), getTop());
                        // Starts transparent at (left, top), then in parallel over the same
                        // duration moves by minus its measured height and fades in; e.g. a popup
                        // measured 120 high moves by (0, -120). The completion listener only
                        // clears the flag.
                        Action action = Parallel.$(MoveBy.$(0, -getMeasuredHeight(), NOTIFICATION_POPUP_ANIMATION_DURATION),
                                FadeIn.$(NOTIFICATION_POPUP_ANIMATION_DURATION));
                        action.setCompletionListener(new OnActionCompleted() {
                            @Override
                            public void completed(Action action) {
                                mIsAnimating = false;
                            }
                        });
                        action(action);
                    }
                }
            });
        }
    }

    public void hide() {
        // Unlike a deferred request, a hide asked for during any animation, the slide-in included,
        // is simply ignored.
        if (!mIsAnimating) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsAnimating) {
                        mIsAnimating = true;
                        clearActions();
                        color.a = 1;
                        Action action = FadeOut.$(NOTIFICATION_POPUP_ANIMATION_DURATION);
                        // On completion the flag is cleared and only then is the dismiss listener
                        // called. The popup stays in its parent until that listener removes it.
                        action.setCompletionListener(new OnActionCompiteded());
                        action(action);
                    }
                }
            });
        }
    }

    @Override
    public boolean keyUp(int keycode) {
        if (!mIsAnimating) {
            if (Keys.likeEnter(keycode)) {
                click();
                return true;
            } else if (Keys.likeBack(keycode) && TheApplication.isStb()) {
                hide();
                return true;
            }
        }
        return super.keyUp(keycode);
    }

    public interface DismissListener {
        public void onDismiss(AbstractNotificationPopup popup);
    }

    private class OnActionCompiteded implements OnActionCompleted {
        @Override
        public void completed(Action action) {
            mIsAnimating = false;
            if (mDismissListener != null)
                mDismissListener.onDismiss(AbstractNotificationPopup.this);
        }
    }

}

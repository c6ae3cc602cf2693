/*
 * A popup message for a scene2d stage: a vertical group holds a bold single-line header and a body
 * of up to three lines, and a background rectangle and two decorator lines sit behind it. The
 * static updatePopupView methods copy content and settings in, either from a PopupMessage or from
 * another view. onMeasure sizes the background and lines from the measured group and header, and
 * onLayout then centres the group and places the lines beside the header. Each animation method
 * first clears running actions and resets alpha, scale and position, then starts 0.25-second
 * parallel actions, posted to run later except in dismiss.
 */
package tv.privara.frontstagesdk.widget.message;

import android.text.TextUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;
import com.badlogic.gdx.scenes.scene2d.actions.MoveTo;
import com.badlogic.gdx.scenes.scene2d.actions.Parallel;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleTo;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.RectangleShape;
import tv.privara.frontstagesdk.widget.TextActor;

public class PopupMessageView extends FrameGroup {
    public static final float POPUP_MESSAGE_ANIMATION_DURATION = 0.25f;

    private static final int HEADER_FONT_SIZE = MiscHelper.getIntPixelDimen(R.dimen.popup_message_header_font_size);
    private static final int BODY_FONT_SIZE = MiscHelper.getIntPixelDimen(R.dimen.popup_message_body_font_size);
    /**
     * Arithmetic on the two font sizes: with a 30px header and 20px body this gives (30 + 60) *
     * 1.25 = 112.5, truncated to 112.
     */
    public static final int POPUP_MESSAGE_MINIMUM_HEIGHT = (int) ((HEADER_FONT_SIZE + 3 * BODY_FONT_SIZE) * 1.25f);

    /**
     * The desired width is always -1; the height is -1 for full-screen messages and -2 otherwise.
     */
    static PopupMessageView updatePopupView(PopupMessageView popupView, PopupMessage popupMessage) {
        popupView.setDesiredSize(-1, popupMessage.isFullScreen()
                ? -1
                : -2
        );

        popupView.setHeader(popupMessage.getHeaderText());
        popupView.setBody(popupMessage.getBodyText());
        popupView.setShowBackground(popupMessage.hasBackground(), popupMessage.isBackgroundTransparent());

        return popupView;
    }

    /**
     * Copies the desired size, texts and background state from another view. Transparency is read
     * back from the background alpha, so it carries over only if the transparent colour's alpha is
     * below 1.
     */
    static PopupMessageView updatePopupView(PopupMessageView popupView, PopupMessageView fromView) {
        popupView.setDesiredSize(fromView.getDesiredWidth(), fromView.getDesiredHeight());

        popupView.setHeader(fromView.getHeader());
        popupView.setBody(fromView.getBody());
        popupView.setShowBackground(fromView.isShowBackground(), fromView.isBackgroundTransparent());

        return popupView;
    }

    /**
     * Created inline, unlike the other children, and added first, so it is drawn beneath the lines
     * and the message group.
     */
    private RectangleShape mBackground = new RectangleShape(null);
    private LinearGroup mMessageGroup;
    private TextActor mHeader;
    private TextActor mBody;
    private RectangleShape mLeftLine;
    private RectangleShape mRightLine;
    private MessageViewClickListener mMessageViewClickListener;


    public PopupMessageView(String name) {
        super(name);

        mBackground.setDesiredSize(-1, 0);
        mBackground.touchable = false;
        mBackground.setColor(MiscHelper.colorFrom(R.color.screen_background));
        addActor(mBackground);

        mLeftLine = new RectangleShape(null);
        mLeftLine.setDesiredSize(0, MiscHelper.getPixelDimen(R.dimen.focus_line_height));
        mLeftLine.touchable = false;
        mLeftLine.setColor(MiscHelper.colorFrom(R.color.non_active_decorator));
        addActor(mLeftLine);

        mRightLine = new RectangleShape(null);
        mRightLine.setDesiredSize(0, MiscHelper.getPixelDimen(R.dimen.focus_line_height));
        mRightLine.touchable = false;
        mRightLine.setColor(MiscHelper.colorFrom(R.color.non_active_decorator));
        addActor(mRightLine);

        mHeader = new TextActor(null);
        mHeader.touchable = false;
        mHeader.setDesiredSize(-2, -2);
        mHeader.setAlignment(BitmapFont.HAlignment.CENTER);
        mHeader.setFontStyle(TextActor.FontStyle.BOLD);
        mHeader.setFontSize(HEADER_FONT_SIZE);
        mHeader.setSingleLine(true);

        mBody = new TextActor(null);
        mBody.touchable = false;
        mBody.setDesiredSize(-1, -2);
        // Three lines matches the 3 * BODY_FONT_SIZE term in POPUP_MESSAGE_MINIMUM_HEIGHT.
        mBody.setLineCount(3, -1);
        mBody.setFontSize(BODY_FONT_SIZE);
        mBody.setAlignment(BitmapFont.HAlignment.CENTER, TextActor.VAlignment.CENTER);

        mMessageGroup = new LinearGroup(null);
        mMessageGroup.setDesiredSize(-1, -2);
        mMessageGroup.setBaseLineAligned(true);
        mMessageGroup.setOrientation(1);
        mMessageGroup.setDividerSize(1);
        addActor(mMessageGroup);

        mMessageGroup.addActor(mHeader);
        mMessageGroup.addActor(mBody);
    }

    public void setHeader(String headerText) {
        mHeader.setText(headerText);
    }

    public void setBody(String bodyText) {
        mBody.setText(bodyText);
    }

    /**
     * The transparent case uses the screen_background colour; otherwise the background is opaque
     * black.
     */
    public void setShowBackground(boolean showBackground, boolean isTransparent) {
        mBackground.setVisibility(showBackground);
        if (isTransparent) {
            mBackground.setColor(MiscHelper.colorFrom(R.color.screen_background));
        } else {
            mBackground.setColor(Color.BLACK);
        }
    }

    String getHeader() {
        return mHeader.getText();
    }

    String getBody() {
        return mBody.getText();
    }

    boolean isShowBackground() {
        return mBackground.isVisible();
    }

    /**
     * Infers the flag from the current alpha, not from the flag last passed to setShowBackground.
     */
    boolean isBackgroundTransparent() {
        return mBackground.color.a < 1.0f;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The background spans the full view width but only the group's height, not the view's.
        mBackground.setSize(getMeasuredWidth(), mMessageGroup.getMeasuredHeight());

        // Each line fills half the space left beside the header, less 5px of gap when there is
        // header text: width 1000 and header 200 give 400 - 5 = 395 per line. With an empty header
        // nothing is subtracted.
        int lineWidth = (getMeasuredWidth() - mHeader.getMeasuredWidth()) / 2
                - (TextUtils.isEmpty(mHeader.getText()) ? 0 : 5);

        mLeftLine.setSize(lineWidth, mLeftLine.getMeasuredHeight());
        mRightLine.setSize(lineWidth, mRightLine.getMeasuredHeight());
    }

    @Override
    public void onLayout(int left, int top) {
        super.onLayout(left, top);

        getLayouter(mMessageGroup)
                .layout().centerHorizontalWithMargins(this); // center the message group horizontally

        // Both lines share the header's centre Y. The left line starts at x = 0 and the right one
        // ends flush with the right edge.
        int headerCenterY = mHeader.getCenterY();
        mLeftLine.setPosition(0, headerCenterY);
        mRightLine.setPosition(getMeasuredWidth() - mRightLine.getMeasuredWidth(), headerCenterY);
    }

    /**
     * Two notifiers share one listener: clicks on the message group report true, and clicks
     * elsewhere on the view report false. Interception on both actors is turned on only while a
     * listener is set.
     */
    public void setMessageViewClickListener(MessageViewClickListener messageViewClickListener) {
        mMessageViewClickListener = messageViewClickListener;
        mMessageGroup.setInterceptable(messageViewClickListener != null);
        setInterceptable(messageViewClickListener != null);

        if (messageViewClickListener != null) {
            mMessageGroup.setActorClickListener(new MessageViewClickNotifier(true));
            super.setActorClickListener(new MessageViewClickNotifier(false));
        } else {
            mMessageGroup.setActorClickListener(null);
            super.setActorClickListener(null);
        }
    }

    /**
     * The plain listener route is blocked, so clicks can only be wired through
     * setMessageViewClickListener. That method reaches the base class via super.
     */
    @Override
    public void setActorClickListener(ActorClickListener clickListener) {
        throw new IllegalArgumentException("Use setMessageViewClickListener");
    }

    /**
     * Restarts iteration over the attached actions and forwards the click only when there is no
     * first action. So clicks are dropped while any show, hide or stack animation is attached.
     */
    @Override
    protected void notifyActorClickListener() {
        actions.iter();
        if (actions.next() == null) {
            super.notifyActorClickListener();
        }
    }

    /**
     * The header's bottom plus its height. It is the Y offset that show starts from and hide moves
     * to, and twice the pivot Y used by the stack animations.
     */
    private int getMessageHeight() {
        return mHeader.getBottom() + mHeader.getMeasuredHeight();
    }

    @Override
    public void setVisibility(boolean visibility) {
        super.setVisibility(visibility);
        // Asks for a new layout pass, so measure and layout run again after the visibility change.
        requestLayout();
    }

    /**
     * The onMessage flag is fixed per instance and tells the listener which area was clicked. The
     * listener field is read at click time, so clearing it silences notifiers that are still
     * attached.
     */
    private class MessageViewClickNotifier implements ActorClickListener {
        private boolean onMessage = false;

        private MessageViewClickNotifier(boolean onMessage) {
            this.onMessage = onMessage;
        }

        @Override
        public void onActorClicked(Actor actor) {
            if (mMessageViewClickListener != null) {
                mMessageViewClickListener.onMessageClicked(onMessage);
            }
        }
    }

    public interface MessageViewClickListener {
        void onMessageClicked(boolean onMessage);
    }

    /**
     * Runs through post, so getMessageHeight and getLeft are read later rather than at call time.
     * clearActions cancels any running animation, so the slide starts from the reset state: alpha
     * 0, scale 1, Y = -messageHeight. It then moves to Y 0 while fading in, and the listener is
     * told on completion.
     */
    public void show(OnActionCompleted listener) {
        post(new Runnable() {
            @Override
            public void run() {
                clearActions();

                color.a = 0f;
                scaleX = 1f;
                scaleY = 1f;
                setPosition(getLeft(), -getMessageHeight());

                Action action = Parallel.$(
                        MoveTo.$(getLeft(), 0, POPUP_MESSAGE_ANIMATION_DURATION),
                        FadeIn.$(POPUP_MESSAGE_ANIMATION_DURATION)
                );
                action.setCompletionListener(listener);
                action(action);
            }
        });
    }

    /**
     * Mirrors show: it starts fully opaque at Y 0 and moves to -messageHeight while fading out,
     * and the listener runs when done.
     */
    public void hide(OnActionCompleted listener) {
        post(new Runnable() {
            @Override
            public void run() {
                clearActions();

                color.a = 1f;
                scaleX = 1f;
                scaleY = 1f;
                setPosition(getLeft(), 0);

                Action action = Parallel.$(
                        MoveTo.$(getLeft(), -getMessageHeight(), POPUP_MESSAGE_ANIMATION_DURATION),
                        FadeOut.$(POPUP_MESSAGE_ANIMATION_DURATION)
                );
                action.setCompletionListener(listener);
                action(action);
            }
        });
    }

    /**
     * Runs at once instead of through post, and calls no listener. It leaves the view in the same
     * state that show starts from.
     */
    public void dismiss() {
        clearActions();

        color.a = 0f;
        scaleX = 1f;
        scaleY = 1f;
        setPosition(getLeft(), -getMessageHeight());
    }

    /**
     * Scales about the centre of the header-based message area, from 1 down to 0.9, while fading
     * out. No completion listener is attached.
     */
    public void stackTo() {
        post(new Runnable() {
            @Override
            public void run() {
                clearActions();

                color.a = 1f;
                originX = getMeasuredWidth() / 2;
                originY = getMessageHeight() / 2;
                scaleX = 1f;
                scaleY = 1f;
                setPosition(getLeft(), 0);

                action(Parallel.$(
                        ScaleTo.$(0.9f, 0.9f, POPUP_MESSAGE_ANIMATION_DURATION),
                        FadeOut.$(POPUP_MESSAGE_ANIMATION_DURATION)
                ));
            }
        });
    }

    /**
     * The reverse of stackTo: it starts at scale 0.9 and alpha 0 and grows back to 1 while fading
     * in, with the same pivot and Y 0.
     */
    public void stackFrom() {
        post(new Runnable() {
            @Override
            public void run() {
                clearActions();

                color.a = 0f;
                originX = getMeasuredWidth() / 2;
                originY = getMessageHeight() / 2;
                scaleX = 0.9f;
                scaleY = 0.9f;
                setPosition(getLeft(), 0);

                action(Parallel.$(
                        ScaleTo.$(1f, 1f, POPUP_MESSAGE_ANIMATION_DURATION),
                        FadeIn.$(POPUP_MESSAGE_ANIMATION_DURATION)
                ));
            }
        });
    }
}

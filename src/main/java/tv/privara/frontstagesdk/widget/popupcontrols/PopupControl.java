package tv.privara.frontstagesdk.widget.popupcontrols;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.util.GdxHelper;

/**
 * Basic class for control which should appear on top of other ui elements (i.e. keyboard or something else). Layout of content actor that set by {@link PopupControl}
 * don't know about existing scenes on the screen, so the position based on screen's absolute cords.
 */
public class PopupControl {

    private Actor mContentActor;
    private int mXPosition;
    private int mYPostion;
    private boolean mIsShowing = false;
    protected boolean mIsCancelable = true;
    private boolean mIsManualDismissingOnly = false;

    public void setContentActor(final Actor contentActor) {
        mContentActor = contentActor;
    }

    protected Actor getContentActor() {
        return mContentActor;
    }

    /**
     * Does nothing if already showing, with no content actor, or with no registered host. The
     * position is applied only here, so setPosition while showing takes effect on the next show.
     */
    public void show() {
        final PopupControlsHost host = PopupControlsManager.getInstance().getHost();

        if (!mIsShowing && mContentActor != null && host != null) {
            mIsShowing = true;
            mContentActor.setPosition(mXPosition, mYPostion);
            host.addPopup(this);
        }
    }

    public void setCancelable(final boolean cancelable) {
        mIsCancelable = cancelable;
    }

    /**
     * Mirrors show(): ignored unless showing, with a content actor and a host.
     */
    public void dismiss() {
        final PopupControlsHost host = PopupControlsManager.getInstance().getHost();

        if (mIsShowing && mContentActor != null && host != null) {
            mIsShowing = false;
            host.removePopup(this);
        }
    }

    /**
     * Set ABSOLUTE position of content actor. Don't forget that layout process for content actor is placed outside of other actors, so this coordinates are absolute.
     */
    public void setPosition(final int x, final int y) {
        mXPosition = x;
        mYPostion = y;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    void addToHost(final PopupControlsHost host) {
        host.addActor(mContentActor);
    }

    void removeFromHost(final PopupControlsHost host) {
        host.removeActor(mContentActor);
    }

    /**
     * Popups with this set are skipped by PopupControlsHost.dismissAll.
     */
    boolean isManualDismissingOnly() {
        return mIsManualDismissingOnly;
    }

    public void setManualDismissingOnly(final boolean isManualDismissingOnly) {
        mIsManualDismissingOnly = isManualDismissingOnly;
    }

    /**
     * True consumes BACK. Only non-cancelable popups swallow it. Nothing here dismisses a
     * cancelable one.
     */
    public boolean onBackPressed() {
        return !mIsCancelable;
    }

    public boolean keyDown(final int keycode, final int character) {
        return GdxHelper.keyDown(mContentActor, keycode, character);
    }

    public boolean keyUp(final int keycode) {
        // BACK is never forwarded to the content actor.
        if (keycode == Keys.BACK) {
            return onBackPressed();
        } else {
            return GdxHelper.keyUp(mContentActor, keycode);
        }
    }

    /**
     * Subclasses return true to count for PopupControlsHost.hasInputPopup.
     */
    public boolean isInputtable() {
        return false;
    }
}

/*
 * Single overlay group that holds every shown PopupControl's content actor and lays it out in
 * absolute screen coordinates. Its constructor registers it with PopupControlsManager, and
 * PopupControl.show and dismiss go through that registered host. Back and key events are offered
 * to popups in the order they were added. The whole group slides up when an input method would
 * cover the focused input and slides back when it closes.
 */
package tv.privara.frontstagesdk.widget.popupcontrols;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.MoveTo;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.util.ArrayList;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.widget.input.InputManager;
import tv.privara.frontstagesdk.widget.input.edittext.Inputable;

/**
 * Layout of inner actors based on absolute screen's coordinates.
 */
public class PopupControlsHost extends FrameGroup implements InputManager.InputMethodStateListener {

    /**
     * Popups in the order they were shown; the key and back handling below walk them in this
     * order.
     */
    ArrayList<PopupControl> mPopupControls = new ArrayList<PopupControl>();

    public PopupControlsHost(final String name) {
        super(name);
        // The most recently constructed host replaces any earlier one in the manager.
        PopupControlsManager.getInstance().setHost(this);
    }

    @Override
    public void onMeasure(final int widthSpec, final int heightSpec) {
        // Measures only in landscape, bounded by the screen size; in portrait it logs an error and
        // does not call super.onMeasure.
        if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
            super.onMeasure(Actor.ActorMeasureSpec.makeMeasureSpec(Gdx.graphics.getWidth(), Integer.MIN_VALUE),
                    Actor.ActorMeasureSpec.makeMeasureSpec(Gdx.graphics.getHeight(), Integer.MIN_VALUE));
        } else {
            Log.e(Log.GL, "layouting in portrait mode, declined");
        }
    }

    @Override
    public void onLayout(final int l, final int t) {
        // The given l and t are ignored; each child is placed by its own layouter, which is why
        // popup positions are absolute.
        for (Actor child : immutableChildren) {
            getLayouter(child).layout();
        }
    }

    void addPopup(final PopupControl popupControl) {
        mPopupControls.add(popupControl);
        popupControl.addToHost(this);
    }

    void removePopup(final PopupControl popupControl) {
        mPopupControls.remove(popupControl);
        popupControl.removeFromHost(this);
    }

    public boolean onBackPressed() {
        // A PopupControl returns true here while it is not cancelable, so back is consumed if any
        // shown popup is not cancelable.
        for (PopupControl popupControl : mPopupControls) {
            if (popupControl.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPopup() {
        return !mPopupControls.isEmpty();
    }

    public boolean hasInputPopup() {
        for (PopupControl popupControl : mPopupControls) {
            if (popupControl.isInputtable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyDown(int keycode, int character) {
        // Popups are offered the key until one consumes it, but the result always comes from
        // super.keyDown regardless.
        for (PopupControl popupControl : mPopupControls) {
            if (popupControl.keyDown(keycode, character)) {
                break;
            }
        }
        return super.keyDown(keycode, character);
    }

    @Override
    public boolean keyUp(int keycode) {
        // Unlike keyDown, the first popup that consumes the key up ends the search and returns
        // true.
        for (PopupControl popupControl : mPopupControls) {
            if (popupControl.keyUp(keycode)) {
                return true;
            }
        }
        return super.keyUp(keycode);
    }

    @Override
    public void onInputMethodStateChanged(Inputable inputable, boolean isOpen, int offset) {
        if (inputable instanceof Actor) {
            if (isOpen) {
                Vector2 position = ((Actor) inputable).localPositionToScreenPosition();
                // Slides up only when the input, less the margin, sits below the input method
                // height. For example, with position.y = 100 and offset = 300, the group moves to
                // y = 200 + INPUT_METHOD_OFFSET_MARGIN over 0.3 seconds.
                if (position.y - AbstractScreen.INPUT_METHOD_OFFSET_MARGIN < offset) {
                    int actuallyOffset = offset - (int) position.y + AbstractScreen.INPUT_METHOD_OFFSET_MARGIN;
                    action(MoveTo.$(0, actuallyOffset, 0.3f));
                }
            } else {
                action(MoveTo.$(0, 0, 0.3f));
            }
        }
    }

    public void resetPosition() {
        // Snaps back instantly, without the 0.3 second MoveTo used on close.
        y = 0;
    }

    public void dismissAll() {
        // iterate over a copy, dismissing removes the control from the list
        for (PopupControl popupControl : new ArrayList<PopupControl>(mPopupControls)) {
            // Popups marked manual dismissing only stay shown and stay in the list.
            if (!popupControl.isManualDismissingOnly()) {
                popupControl.dismiss();
                removePopup(popupControl);
            }
        }
    }
}

/*
 * Covers the whole screen with a colored background and a centered spinner; PinPopup shows it
 * while a new PIN is being saved.
 */
package tv.privara.frontstagesdk.widget.popupcontrols.popups;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.RectangleShape;
import tv.privara.frontstagesdk.widget.Spinner;
import tv.privara.frontstagesdk.widget.popupcontrols.PopupControl;

public class SpinnerPopup extends PopupControl {
    public SpinnerPopup() {
        super();
        SpinnerAlert spinnerAlert = new SpinnerAlert(null);
        // -1: match parent
        spinnerAlert.setDesiredSize(-1, -1);

        setContentActor(spinnerAlert);
        setPosition(0, 0);
    }

    /**
     * The background fills the frame while the spinner keeps its own size, centered by the gravity
     * layout.
     */
    private static class SpinnerAlert extends FrameGroup {
        private RectangleShape mBackground;
        private Spinner mSpinnerView;

        public SpinnerAlert(String name) {
            super(name);

            setLayoutWithGravity(true);

            mBackground = new RectangleShape(null);
            mBackground.setColor(MiscHelper.colorFrom(R.color.spinner_alert_background));
            mBackground.setDesiredSize(-1, -1);
            addActor(mBackground);

            mSpinnerView = new Spinner(null);
            // -2: wrap content, 17: centered
            mSpinnerView.setDesiredSize(-2, -2);
            mSpinnerView.setGravity(Gravity.CENTER);
            addActor(mSpinnerView);
        }

        @Override
        public void setVisibility(boolean visibility) {
            // Touchability follows visibility, so the hidden alert takes no touches.
            this.touchable = visibility;
            super.setVisibility(visibility);
        }
    }
}

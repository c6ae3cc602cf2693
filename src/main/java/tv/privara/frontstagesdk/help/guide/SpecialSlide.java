/*
 * Base class for the two end slides: a frame group laid out by gravity, with a full-size black
 * rectangle as its first child, a first-start flag and a callback for the slide's buttons.
 * Subclasses show their mode in updateModeInternal, which setMode calls only when the flag
 * actually changes.
 */
package tv.privara.frontstagesdk.help.guide;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.RectangleShape;

public abstract class SpecialSlide extends FrameGroup implements Actor.ActorClickListener {
    public interface SlideCallback {
        void onCloseClick();

        void onRepeatClick();

        void onNextClick();
    }

    /**
     * These margins are pixel sizes read from resources once at class load and shared by both
     * slides.
     */
    protected static final int TITLE_BOTTOM_MARGIN = MiscHelper.getPixelDimen(R.dimen.guide_first_last_slide_title_bottom_margin);
    protected static final int BUTTON_CORNER_MARGIN = MiscHelper.getPixelDimen(R.dimen.guide_first_slide_skip_corner_margin);

    protected boolean mIsFirstStart = false;
    protected RectangleShape mBackground;
    protected SlideCallback mCallback;

    public SpecialSlide(String name) {
        super(name);
        // Subclasses place their titles and corner rows by gravity, which depends on this setting.
        setLayoutWithGravity(true);
        mBackground = new RectangleShape(null);
        mBackground.setDesiredSize(-1, -1);
        mBackground.setColor(Color.BLACK);
        // The rectangle is added first, so it is drawn beneath every child a subclass adds later.
        addActor(mBackground);
    }

    public void setMode(boolean isFirstStart) {
        // Setting the same value does nothing. Since the flag starts false, setMode(false) on a
        // new slide does not refresh it, which is why subclasses call updateModeInternal in their
        // constructors.
        if (mIsFirstStart != isFirstStart) {
            mIsFirstStart = isFirstStart;
            updateModeInternal();
        }
    }

    public void setCallback(SlideCallback callback) {
        mCallback = callback;
    }

    protected abstract void updateModeInternal();
}

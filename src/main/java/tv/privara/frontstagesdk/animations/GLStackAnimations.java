/*
 * Builds the screen-stack transitions as parallel scale, move and fade actions. All three share
 * one duration from the close_page_animation_duration resource. Zoom-in shrinks to half scale and
 * moves to a quarter of the screen size. Zoom-out-hide grows to 1.5 and moves by a negative
 * quarter. Zoom-out-show returns to scale 1, the origin and full opacity. In each case the
 * listener goes on the fade alone.
 */
package tv.privara.frontstagesdk.animations;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.actions.FadeTo;
import com.badlogic.gdx.scenes.scene2d.actions.MoveTo;
import com.badlogic.gdx.scenes.scene2d.actions.Parallel;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleTo;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.MiscHelper;

/**
 * Utility class which contains common actions for GL stack.
 */
public class GLStackAnimations {

    /* Actions */
    public static Action createZoomInAnimation(float screenWidth, float screenHeight, OnActionCompleted listener) {
        // The resource value is converted to seconds by MiscHelper.getTimeoutInSecs before the
        // three actions share it.
        float duration = MiscHelper.getTimeoutInSecs(R.integer.close_page_animation_duration);
        ScaleTo scaleTo = ScaleTo.$(0.5f, 0.5f, duration);
        // A 1920 by 1080 screen gives a destination of (480, 270).
        MoveTo moveTo = MoveTo.$(screenWidth / 4, screenHeight / 4, duration);
        FadeTo fadeTo = FadeTo.$(0, duration);
        // Only the fade carries the listener, so the callback follows the fade's completion, not
        // that of the Parallel.
        fadeTo.setCompletionListener(listener);
        return Parallel.$(scaleTo, moveTo, fadeTo);
    }

    public static Action createZoomOutHideAnimation(float screenWidth, float screenHeight, OnActionCompleted listener) {
        float duration = MiscHelper.getTimeoutInSecs(R.integer.close_page_animation_duration);
        ScaleTo scaleTo = ScaleTo.$(1.5f, 1.5f, duration);
        // A 1920 by 1080 screen gives a destination of (-480, -270) while the scale grows to 1.5.
        MoveTo moveTo = MoveTo.$(-screenWidth / 4, -screenHeight / 4, duration);
        FadeTo fadeTo = FadeTo.$(0, duration);
        fadeTo.setCompletionListener(listener);
        return Parallel.$(scaleTo, moveTo, fadeTo);
    }

    public static Action zoomOutShowAnimation(float screenWidth, float screenHeight, OnActionCompleted listener) {
        float duration = MiscHelper.getTimeoutInSecs(R.integer.close_page_animation_duration);
        ScaleTo scaleTo = ScaleTo.$(1f, 1f, duration);
        // Scale 1, position (0, 0) and alpha 1 undo either the zoom-in or the zoom-out-hide end
        // state.
        MoveTo moveTo = MoveTo.$(0, 0, duration);
        FadeTo fadeTo = FadeTo.$(1f, duration);
        fadeTo.setCompletionListener(listener);
        return Parallel.$(scaleTo, moveTo, fadeTo);
    }

}

/*
 * A pooled action that changes an actor's width and height from their values at setTarget to a
 * requested size over a duration. $ stores the end size and duration, setTarget captures the start
 * size and the difference, act applies the interpolated alpha, and finish returns the action to
 * the pool.
 */
package tv.privara.frontstagesdk.animations;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.AnimationAction;
import com.badlogic.gdx.scenes.scene2d.actions.ActionResetingPool;

public class SizeTo extends AnimationAction {
    private static final ActionResetingPool<SizeTo> pool = new ActionResetingPool<SizeTo>(4, 100) {
        @Override
        protected SizeTo newObject () {
            return new SizeTo();
        }
    };

    protected float sizeX;
    protected float sizeY;

    protected float startSizeX;
    protected float startSizeY;

    protected float deltaSizeX;
    protected float deltaSizeY;

    /** Obtains a pooled action that will size an actor to the given width and height. */
    public static SizeTo $ (float x, float y, float duration) {
        SizeTo action = pool.obtain();
        action.sizeX = x;
        action.sizeY = y;
        action.duration = duration;
        // This is float division, so a duration of 0 gives an infinite invDuration instead of
        // throwing.
        action.invDuration = 1/duration;
        return action;
    }

    @Override
    public void setTarget (Actor actor) {
        target = actor;
        // The start size is read when the target is set, so any resize before then becomes the
        // starting point.
        startSizeX = target.width;
        deltaSizeX = sizeX - target.width;
        startSizeY = target.height;
        deltaSizeY = sizeY - target.height;
        taken = 0;
        done = false;
    }

    @Override
    public void act (float delta) {
        float a = createInterpolatedAlpha(delta);
        // Once done, the exact end size is assigned instead of the interpolated one. Mid-way, a
        // width going from 100 to 200 at alpha 0.5 is 100 + 100 * 0.5 = 150.
        if (done) {
            target.width = sizeX;
            target.height = sizeY;
        } else {
            target.width = startSizeX + deltaSizeX * a;
            target.height = startSizeY + deltaSizeY * a;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // After free, this instance may be returned by a later $ call.
        pool.free(this);
    }

    @Override
    public Action copy () {
        SizeTo action = $(sizeX, sizeY, duration);
        // Copying the interpolator stops the copy from sharing interpolator state with this
        // action.
        if (interpolator != null) action.setInterpolator(interpolator.copy());
        return action;
    }

}

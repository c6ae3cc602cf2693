/*
 * Wraps an action and adds a trailing wait. act drives the wrapped action until it reports done
 * and fires that action's completion listener. It then adds each frame's delta until the delay is
 * exceeded and fires its own listener. Instances come from a pool through $ and go back in finish,
 * and setTarget must run before act because only it resets the progress state.
 */
package tv.privara.frontstagesdk.animations;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.ActionResetingPool;

/**
 * Runs an action, then waits for a delay before completing.
 */
public class DelayAfter extends Action {

    private Action mAction;
    private float mDuration;
    private float mTaken;

    private boolean mIsActionDone;

    //Pool for DelayAfter
    static final ActionResetingPool<DelayAfter> pool = new ActionResetingPool<DelayAfter>(4, 100) {
        @Override
        protected DelayAfter newObject() {
            return new DelayAfter();
        }
    };

    /** Delay and call on completion functionality */
    public static DelayAfter $(Action action, float delay) {
        // The pool can return a recycled instance, so mTaken and mIsActionDone are only valid
        // after setTarget.
        DelayAfter delayAction = DelayAfter.pool.obtain();
        delayAction.mDuration = delay;
        delayAction.mAction = action;
        return delayAction;
    }

    @Override
    public void setTarget(Actor actor) {
        mAction.setTarget(actor);
        mIsActionDone = false;
        mTaken = 0;
    }

    @Override
    public void act(float delta) {
        if (!mIsActionDone) {
            mAction.act(delta);
            mIsActionDone = mAction.isDone();
            if (mIsActionDone) {
                mAction.callActionCompletedListener();
            }
            // Returning here means the frame that completes the wrapped action adds nothing to the
            // delay.
            return;
        }
        mTaken += delta;
        // Uses strictly greater: with a delay of 0.5 and deltas of 0.25, mTaken is 0.5 after two
        // frames, so the listener fires on the third.
        if (mTaken > mDuration) {
            callActionCompletedListener();
        }
    }

    @Override
    public boolean isDone() {
        return mTaken > mDuration && mAction.isDone();
    }

    @Override
    public void finish() {
        mAction.finish();
        super.finish();
        // After free, $ may hand this same instance out again.
        pool.free(this);
    }

    @Override
    public Action copy() {
        // The copy wraps a copy of the inner action with the same delay and is itself taken from
        // the pool.
        return DelayAfter.$(mAction.copy(), mDuration);
    }

    @Override
    public Actor getTarget() {
        return mAction.getTarget();
    }

}

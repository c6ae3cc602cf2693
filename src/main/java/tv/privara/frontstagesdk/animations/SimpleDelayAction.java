package tv.privara.frontstagesdk.animations;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.AnimationAction;
import com.badlogic.gdx.scenes.scene2d.actions.ActionResetingPool;

/**
 * Simple and useful delay Action implementation. When action is finished will fire listener.
 */
public class SimpleDelayAction extends AnimationAction {

    static final ActionResetingPool<SimpleDelayAction> pool = new ActionResetingPool<SimpleDelayAction>(4, 100) {
        @Override
        protected SimpleDelayAction newObject() {
            return new SimpleDelayAction();
        }
    };

    /** It will be call when this action finished */
    protected ActionListener mListener;

    /** Delay and call on completion functionality */
    public static SimpleDelayAction $(ActionListener listener, float delay) {
        SimpleDelayAction delayAction = SimpleDelayAction.pool.obtain();
        delayAction.duration = delay;
        // Float division means a delay of 0 yields Infinity, not an exception.
        delayAction.invDuration = 1f / delay;
        delayAction.mListener = listener;
        return delayAction;
    }

    public SimpleDelayAction() {
    }

    /** Creates SimpleDelayAction, that will wait <code>duration</code> time.
     * @param listener action listener, that will be notified with onFinished() call */
    public SimpleDelayAction(ActionListener listener, float duration) {
        // A duration of 0 gives an invDuration of Infinity.
        this.duration = duration;
        this.invDuration = 1f / duration;
        this.mListener = listener;
    }

    @Override
    public void setTarget(Actor actor) {
        // This delay never touches an actor, so the target is ignored.
        ; //do nothing
    }

    @Override
    public void act(float delta) {
        // The alpha is unused. This call only advances the elapsed time and sets done.
        createInterpolatedAlpha(delta);
        // The listener fires on every act call made while done, not only on the first one.
        if (mListener != null && done) {
            mListener.onFinished();
        }
    }

    @Override
    public Action copy() {
        return null; //actual copy not implemented
    }

    /** Listener interface for getting notifications from SimpleDelayAction */
    public interface ActionListener {
        /** On delay action finished */
        public void onFinished();
    }

}

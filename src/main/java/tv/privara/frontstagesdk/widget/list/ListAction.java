package tv.privara.frontstagesdk.widget.list;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.AnimationAction;

/**
 * Animation action that forwards its lifecycle to an ActionListener instead of changing the target
 * itself.
 */
public class ListAction extends AnimationAction {
	
	protected ActionListener mListener;
	
	public interface ActionListener {
		/*called when the action is attached to its target*/
		public void onStart();
		/*called when the action is cancelled before it is done*/
		public void onCancel();
		/*called for each animation step with the interpolated alpha*/
		public void onAct(float delta, float alpha);
		/*called from act once the action is done*/
		public void onFinished();
	}
	
	public ListAction(ActionListener listener, float duration) {
		this.duration = duration;
		// A zero duration makes invDuration infinite.
		invDuration = 1 / duration;
		
		mListener = listener;
	}
	
	public void cancel() {
		// Once done, cancel reports nothing, so a finished action never also reports a cancel.
		if (!done && mListener != null)
			mListener.onCancel();
	}
	
	@Override
	public void setTarget(Actor target) {
		if (mListener != null)
			mListener.onStart();
	}

	@Override
	public void act(float delta) {
		
		float alpha = createInterpolatedAlpha(delta);
		
		if (mListener != null) {
			// If done is already set when alpha is computed, this step reports onFinished instead
			// of onAct.
			if (done)
				mListener.onFinished();
			else
				mListener.onAct(delta, alpha);
		}
	}

	@Override
	public Action copy() {
		return null;
	}
}

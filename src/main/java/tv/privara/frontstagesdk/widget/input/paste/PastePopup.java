/*
 * Shows a popup made of a single text button, labelled from the paste string resource and placed
 * at the top edge of an anchor actor, which dismisses itself after a delay. show schedules
 * mDissmissTask on the content actor after DISMISS_TIMEOUT. dismiss, whether called directly or by
 * that task, removes any pending task. The button's act override calls updatePosition every frame,
 * so the popup follows a moving anchor. Callers supply the anchor with setAnchorActor and the
 * click handling with setActorClickListener.
 */
package tv.privara.frontstagesdk.widget.input.paste;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.TextButton;
import tv.privara.frontstagesdk.widget.popupcontrols.PopupControl;

public class PastePopup extends PopupControl {
	
	private static final int DISMISS_TIMEOUT = 3000;
	
	private Actor mAnchorActor;
	
	public PastePopup() {
		TextButton textField = new TextButton(null) {
			@Override
			public void act(float delta) {
				super.act(delta);
				updatePosition();
			}
		};
		textField.setDesiredSize(-2, -2);
		textField.setText(R.string.paste);
		textField.setColor(MiscHelper.colorFrom(R.color.active_color));
		textField.setBackgroundColor(MiscHelper.colorFrom(R.color.paste_popup_background));
		textField.setDrawBackground(true);
		
		setContentActor(textField);
	}

	@Override
	public void show() {
		super.show();
		
		dismissTask(true);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		
		dismissTask(false);
	}
	
	private void dismissTask(boolean isPosting) {
		Actor actor = getContentActor();
		if (actor != null) {
			// Removing the task first means repeated show calls restart the timeout instead of
			// queuing several dismissals.
			actor.removeRunnable(mDissmissTask);
			if (isPosting)
				actor.post(mDissmissTask, DISMISS_TIMEOUT);
		}
	}

	public void setActorClickListener(Actor.ActorClickListener listener) {
		Actor actor = getContentActor();
		if (actor != null)
			actor.setActorClickListener(listener);
	}
	
	private Runnable mDissmissTask = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public void setAnchorActor(Actor actor) {
		mAnchorActor = actor;
	}
	
	private void updatePosition() {
		if (mAnchorActor != null) {
	    	Actor contentActor = getContentActor();
	    	if (contentActor != null) {
	    		int measuredWidth = contentActor.getMeasuredWidth();
        		// A zero width means the button has not been measured yet, so positioning waits
        		// for a later frame.
        		if (measuredWidth != 0) {
	        		Vector2 anchorPosition = mAnchorActor.localPositionToScreenPosition();
	        		int anchorWidth = mAnchorActor.getMeasuredWidth();
	        		
	        		// Centres the button on the anchor horizontally: anchor x 100, anchor width
	        		// 200 and button width 80 give x = 100 + 60 = 160. y is the anchor's screen y
	        		// plus its height.
	        		int x = (int)anchorPosition.x + (anchorWidth - measuredWidth)/2;
	        		
	        		contentActor.setPosition(x, (int)anchorPosition.y + mAnchorActor.getMeasuredHeight());
        		}
	    	}
		}
	}
}

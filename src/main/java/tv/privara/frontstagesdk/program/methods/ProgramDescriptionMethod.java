/*
 * Tab that shows a program's description in a DescriptionView. A small spinner is overlaid on it.
 * The constructor hands both the text view and the spinner to ProgramDescriptionCache.setText, so
 * loading starts as soon as the tab is built, not when it is shown.
 */
package tv.privara.frontstagesdk.program.methods;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.cache.ProgramDescriptionCache;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.tabs.Tab;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.widget.DescriptionView;
import tv.privara.frontstagesdk.widget.Spinner;

public class ProgramDescriptionMethod extends FrameGroup implements Tab {
	private DescriptionView mDescriptionView;
	private Spinner mTextSpinner;

	public ProgramDescriptionMethod (ProgramModel programModel) {
		super (null);
		setLayoutWithGravity (true);
		setDesiredSize (-1, -1);

		mDescriptionView = new DescriptionView (null);
		addActor (mDescriptionView);

		mTextSpinner = Spinner.createDefaultProgressBar (Spinner.SpinnerStyle.SMALL, true);
		addActor (mTextSpinner);

		ProgramDescriptionCache.setText (programModel, mDescriptionView.getTextView (), mTextSpinner);
	}

	@Override
	public boolean keyDown (int keyCode, int character) {
		// Only vertical navigation keys are offered to the description view. If the view does not
		// consume such a key, or the key is not vertical, the FrameGroup handles it.
		if (Keys.isVertNav (keyCode) && GdxHelper.keyDown (mDescriptionView, keyCode, character))
			return true;

		return super.keyDown (keyCode, character);
	}

	/**
	 * Nothing is needed here, because the text request was already made in the constructor.
	 */
	@Override
	public void onTabShown () {

	}

	@Override
	public void onTabHide () {

	}
}

/*
 * Shows the active program's time range in a tappable bar between two arrow images and keeps it in
 * step with a ProgramList. The constructor builds the bar and adds it to the parent screen.
 * setProgram then links the bar to a list, paints that list's active program and registers the
 * tracker as its change listener, so later scrolling arrives through onProgramChanged. Tapping the
 * bar asks the linked list to scroll back to the program that is on now.
 */
package tv.privara.frontstagesdk.widget.programlist;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.util.TimeHelper;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.TextActor;

public class ProgramDataTracker implements ProgramList.ProgramChangeListener {
	private static final float LEFT_MARGIN_KOEF = 0.05f;

	private static final int DATA_HEIGHT = MiscHelper.getPixelDimen(R.dimen.program_epg_data_font_size);

	private boolean mHide = false;
	private TextActor mData;
	ImageActor mNextProgramBackButton;
	ImageActor mPrevProgramBackButton;

	private LinearGroup mGroup;
	private ProgramList mProgramList;

	public ProgramDataTracker(AbstractScreen parent) {
		mData = new TextActor(null);
		mData.setDesiredSize(-2, -2);
		mData.setFontSize(DATA_HEIGHT);
		mData.setFontStyle(TextActor.FontStyle.BOLD);
		mData.setAlignment(TextActor.VAlignment.CENTER);
		mData.touchable = false;

		mNextProgramBackButton = new ImageActor(null);
		mNextProgramBackButton.setDesiredSize(-2, DATA_HEIGHT);
		mNextProgramBackButton.setKeepAspect(ImageActor.KeepAspect.Horizontal);
		mNextProgramBackButton.setImageResource(R.drawable.btn_back_epg_left);
		mNextProgramBackButton.touchable = false;

		mPrevProgramBackButton = new ImageActor(null);
		mPrevProgramBackButton.setDesiredSize(-2, DATA_HEIGHT);
		mPrevProgramBackButton.setKeepAspect(ImageActor.KeepAspect.Horizontal);
		mPrevProgramBackButton.setImageResource(R.drawable.btn_back_epg_right);
		mPrevProgramBackButton.touchable = false;

		mGroup = new LinearGroup(null);
		mGroup.setDesiredSize(-2, -2);
		mGroup.setGravity(Gravity.TOP | Gravity.LEFT);
		// The first margin is 5% of the parent width (a 1920 px wide parent gives 96) and the last
		// is half the action bar height; both are read once, at construction.
		mGroup.setMargin((int)(parent.getWidth() * LEFT_MARGIN_KOEF), 0, 0, (int)(parent.getActionBarHeight() * 0.5f));
		mGroup.setBaseLineAligned(true);
		mGroup.setInterceptable(true);
		mGroup.setDividerSize(MiscHelper.getIntPixelDimen(R.dimen.default_components_margin));
		mGroup.touchable = true;
		mGroup.setChangeAlphaOnTouch(true);
		// Taps do nothing until setProgram has supplied a list.
		mGroup.setActorClickListener(new Actor.ActorClickListener() {
			@Override
			public void onActorClicked(Actor actor) {
				if (mProgramList != null) {
					mProgramList.scrollToNow();
				}
			}
		});
		mGroup.addActor(mPrevProgramBackButton);
		mGroup.addActor(mData);
		mGroup.addActor(mNextProgramBackButton);

		parent.addActor(mGroup);
	}

	/**
	 * Must run before the list reports a non-null program, since onProgramChanged reads
	 * mProgramList. The active program is painted before the listener is set, so the bar is filled
	 * even if no change event ever follows.
	 */
	public void setProgram(ProgramList programList) {
		mProgramList = programList;
		onProgramChanged(mProgramList.getActiveProgram());
		mProgramList.setProgramChangeListener(this);
	}

	@Override
	public void onProgramChanged(ProgramModel program) {
		// A null program clears the text; otherwise the start–end range is formatted and then
		// upper-cased.
		mData.setText(program == null
				? null : TextHelper.upperCaseString(
						TimeHelper.getFmtTimeRange(program.startTime, program.endTime)));
		if (program != null) {
			// An arrow gets 1 only when the program's type matches that arrow's direction and the
			// list holds the now program to return to. For example, a TYPE_PREV program with the
			// now program present sets the prev arrow to 1 and the next arrow to 3.
			boolean canScrollToNow = mProgramList.canScrollToNow();
			mPrevProgramBackButton.setVisibility(
					program.getType() == ProgramModel.TYPE_PREV && canScrollToNow
							? 1
							: 3);
			mNextProgramBackButton.setVisibility(
					program.getType() == ProgramModel.TYPE_NEXT && canScrollToNow
							? 1
							: 3);
		} else {
			mPrevProgramBackButton.setVisibility(3);
			mNextProgramBackButton.setVisibility(3);
		}
		// Reapplied on every change so that a hide requested through setHide stays in force.
		mGroup.setVisibility(mHide ? 3 : 1);
	}

	public void setHide(boolean hide) {
		mHide = hide;
		mGroup.setVisibility(mHide ? 3 : 1);
	}

	/**
	 * Returns the container group, which is the only actor this tracker adds to the screen.
	 */
	public Actor getActor() {
		return mGroup;
	}
}

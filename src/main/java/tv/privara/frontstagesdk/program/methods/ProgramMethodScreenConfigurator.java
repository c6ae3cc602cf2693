/*
 * Holds what the program methods screen is opened with: an optional program and whether the
 * archive tab may be shown. The archive flag defaults to false, and both setters return this for
 * chaining.
 */
package tv.privara.frontstagesdk.program.methods;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.model.ProgramModel;

public class ProgramMethodScreenConfigurator implements AbstractScreen.ScreenConfigurator {
	private ProgramModel mProgramModel;
	private boolean showArchive = false;

	public ProgramModel getProgramModel () { return mProgramModel; }
	public ProgramMethodScreenConfigurator setProgramModel (ProgramModel programModel) {
		mProgramModel = programModel;
		return this;
	}

	/**
	 * Returns 4 when a program is set and 2 when none is. Being final, subclasses cannot change
	 * this choice.
	 */
	public final int getStartType () {
		return mProgramModel != null
			? 4
			: 2;
	}

	public boolean isShowArchive () {
		return showArchive;
	}

	public ProgramMethodScreenConfigurator setShowArchive (boolean showArchive) {
		this.showArchive = showArchive;
		return this;
	}
}

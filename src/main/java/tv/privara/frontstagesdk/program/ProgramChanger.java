/*
 * Finds the program that follows a given one on the same channel. The channel is resolved from the
 * program through ChannelsCache, and EpgCache supplies the next program. A next program that is of
 * the future type is rejected. The ContentFactory is built from the watching controller passed to
 * the constructor.
 */
package tv.privara.frontstagesdk.program;

import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.cache.epg.EpgCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.ContentFactory;

public class ProgramChanger {

	private ContentFactory mContentFactory;

	public ProgramChanger (WatchingControllerImpl watchingController) {
		mContentFactory = new ContentFactory (watchingController);
	}

	/**
	 * Looks up the program following <code>programModel</code>; the result is not played here.
	 */
	public void playNextProgram (ProgramModel programModel, boolean mayNotPlay) {
		getNextPlayableProgram (programModel);
	}

	/**
	 * Gives null when EpgCache has no next program, which also logs an error with the current
	 * program id. It also gives null, with a warning, when the next program's type equals
	 * ProgramModel.TYPE_NEXT. Otherwise it returns the cached next program as it is.
	 */
	private ProgramModel getNextPlayableProgram (ProgramModel programModel) {
		ChannelModel channelModel = ChannelsCache.getInstance ().getChannel (programModel);
		ProgramModel nextProgram =
				EpgCache.getInstance ().getNextProgram (channelModel.id, programModel);
		Log.eIf (Log.GL, nextProgram == null, "next program not found, current program id = ", programModel.id);

		if (nextProgram != null && nextProgram.getType () == ProgramModel.TYPE_NEXT) {
			Log.w (Log.GL, "Next program is future program, cannot be played");
			return null;
		}
		return nextProgram;
	}
}

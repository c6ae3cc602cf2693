/*
 * Archive tab that shows a channel's program list and registers itself with the methods screen.
 * Showing the tab scrolls the list to the current time and refreshes the expanded item. Hiding it
 * resets EpgCache's trim exception channel id to -1.
 */
package tv.privara.frontstagesdk.program.methods;

import tv.privara.frontstagesdk.cache.epg.EpgCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.tabs.Tab;
import tv.privara.frontstagesdk.widget.programlist.ProgramList;

public class ProgramArchiveMethod extends ProgramList implements Tab {
	public ProgramArchiveMethod (ChannelModel channelModel, ProgramMethodsScreen screen) {
		super (null, screen.getGlListener ());
		setDesiredSize (-1, -1);
		setChannel (channelModel);
		
		screen.setArchiveProgramList (this);
	}

	@Override
	public void onTabShown () {
		scrollToNow (false);
		updateExpanded ();
	}

	@Override
	public void onTabHide () {
		EpgCache.getInstance ().setTrimExceptionChannelId (-1L);
	}
}

package tv.privara.frontstagesdk.program.methods;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.tabs.AbstractPlayerTab;

/**
 * Player tab of a channel without EPG: with no program there is nothing to name, time or seek in,
 * so only the play/pause, aspect ratio and follow-me buttons stay.
 */
public class ProgramNoEpgPlayerMethod extends AbstractPlayerTab {

    public ProgramNoEpgPlayerMethod(GLListener glListener, int width) {
        super(glListener, width);
        setUIMode(UIMode.LITE);
        updateFollowMe();
    }
}

package tv.privara.frontstagesdk.program.methods;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.PvrOrderModel;
import tv.privara.frontstagesdk.tabs.ContinueOnTvMethodConfigurator;
import tv.privara.frontstagesdk.tabs.PopupTab;

/**
 * Continue-on-TV tab of a channel: the popup casts the channel, or the recording when a PVR order
 * is given, to the set-top box at the current position.
 */
public class ProgramContinueOnTvMethod extends PopupTab {

    public ProgramContinueOnTvMethod(GLListener glListener, ChannelModel channel, PvrOrderModel pvrOrder) {
        super(new ContinueOnTvMethodConfigurator(glListener, channel, pvrOrder));
    }
}

/*
 * Supplies the popup text and action for renting a program. The header is a fixed string resolved
 * once for the class. The body is built in the constructor from the program's "LXDTV" service
 * cost, or a free notice when the cost is zero. A click asks the WatchingController to play the
 * program.
 */
package tv.privara.frontstagesdk.program.methods;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.tabs.PopupTab;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.watching.WatchingController;

public class ProgramRentMethodConfigurator implements PopupTab.Configurator {
    /**
     * Static, so the text is looked up once when the class is first used.
     */
    private static final String HEADER = TextHelper.getString(R.string.so_name_method);

    private final ProgramModel mProgramModel;
    private final ChannelModel mChannel;
    private final String body;
    private final WatchingController mWatchingController;

    public ProgramRentMethodConfigurator(ChannelModel channel, ProgramModel programModel,
                                         WatchingController watchingController) {
        mChannel = channel;
        mProgramModel = programModel;
        double serviceCost = programModel.getServiceCost("LXDTV");
        // Only an exact 0.0 counts as free. The body is fixed at construction, so later cost
        // changes are not shown.
        if (serviceCost != 0.0) {
            body = TextHelper.getFmtString(R.string.rent_notification_order_cost,
                    serviceCost, TextHelper.getCurrency()).toUpperCase();
        } else {
            body = TextHelper.getString(R.string.rent_notification_order_cost_free);
        }

        mWatchingController = watchingController;
    }

    @Override
    public String getHeader() {
        return HEADER;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public void onMessageClick() {
        // Plays the configured program through the controller given at construction.
        mWatchingController.playProgram(mProgramModel, true);
    }
}

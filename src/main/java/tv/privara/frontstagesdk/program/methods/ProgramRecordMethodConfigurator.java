/*
 * Supplies the popup text and action for recording a program. The header is re-read from PvrCache
 * on every call, so it tells whether an order is being placed or cancelled. The body shows the
 * program's "PVR" service cost or a free notice, and a click passes the program to
 * RecordHelper.switchRecording.
 */
package tv.privara.frontstagesdk.program.methods;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.orders.PvrCache;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.tabs.PopupTab;
import tv.privara.frontstagesdk.util.RecordHelper;
import tv.privara.frontstagesdk.util.TextHelper;

public class ProgramRecordMethodConfigurator implements PopupTab.Configurator {
    private final ProgramModel mProgramModel;
    private final GLListener mGLListener;

    public ProgramRecordMethodConfigurator(ProgramModel programModel, GLListener glListener) {
        mProgramModel = programModel;
        mGLListener = glListener;
    }

    @Override
    public String getHeader() {
        // A null order means the program is not ordered yet, so the ordering text is shown; any
        // existing order gives the cancel text.
        if (PvrCache.getInstance().getPvrOrder(mProgramModel) == null) {
            return TextHelper.getString(R.string.record_notification_order_cost_description);
        } else {
            return TextHelper.getString(R.string.record_cancel_notification_order_cost_description);
        }
    }

    @Override
    public String getBody() {
        double serviceCost = mProgramModel.getServiceCost("PVR");
        String result;
        // Only an exact 0.0 counts as free. A cost of 3.5, for example, is formatted with the
        // currency and upper-cased.
        if (serviceCost != 0.0) {
            result = TextHelper.getFmtString(R.string.record_notification_order_cost,
                    serviceCost, TextHelper.getCurrency()).toUpperCase();
        } else {
            result = TextHelper.getString(R.string.reсord_notification_order_cost_free);
        }
        return result;
    }

    @Override
    public void onMessageClick() {
        RecordHelper.switchRecording(mGLListener, mProgramModel, null, false);
    }
}

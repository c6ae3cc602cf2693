/*
 * Popup tab for recording a program, driven by ProgramRecordMethodConfigurator. While shown, it
 * re-reads its header and body whenever PVR orders change.
 */
package tv.privara.frontstagesdk.program.methods;

import android.os.Message;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.MessageHandler;
import tv.privara.frontstagesdk.MessageSubscriptionManager;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.tabs.PopupTab;

public class ProgramRecordTab extends PopupTab implements MessageHandler {

    public ProgramRecordTab(ProgramModel programModel, GLListener glListener) {
        super(new ProgramRecordMethodConfigurator(programModel, glListener));
    }

    @Override
    public void onTabShown() {
        super.onTabShown();
        // Listens to MESSAGE_PVR_ORDERS_CHANGED only while shown. Any message re-reads the header
        // and body, which depend on the PVR order.
        MessageSubscriptionManager.getInstance().subscribe(this, GLListener.MESSAGE_PVR_ORDERS_CHANGED);
    }

    @Override
    public void onTabHide() {
        // Unsubscribes before the base hide, the reverse of onTabShown.
        MessageSubscriptionManager.getInstance().unsubscribe(this, GLListener.MESSAGE_PVR_ORDERS_CHANGED);
        super.onTabHide();
    }

    @Override
    public void handleMessage(Message msg) {
        // Each call asks the configurator again, so the header reflects the current PVR order.
        setupPopupMessage(); // Update text
    }
}

/*
 * Holds the help screen's arguments: whether the notifications tab may be shown (default true),
 * and the id of the first tab (default -1, which HelpScreen's indexOf lookup turns into position
 * -1). Setters return this so calls can be chained.
 */
package tv.privara.frontstagesdk.help;

import tv.privara.frontstagesdk.AbstractScreen;

public class HelpScreenConfigurator implements AbstractScreen.ScreenConfigurator {

    private boolean mShowNotifications;
    private int mStartTab;

    public HelpScreenConfigurator() {
        mShowNotifications = true;
        mStartTab = -1;
    }

    public boolean isShowNotifications() {
        return mShowNotifications;
    }

    public HelpScreenConfigurator setShowNotifications(boolean showNotif) {
        mShowNotifications = showNotif;
        return this;
    }

    public int getStartTab() {
        return mStartTab;
    }

    public HelpScreenConfigurator setStartTab(int startTab) {
        mStartTab = startTab;
        return this;
    }
}

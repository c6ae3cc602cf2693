package tv.privara.frontstagesdk.members.tabs;

import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.members.MemberInfoScreen;
import tv.privara.frontstagesdk.tabs.Tab;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;

/**
 * Empty page of an action tab (create, save, delete). The screen shows the action's confirm popup
 * when the tab becomes active, so the page only keeps room for it.
 */
public class SimpleTab extends FrameGroup implements Tab {

    public SimpleTab(MemberInfoScreen screen) {
        super(null);
        setDesiredSize(-1, -1);
        setMargin(0, 0, PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT, 0);
    }

    @Override
    public void onTabShown() {
    }

    @Override
    public void onTabHide() {
    }
}

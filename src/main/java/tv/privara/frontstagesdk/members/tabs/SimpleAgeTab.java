package tv.privara.frontstagesdk.members.tabs;

import java.util.Collections;

import tv.privara.frontstagesdk.members.MemberInfoScreen;
import tv.privara.frontstagesdk.tabs.AbstractSelectTab;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.SingleChoiceList;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;

/**
 * Read-only age tab for a member viewed without admin rights: the list holds only the member's
 * current level, and choosing it changes nothing.
 */
public class SimpleAgeTab extends AbstractSelectTab<Integer> {

    public SimpleAgeTab(MemberInfoScreen screen) {
        // Same bottom room for popup messages as AgeTab.
        setMargin(0, 0, PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT, 0);
        setIsSelectable(false);
        int prLevel = screen.getMemberMediator().getPrLevel();
        setItems(Collections.singletonList(prLevel), prLevel, false);
    }

    @Override
    protected boolean onChoiceSelectedInternal(SingleChoiceList<Integer> list, int position, Integer item) {
        return false;
    }

    @Override
    public String getTitle(Integer item, int position) {
        return TextHelper.getMemberPrLevel(item);
    }
}

/*
 * Lets the user pick a member's age restriction from a fixed list and writes the choice into the
 * MemberMediator it shares with the owning MemberInfoScreen. The constructor fills the list from
 * AGES and preselects the mediator's current level. Each selection stores the item in the mediator
 * and asks the screen for its save hint. When shown, the tab re-syncs the selection and shows an
 * age hint popup only if the screen shows no save hint. Hiding the tab removes that popup by its
 * tag.
 */
package tv.privara.frontstagesdk.members.tabs;

import java.util.Arrays;
import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.members.MemberInfoScreen;
import tv.privara.frontstagesdk.members.MemberMediator;
import tv.privara.frontstagesdk.tabs.AbstractSelectTab;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.SingleChoiceList;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

/**
 * A tab for modifying age restriction
 */

public class AgeTab extends AbstractSelectTab<Integer> {
    /**
     * The tag is what lets onTabHide remove only this tab's age hint popup.
     */
    private static final String AGE_HINT_MSG = PopupMessage.makeTag(AgeTab.class, "AGE_HINT_MSG");
    /** Valid pr level values */
    public static final List<Integer> AGES = Arrays.asList(0, 6, 12, 16, 18, -1);

    private final MemberInfoScreen mScreen;
    private final MemberMediator mMediator;

    /** Constructor of tab */
    public AgeTab(MemberInfoScreen screen) {
        mScreen = screen;
        mMediator = screen.getMemberMediator();
        // Leaves bottom space equal to the minimum popup message height.
        setMargin(0, 0, PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT, 0);
        setItems(AGES, mMediator.getPrLevel(), true);
    }

    @Override
    protected boolean onChoiceSelectedInternal(SingleChoiceList<Integer> list, int position, Integer item) {
        // Set selected age
        mMediator.setPrLevel(item);

        // Show save hint
        mScreen.displaySaveHintIfNeeded();
        return true;
    }


    @Override
    public String getTitle(Integer item, int position) {
        // Row titles are produced by TextHelper.getMemberPrLevel, so the -1 entry gets whatever
        // label that helper gives it.
        return TextHelper.getMemberPrLevel(item);
    }


    @Override
    public void onTabShown() {
        super.onTabShown();
        // Re-selects the row for the stored level, since it may have changed while the tab was
        // hidden; a level not in AGES gives index -1 here.
        setSelectedIndex(AGES.indexOf(mMediator.getPrLevel()), true);

        // Don't show the hint if the message about saving member shown
        if (!mScreen.displaySaveHintIfNeeded()) {
            // Show hint about age
            PopupMessagesController.show(PopupMessage.getBuilder().setHeaderText(TextHelper.getUpperCaseString(R.string.members_tab_age))
                    .setBodyText(TextHelper.getString(R.string.members_age_hint)).setTag(AGE_HINT_MSG).hideByClick(false).build());
        }
    }

    @Override
    public void onTabHide() {
        super.onTabHide();
        PopupMessagesController.hideAllTags(AGE_HINT_MSG);
    }

}

/*
 * Edits a member's name as plain text of at most 24 characters, and writes every change straight
 * into the MemberMediator shared with the MemberInfoScreen. The field starts from the stored name
 * in upper case, with no placeholder or width text. The tab is enabled for every member and mode.
 * Validation through validateName runs when the tab is shown and when the field loses focus; a
 * valid name hides the hint and lets the screen show its save hint.
 */
package tv.privara.frontstagesdk.members.tabs;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.members.MemberInfoScreen;
import tv.privara.frontstagesdk.members.MemberMediator;
import tv.privara.frontstagesdk.tabs.EditTextTab;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.input.InputType;
import tv.privara.frontstagesdk.widget.input.edittext.EditTextActor;

/**
 * A tab for [viewing/editing] member's name
 */
public class NameTab extends EditTextTab {

    final MemberInfoScreen mScreen;
    final MemberMediator mMediator;

    /**
     * Constructor of a tab
     */
    public NameTab(MemberInfoScreen screen) {
        super(null);
        mScreen = screen;
        mMediator = screen.getMemberMediator();

        setConfigurator(new Configurator.Stub() {
            @Override
            public String getText() {
                // Only the display is upper-cased here; onAfterTextChanged passes the field's text
                // to the mediator unchanged.
                return TextHelper.upperCaseString(mMediator.getName());
            }

            @Override
            public InputType getInputType() {
                return InputType.TEXT;
            }

            @Override
            public int getMaxCount() {
                return 24;
            }

            @Override
            public void onAfterTextChanged(String text) {
                // The name is stored on each change, so validation on focus loss works on the
                // current text.
                mMediator.setName(text);
            }

            @Override
            public void onFocusChanged(boolean isFocused) {
                if (!isFocused) {
                    // Verify user input
                    showHintIfNeeded();
                }
            }

            @Override
            public String getCalculateWidthText(EditTextActor editActor) {
                // Returns null for both the width text and the placeholder, unlike BudgetTab,
                // which uses its no-limit text for both.
                return null;
            }

            @Override
            public String getPlaceholderText() {
                return null;
            }

            @Override
            public boolean isEnabled() {
                // Unlike BudgetTab, editing is not limited to admin mode or to members other than
                // the main one.
                return true;
            }
        });
    }

    @Override
    public void onTabShown() {
        super.onTabShown();
        // Validates on show, so a name that is already invalid is flagged at once.
        showHintIfNeeded();
    }

    /**
     * Show validation hint in case if user inputted invalid name
     */
    private void showHintIfNeeded() {
        MemberMediator.ValidateResult validateResult = mMediator.validateName();
        if (validateResult == MemberMediator.ValidateResult.OK) {
            hideHint();
            mScreen.displaySaveHintIfNeeded();
        } else {
            // On failure, the result's text is shown as the hint body under the name header.
            showHint(TextHelper.getUpperCaseString(R.string.members_tab_name), validateResult.result);
        }
    }
}

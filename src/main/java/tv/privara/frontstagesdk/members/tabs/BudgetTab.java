/*
 * Edits a member's monthly spending limit as decimal text and stores it in the MemberMediator
 * shared with the MemberInfoScreen, where -1 stands for no limit. The configurator maps between
 * the two forms: getText shows -1 as an empty field, and each text change is parsed back into the
 * mediator. The text transformer rejects edits with more than two digits after the dot. Validation
 * runs when the tab is shown and when the field loses focus; a valid budget clears the hint and
 * lets the screen show its save hint.
 */
package tv.privara.frontstagesdk.members.tabs;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.members.MemberInfoScreen;
import tv.privara.frontstagesdk.members.MemberMediator;
import tv.privara.frontstagesdk.tabs.EditTextTab;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.input.InputType;
import tv.privara.frontstagesdk.widget.input.edittext.EditTextActor;
import tv.privara.frontstagesdk.widget.input.edittext.TextTransformer;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;

/**
 * Class responsible for editing/viewing budget of the member
 */
public class BudgetTab extends EditTextTab {

    final MemberInfoScreen mScreen;
    final MemberMediator mMediator;

    /**
     * Constructor of a tab
     */
    public BudgetTab(final MemberInfoScreen screen) {
        super(null);
        mScreen = screen;
        mMediator = screen.getMemberMediator();

        setConfigurator(new Configurator.Stub() {
            final MemberMediator mediator = mScreen.getMemberMediator();
            final String placeholderText = TextHelper.getString(R.string.members_no_limit);

            @Override
            public String getText() {
                double limit = mediator.getSpendingLimit();
                // A limit of -1 shows an empty field so the no-limit placeholder can appear; any
                // other value, e.g. 12.5, is formatted without the currency sign.
                return limit == -1 ? "" : TextHelper.getPriceWithoutCurrency(limit);
            }

            @Override
            public InputType getInputType() {
                return InputType.DECIMAL;
            }

            @Override
            public int getMaxCount() {
                return -1;
            }

            @Override
            public void onFocusChanged(boolean isFocused) {
                if (!isFocused) {
                    // Verify user input
                    showHintIfNeeded();
                }
            }

            @Override
            public String getPlaceholderText() {
                return placeholderText;
            }

            @Override
            public String getCalculateWidthText(EditTextActor editActor) {
                // The field width is measured from the no-limit text, so that text fits when the
                // field is empty.
                return placeholderText;
            }

            @Override
            public boolean isEnabled() {
                // Budget can be changed only in admin mode and not for the main member
                return !mediator.isMain() && mediator.isAdminMode();
            }

            @Override
            public TextTransformer getTextTransformer() {
                return new TextTransformer() {
                    @Override
                    public boolean isFullTransformer() {
                        return true;
                    }

                    @Override
                    public String getTransformation(String oldText, String newText) {
                        // Being a full transformer, it returns the whole text to keep: an edit
                        // that gives more than two digits after the dot is rejected and the old
                        // text stays, e.g. "12.34" stays when "12.345" is typed.
                        return TextHelper.isMaxTwoDigitsAfterDot(newText) ? newText : oldText;
                    }
                };
            }

            @Override
            public void onAfterTextChanged(String text) {
                // Set the budget. If budget is empty, user wants to reset it, set as -1.
                double limit = -1;
                // Empty text and text that Double cannot parse both leave the limit at -1, so they
                // are stored the same as no limit.
                if (text.length() != 0) {
                    try {
                        limit = Double.parseDouble(text);
                    } catch (NumberFormatException ignore) {
                    }
                }
                // The mediator gets the value on every change, so a later validateBudget on focus
                // loss sees the latest input.
                mediator.setSpendingLimit(limit);

                // Set the placeholder text for No limit or show nothing (limit set to -1)
                changePlaceholderVisibility(text.length() == 0);
            }
        });
        // Leaves bottom space equal to the minimum popup message height, as the other member tabs
        // do.
        setMargin(0, 0, PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT, 0);
    }

    @Override
    public void onTabShown() {
        super.onTabShown();
        // Validates on show, so a stored budget that is already invalid is flagged without the
        // user editing it.
        showHintIfNeeded();
    }

    /**
     * Show validation hint in case if user inputted incorrect budget
     */
    private void showHintIfNeeded() {
        MemberMediator.ValidateResult validateResult = mMediator.validateBudget();
        if (validateResult == MemberMediator.ValidateResult.OK) {
            hideHint();
            mScreen.displaySaveHintIfNeeded();
        } else {
            // On failure, the result's text is shown as the hint body under the budget header.
            showHint(TextHelper.getUpperCaseString(R.string.members_tab_bugdet), validateResult.result);
        }
    }
}

package tv.privara.frontstagesdk.members.tabs;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.members.MemberInfoScreen;
import tv.privara.frontstagesdk.members.MemberMediator;
import tv.privara.frontstagesdk.tabs.EditTextTab;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.factrories.EditTextFactory;
import tv.privara.frontstagesdk.widget.input.InputType;
import tv.privara.frontstagesdk.widget.input.edittext.EditTextActor;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

/**
 * A tab for modifying pin code of a member
 */
public class PinTab extends EditTextTab {
    /**
     * Separate tags let the repeat prompt and the mismatch error be hidden independently.
     */
    private static final String REPEAT_PIN_HINT_MSG = PopupMessage.makeTag(PinTab.class, "REPEAT_PIN_HINT_MSG");
    private static final String TRY_AGAIN_HINT_MSG = PopupMessage.makeTag(PinTab.class, "TRY_AGAIN_HINT_MSG");

    final MemberInfoScreen mScreen;
    final MemberMediator   mMediator;

    /**
     * Constructor of a tab
     */
    public PinTab(MemberInfoScreen screen) {
        super(null);
        mScreen = screen;
        mMediator = screen.getMemberMediator();

        setConfigurator(new Configurator.Stub() {
            // Placeholder masking an already set pin
            private final String placeholderText = TextHelper.repeat("\u2022", getMaxCount());

            @Override
            public InputType getInputType() {
                return InputType.PIN;
            }

            @Override
            public int getMaxCount() {
                // A PIN has 4 characters; the masking placeholder is built with the same length.
                return 4;
            }

            @Override
            public boolean hasAutoSubmit() {
                return true;
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public String getPlaceholderText() {
                // The dots are shown only when the mediator already holds a PIN.
                return TextHelper.isEmpty(mMediator.getPin()) ? null : placeholderText;
            }

            @Override
            public String getCalculateWidthText(EditTextActor editActor) {
                return EditTextFactory.getPinSymbolsToCalcWidth(editActor, getMaxCount());
            }

            @Override
            public void onEditorSubmit(EditTextActor editActor) {
                // A PIN is entered twice. The first non-empty submit is kept in mPin, and the next
                // submit is compared with it. An empty first submit is ignored. An empty second
                // submit counts as a mismatch.
                String newPin = editActor.getInputtedText();
                // Clear the text
                editActor.setText("");
                // If we've button press and old value is empty, remember user input and ask to repeat the pin
                if (mPin == null && newPin.length() != 0) {
                    // Ask to repeat the pin
                    mPin = newPin;
                    PopupMessagesController.show(PopupMessage.getBuilder().setTag(REPEAT_PIN_HINT_MSG)
                            .setHeaderText(TextHelper.getString(R.string.members_tab_pincode)).setBodyText(TextHelper.getString(R.string.members_repeat_pin)).hideByClick(false)
                            .build());
                    // Hide validation hint (if is shown)
                    hideHint();
                }
                // If we've pressed center button and old value is not empty
                else if (mPin != null) {
                    // Validate user's choice and show error message if needed
                    if (mPin.equalsIgnoreCase(newPin)) {
                        // Save the pin and hide hints
                        mMediator.setPin(newPin);
                        PopupMessagesController.hideAllTags(REPEAT_PIN_HINT_MSG, TRY_AGAIN_HINT_MSG);
                        // After saving, the field shows the masking dots again in place of the
                        // typed digits.
                        mPlaceHolderText.setText(placeholderText);
                        changePlaceholderVisibility(true);
                        showHintIfNeeded();
                    } else {
                        // Display error and ask to try again
                        PopupMessagesController.hideAllTags(REPEAT_PIN_HINT_MSG);
                        PopupMessagesController.show(PopupMessage.getBuilder().setTag(TRY_AGAIN_HINT_MSG)
                                .setHeaderText(TextHelper.getString(R.string.members_pin_not_equal)).setBodyText(TextHelper.getString(R.string.members_pin_try_again))
                                .hideByClick(true)
                                .build());
                    }
                    // Clear the old value
                    mPin = null;
                }
            }

            @Override
            public void onFocusChanged(boolean isFocused) {
                // The placeholder is hidden while the field has focus so that typed digits are not
                // shown over it.
                changePlaceholderVisibility(!isFocused);
            }
        });
    }

    /** Initial pin typed by user. If this value is not null, the user is asked to repeat the pin */
    private String mPin = null;


    @Override
    public void onTabHide() {
        super.onTabHide();
        // Leaving the tab drops a half-finished confirmation, so coming back starts again from the
        // first entry.
        PopupMessagesController.hideAllTags(REPEAT_PIN_HINT_MSG, TRY_AGAIN_HINT_MSG);
        mPin = null;
        mEditText.setText("");
    }

    @Override
    public void onTabShown() {
        super.onTabShown();
        // Show hint if needed
        showHintIfNeeded();
    }

    /** Show validate hint if value isn't valid or hide it otherwise */
    private void showHintIfNeeded() {
        // Hides the validation hint when the PIN is valid; otherwise shows the mediator's message.
        MemberMediator.ValidateResult validateResult = mMediator.validatePin();
        if (validateResult == MemberMediator.ValidateResult.OK) {
            hideHint();
            mScreen.displaySaveHintIfNeeded();
        } else {
            showHint(TextHelper.getUpperCaseString(R.string.members_tab_pincode), validateResult.result);
        }
    }

}

/*
 * Lays out a bold label and a phone-number field side by side in a centered horizontal group, with
 * a large spinner kept hidden until a request runs, and drives the request through a pluggable
 * ScreenConfigurator. Submitting from the field compares the entered text length with the
 * configurator's phone length. Short input shows an invalid-phone popup. Otherwise the
 * configurator's onSubmit starts a request that reports back to this screen's result receiver, and
 * the screen locks itself. The request callbacks unlock the screen and show a success or error
 * popup. Popups carry tags, so focus changes, key presses and hiding the screen can each dismiss a
 * chosen set of them.
 */
package tv.privara.frontstagesdk.authorization;

import android.view.Gravity;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.Spinner;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.input.InputType;
import tv.privara.frontstagesdk.widget.input.edittext.EditTextActor;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class PhoneScreen extends AbstractScreen implements EditTextActor.EditorSubmitListener, EditTextActor.FocusListener {

    /**
     * Each tag is built with PopupMessage.makeTag from this class and a name, and marks one popup
     * kind: start, invalid phone, error or success. This lets PopupMessagesController hide one
     * kind without touching the others.
     */
    private static final String REG_MSG_TAG = PopupMessage.makeTag(PhoneScreen.class, "REG_MSG_TAG");
    private static final String ID_PHN_MSG_TAG = PopupMessage.makeTag(PhoneScreen.class, "ID_PHN_MSG_TAG");
    private static final String ERR_MSG_TAG = PopupMessage.makeTag(PhoneScreen.class, "ERR_MSG_TAG");
    private static final String SUSSC_MSG_TAG = PopupMessage.makeTag(PhoneScreen.class, "SUSSC_MSG_TAG");

    /**
     * Every popup this screen can show; onHideView hides them all.
     */
    private static final String[] ALL_MSG_TAGS = new String[]{
            REG_MSG_TAG,
            ID_PHN_MSG_TAG,
            ERR_MSG_TAG,
            SUSSC_MSG_TAG
    };

    /**
     * The same set without the start hint, so hiding these leaves the start prompt on screen.
     */
    private static final String[] ADDITIONAL_MSG_TAGS = new String[]{
            ID_PHN_MSG_TAG,
            ERR_MSG_TAG,
            SUSSC_MSG_TAG
    };

    private static final int PHONE_LABEL_MARGIN = MiscHelper.getPixelDimen(R.dimen.phone_label_margin);

    private TextActor mLabel;
    private EditTextActor mPhone;
    private Spinner mSpinner;

    /**
     * Shared by the success, invalid-phone and error popups. A real click brings the start hint
     * back and returns true. Any other trigger returns false and does nothing.
     */
    private PopupMessage.MessageClickListener mMessageClickListener = new PopupMessage.MessageClickListener() {
        @Override
        public boolean onMessageClick(boolean byClick, PopupMessage message) {
            if (byClick) {
                // Posting runs the start hint on a later pass, not inside the click callback of
                // the message being dismissed.
                post(new Runnable() {
                    @Override
                    public void run() {
                        showStartHint();
                    }
                });
            } else {
                return false;
            }
            return true;
        }
    };

    public PhoneScreen(GLListener glListener) {
        super(glListener);
    }

    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);

        // The quick-channel and hub buttons are turned off so only phone entry is offered.
        setQuickChannelButton(false);
        setHubButton(false);

        LinearGroup hGroup = new LinearGroup(null);
        hGroup.setDesiredSize(-2, -2);
        hGroup.setBaseLineAligned(true);
        // The divider size is the gap between the label and the field.
        hGroup.setDividerSize(PHONE_LABEL_MARGIN);
        hGroup.setGravity(Gravity.CENTER);
        addActor(hGroup);

        mLabel = new TextActor(null);
        mLabel.setDesiredSize(-2, -2);
        mLabel.setMinimumSize(0, MiscHelper.getPixelDimen(R.dimen.edittext_min_height));
        mLabel.setFontStyle(TextActor.FontStyle.BOLD);
        mLabel.setResourceFontSize(R.dimen.phone_font_size);
        mLabel.setAlignment(TextActor.VAlignment.CENTER);
        mLabel.setText(TextHelper.getString(R.string.registration_phone));
        MiscHelper.setColorFrom(mLabel.getColor(), R.color.active_color);
        hGroup.addActor(mLabel);

        mPhone = new EditTextActor(null);
        mPhone.setDesiredSize(-2, -2);
        mPhone.setFontStyle(TextActor.FontStyle.BOLD);
        mPhone.setResourceFontSize(R.dimen.phone_font_size);
        // The formatting factory and the maximum length both come from the configurator. Because
        // the maximum equals the length that onEditorSubmit requires, only a completely filled
        // field passes the check.
        mPhone.setTextTransformerFactory(getScreenConfiguration().getPhoneTextTransformerFactory());
        mPhone.setInputType(InputType.PHONE);
        mPhone.setAlignment(TextActor.VAlignment.CENTER);
        mPhone.setMaxCount(getScreenConfiguration().getPhoneLength());
        mPhone.setEditorSubmitListener(this);
        mPhone.setIsDrawDecorator(false);
        mPhone.setFocusListener(this);
        MiscHelper.setColorFrom(mPhone.getColor(), R.color.active_color);
        // Runs after all default field setup, so a configurator can override any of these settings
        // before the field joins the group.
        getScreenConfiguration().extraInit(mPhone);
        hGroup.addActor(mPhone);

        // Spinner
        mSpinner = new Spinner(null);
        mSpinner.setDesiredSize(-2, -2);
        mSpinner.setSpinnerStyle(Spinner.SpinnerStyle.LARGE);
        mSpinner.setGravity(Gravity.CENTER);
        // Starts in the same visibility state that onChangeRegisterState sets when no request is
        // running.
        mSpinner.setVisibility(3);
        addActor(mSpinner);
    }

    @Override
    protected ScreenConfigurator getScreenConfiguration() {
        // The screen assumes its configuration is a PhoneScreen.ScreenConfigurator. Any other type
        // makes this cast throw a ClassCastException on first use.
        return (ScreenConfigurator) super.getScreenConfiguration();
    }

    @Override
    public void onShowView() {
        super.onShowView();
        // The start prompt reappears every time the screen becomes visible.
        showStartHint();
    }

    @Override
    public void onHideView() {
        super.onHideView();
        // Hides every tagged popup this screen owns before the general fade, so none of them
        // outlive the screen.
        PopupMessagesController.hideAllTags(ALL_MSG_TAGS);
        PopupMessagesController.getInstance().fadeMessages(true, true);
    }

    @Override
    public void onEditorSubmit(EditTextActor actor) {
        String phoneNumber = actor.getInputtedText();
        // With the default length of 10, a 9-character entry shows the invalid-phone hint and no
        // request is sent.
        if (phoneNumber.length() < getScreenConfiguration().getPhoneLength()) {
            showInvalidPhoneHint();
        } else {
            getScreenConfiguration().onSubmit(phoneNumber, getResultReceiver());
            // The screen locks right after the request is handed to the configurator. The result
            // receiver later unlocks it through the callbacks below.
            onChangeRegisterState(true);
        }
    }

    @Override
    public void onRequestFinished(BaseRequest<?> sender, String requestId, Object result, long sessionId, int messageId) {
        // Both outcomes unlock the screen first, then show their popup.
        onChangeRegisterState(false);
        showSuccessHint();
    }

    @Override
    public void onRequestError(BaseRequest<?> sender, String requestId, ExceptionWithErrorCode exception, long sessionId, int messageId) {
        onChangeRegisterState(false);
        showErrorHint(exception);
    }

    /**
     * Busy state switch. The spinner's visibility marks a running request, and onBackPressed
     * relies on that. While busy, the field stops taking touch, and the field and label drop to
     * half alpha (0.5 versus 1). The first fadeMessages argument is the inverse of the flag.
     */
    private void onChangeRegisterState(boolean register) {
        PopupMessagesController.getInstance().fadeMessages(!register, true);
        mSpinner.setVisibility(register ? 1 : 3);
        mPhone.touchable = !register;
        mPhone.color.a = register ? 0.5f : 1f;
        mLabel.color.a = register ? 0.5f : 1f;
    }

    @Override
    public boolean onBackPressed() {
        // While a request runs, the visible spinner makes back presses get consumed, so the user
        // cannot leave mid-request.
        if (mSpinner.isVisible())
            return true;
        return super.onBackPressed();
    }

    @Override
    public void onFocusChanged(boolean focus) {
        // Only gaining focus clears the invalid-phone, error and success popups. The start hint
        // stays.
        if (focus)
            PopupMessagesController.hideAllTags(ADDITIONAL_MSG_TAGS);
    }

    private void showStartHint() {
        String header = getScreenConfiguration().getStartHint();
        String body = getScreenConfiguration().getStartHintBody();
        // The start hint has hideByClick(false) and no click listener, so it stays up as the
        // standing prompt.
        PopupMessagesController.show(PopupMessage.getBuilder().setHeaderText(header).setBodyText(body).setTag(REG_MSG_TAG).hideByClick(false).build());
    }

    private void showSuccessHint() {
        String header = getScreenConfiguration().getSuccessHint();
        String body = getScreenConfiguration().getSuccessHintBody();
        PopupMessagesController.show(PopupMessage.getBuilder().setHeaderText(header).setBodyText(body).setTag(SUSSC_MSG_TAG).setClickListener(mMessageClickListener).build());
    }

    private void showErrorHint(final ExceptionWithErrorCode error) {
        PopupMessage popupMessage = PopupMessage.getBuilder()
                .setHeaderText(error.getErrorHeader())
                .setBodyText(error.getErrorText())
                .setTag(ERR_MSG_TAG)
                .setClickListener(new PopupMessage.MessageClickListener() {
                    @Override
                    public boolean onMessageClick(boolean byClick, PopupMessage message) {
                        // For a network-unavailable error, a real click first opens Android
                        // settings. After that it behaves like the shared listener.
                        if (error.isNetworkUnavailableError() && byClick)
                            getGlListener().startAndroidSettings();
                        return mMessageClickListener.onMessageClick(byClick, message);
                    }
                })
                .build();
        PopupMessagesController.show(popupMessage);
    }

    private void showInvalidPhoneHint() {
        String header = getScreenConfiguration().getErrorHint();
        String body = getScreenConfiguration().getErrorInvalidPhoneBody();
        PopupMessagesController.show(PopupMessage.getBuilder().setHeaderText(header).setBodyText(body).setTag(ID_PHN_MSG_TAG).setClickListener(mMessageClickListener).build());
    }

    @Override
    public boolean keyDown(int keyCode, int repeat) {
        // The phone field gets the first chance at each key press. The screen sees the key only if
        // the field does not consume it.
        return mPhone.keyDown(keyCode, repeat) || super.keyDown(keyCode, repeat);
    }

    @Override
    public boolean keyUp(int keyCode) {
        // Checked before the field handles the key, so it reflects whether the invalid-phone popup
        // was showing beforehand.
        boolean wasInvalidPhone = PopupMessagesController.getInstance().hasMessages(new String[]{ID_PHN_MSG_TAG});
        if (mPhone.keyUp(keyCode)) {
            // Once the field accepts a key, the previous result is stale. Error and success popups
            // are dismissed, and so is the invalid-phone popup if it was present.
            PopupMessagesController.hideAllTags(ERR_MSG_TAG, SUSSC_MSG_TAG);
            if (wasInvalidPhone)
                PopupMessagesController.hideAllTags(ID_PHN_MSG_TAG);
            return true;
        }
        return super.keyUp(keyCode);
    }

    @Override
    public boolean onTwoFingersAction(int swipe) {
        // consume two-finger gestures
        return true;
    }

    /**
     * Configuration of {@link PhoneScreen}.
     */
    public static abstract class ScreenConfigurator implements AbstractScreen.ScreenConfigurator {

        /**
         * Used by getPhoneLength, and therefore as both the field's maximum length and the minimum
         * accepted on submit.
         */
        public static final int DEFAULT_PHONE_LENGTH = 10;

        /**
         * @return hint at the beginning of registration (e.g. "Please, enter your phone")
         */
        public abstract String getStartHint();

        /**
         * @return body of start hint at the beginning of registration (e.g. "Used as login and temporary password")
         */
        public abstract String getStartHintBody();

        /**
         * @return hint to be shown at success issue (e.g. "Check your e-mails for future information.")
         */
        public abstract String getSuccessHint();

        /**
         * @return body of success hint to be shown at success issue (e.g. "Login and password to your account for mobile application are sent on your account phone/e-mail")
         */
        public abstract String getSuccessHintBody();

        /**
         * @return hint to be shown when validation/registration error occurs (e.g. "Error!").
         */
        public String getErrorHint() {
            return TextHelper.getString(R.string.registration_hint_error_title);
        }

        /**
         * @return body of error hint to be shown when WRONG phone is enter.
         */
        public String getErrorInvalidPhoneBody() {
            return TextHelper.getString(R.string.registration_enter_phone_error_hint);
        }

        /**
         * Called when registration starts. Developer should start request here.
         *
         * @param phoneNumber entered phone number
         * @param receiver    receiver to notify the screen when the request completes
         */
        public abstract void onSubmit(String phoneNumber, RequestResultReceiver receiver);

        /**
         * Called during initialization. Developer can do extra initialization here.
         *
         * @param editText current editable view
         */
        public void extraInit(EditTextActor editText) {
        }

        /**
         * Override this in case you want to use your own text transformer factory.
         *
         * @return current factory
         */
        public PhoneTextTransformerFactory getPhoneTextTransformerFactory() {
            // Returns a new factory on each call. onCreate asks for it once per screen.
            return new PhoneTextTransformerFactory();
        }

        /**
         * @return length of phone text. {@link #DEFAULT_PHONE_LENGTH} is used by default
         */
        public int getPhoneLength() {
            return DEFAULT_PHONE_LENGTH;
        }

    }

}

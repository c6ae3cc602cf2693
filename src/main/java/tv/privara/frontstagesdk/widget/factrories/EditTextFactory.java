/*
 * Static builders for preset editors: PIN, channel number, IPv4, login, phone and amount. Each
 * creates an EditTextActor and sets its font, width, alignment, input type, max count and submit
 * listener. The fixed-width editors are sized from the measured width of a sample string in their
 * own font, so the font is set before setDesiredSize. The phone and amount editors fill the
 * parent's width, turn the decorator off and use a text transformer factory. Channel number
 * editors share one auto-submitter, which also submits after a timeout when no keyboard is
 * reported.
 */
package tv.privara.frontstagesdk.widget.factrories;

import android.text.TextUtils;
import android.view.ViewGroup;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.authorization.PhoneTextTransformerFactory;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.input.InputManager;
import tv.privara.frontstagesdk.widget.input.InputType;
import tv.privara.frontstagesdk.widget.input.edittext.CurrencyTransformerFactory;
import tv.privara.frontstagesdk.widget.input.edittext.EditTextActor;

public class EditTextFactory {

    /**
     * Used both as the login editor's max count and as the number of digits in its width sample.
     */
    private static final int LOGIN_AND_PIN_COUNT = 17;
    private static final int CHANNEL_NUMBER_COUNT = 3;
    private static final int AMOUN_MAX_COUNT = 5;

    /** Max symbols count of an IPv4 address. */
    private static int IPV4_COUNT = 15;

    /**
     * A single instance shared by every channel number editor. It keeps no per-editor state.
     */
    private static ChannelNumberAutoSubmitter sChannelNumberAutoSubmitter = new ChannelNumberAutoSubmitter();

    public static final int PIN_COUNT = 4;

    /**
     * Width of PIN_COUNT copies of whichever PIN symbol is wider in this editor's font.
     */
    private static int calcPinWidth(EditTextActor editText) {
        return calcTextWidth(getPinSymbolsToCalcWidth(editText, PIN_COUNT), editText);
    }

    /**
     * @param count number of symbols to repeat
     * @return the wider of digit or dot symbol, repeated count times
     */
    public static String getPinSymbolsToCalcWidth(EditTextActor editText, int count) {
        // Measures a digit and a bullet in the editor's font and keeps the wider one, with "9" on
        // a tie. For example, when the bullet is wider and count is 4, four bullets are returned.
        int widthForDigit = calcTextWidth("9", editText);
        String dotString = "\u2022";
        int widthForDot = calcTextWidth(dotString, editText);
        String pinRow;

        if (widthForDot > widthForDigit) {
            pinRow = dotString;
        } else {
            pinRow = "9";
        }

        return TextHelper.repeat(pinRow, count);
    }

    private static int calcChannelWidth(EditTextActor editText) {
        return calcTextWidth("999", editText);

    }

    private static int calcIPv4Width(EditTextActor editText) {
        // The widest dotted quad, whose 15 characters match IPV4_COUNT.
        return calcTextWidth("999.999.999.999", editText);
    }

    private static int calcLoginWidth(EditTextActor editText) {
        return editText.calcTextWidth(TextHelper.repeat("9", LOGIN_AND_PIN_COUNT));
    }

    public static int calcTextWidth(String text, EditTextActor editText) {
        return editText.calcTextWidth(text);
    }

    public static EditTextActor getPinEditText(EditTextActor.EditorSubmitListener editorSubmitListener) {
        EditTextActor pinEditText = new EditTextActor(null);

        // The font is set before the width is measured, because calcPinWidth measures in the
        // editor's current font.
        pinEditText.setFontStyle(TextActor.FontStyle.BOLD);
        pinEditText.setResourceFontSize(R.dimen.edittext_font_size);
        pinEditText.setDesiredSize(calcPinWidth(pinEditText), ViewGroup.LayoutParams.WRAP_CONTENT);

        pinEditText.setAlignment(TextActor.VAlignment.DOWN);
        pinEditText.setMaxCount(PIN_COUNT);
        pinEditText.setInputType(InputType.PIN);
        pinEditText.setAutoSubmitter(true);

        pinEditText.setEditorSubmitListener(editorSubmitListener);
        return pinEditText;
    }

    public static EditTextActor getChannelNumberEditText(EditTextActor.EditorSubmitListener editorSubmitListener) {
        EditTextActor channelNumberActor = new EditTextActor(null);

        channelNumberActor.setFontStyle(TextActor.FontStyle.BOLD);
        channelNumberActor.setResourceFontSize(R.dimen.edittext_font_size);
        // The width fits three digits, matching CHANNEL_NUMBER_COUNT.
        channelNumberActor.setDesiredSize(calcChannelWidth(channelNumberActor), ViewGroup.LayoutParams.WRAP_CONTENT);

        channelNumberActor.setAlignment(TextActor.VAlignment.DOWN);
        channelNumberActor.setMaxCount(CHANNEL_NUMBER_COUNT);
        channelNumberActor.setInputType(InputType.DIGITS);
        channelNumberActor.setAutoSubmitter(sChannelNumberAutoSubmitter);

        channelNumberActor.setEditorSubmitListener(editorSubmitListener);
        return channelNumberActor;
    }

    /**
     * Editor for an IPv4 address
     */
    public static EditTextActor getIpv4AddressEditText(EditTextActor.EditorSubmitListener editorSubmitListener) {
        EditTextActor ipv4AddressAddressActor = new EditTextActor(null);

        ipv4AddressAddressActor.setFontStyle(TextActor.FontStyle.BOLD);
        ipv4AddressAddressActor.setResourceFontSize(R.dimen.edittext_font_size);
        ipv4AddressAddressActor.setDesiredSize(calcIPv4Width(ipv4AddressAddressActor), ViewGroup.LayoutParams.WRAP_CONTENT);

        ipv4AddressAddressActor.setAlignment(TextActor.VAlignment.DOWN);
        ipv4AddressAddressActor.setMaxCount(IPV4_COUNT);
        ipv4AddressAddressActor.setInputType(InputType.IPV4);

        ipv4AddressAddressActor.setEditorSubmitListener(editorSubmitListener);
        return ipv4AddressAddressActor;
    }

    /**
     * @param isPinMode true - PIN input type, false - phone input type
     */
    public static EditTextActor getLoginEditText(boolean isPinMode, EditTextActor.EditorSubmitListener editorSubmitListener) {
        EditTextActor loginEdit = new EditTextActor(null);

        loginEdit.setFontStyle(TextActor.FontStyle.BOLD);
        loginEdit.setResourceFontSize(R.dimen.phone_font_size);
        loginEdit.setDesiredSize(calcLoginWidth(loginEdit), ViewGroup.LayoutParams.WRAP_CONTENT);

        // The input type changes with the mode, but the width and max count stay the same for both
        // modes.
        loginEdit.setInputType(isPinMode ? InputType.PIN : InputType.PHONE);
        loginEdit.setMaxCount(LOGIN_AND_PIN_COUNT);
        loginEdit.setCanPasteFromClipboard(true);

        loginEdit.setEditorSubmitListener(editorSubmitListener);
        loginEdit.setSingleLine(true);
        return loginEdit;
    }

    public static EditTextActor getPhoneEditText(EditTextActor.EditorSubmitListener editorSubmitListener) {
        EditTextActor phoneEditText = new EditTextActor(null);

        // Fills the parent's width, so no sample text is measured. With the decorator off,
        // setupEditText would reserve no bottom offset for this editor.
        phoneEditText.setDesiredSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        phoneEditText.setTextTransformerFactory(new PhoneTextTransformerFactory());
        phoneEditText.setInputType(InputType.PHONE);
        phoneEditText.setMaxCount(10);

        phoneEditText.setEditorSubmitListener(editorSubmitListener);

        phoneEditText.setIsDrawDecorator(false);

        return phoneEditText;
    }

    public static EditTextActor getAmountEditText(EditTextActor.EditorSubmitListener editorSubmitListener) {
        EditTextActor amountEditText = new EditTextActor(null);

        amountEditText.setDesiredSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        amountEditText.setTextTransformerFactory(new CurrencyTransformerFactory());
        amountEditText.setInputType(InputType.DIGITS);
        amountEditText.setMaxCount(AMOUN_MAX_COUNT);

        amountEditText.setEditorSubmitListener(editorSubmitListener);

        amountEditText.setIsDrawDecorator(false);

        return amountEditText;
    }

    /**
     * Adds a timed submit on top of MaxLengthSubmitter. A nonzero result from the base class is
     * returned unchanged. Otherwise non-empty text with no keyboard reported gives
     * AUTO_SUBMIT_TIMEOUT, and anything else gives 0. For example, "12" without a keyboard gives
     * 2000, and empty text gives 0.
     */
    private static class ChannelNumberAutoSubmitter extends EditTextActor.MaxLengthSubmitter {

        private static final long AUTO_SUBMIT_TIMEOUT = 2000L;

        @Override
        public long shouldAutoSubmit(EditTextActor editText, String text) {
            long timeout = super.shouldAutoSubmit(editText, text);

            if (timeout == 0L) {
                timeout = (!TextUtils.isEmpty(text)&&!InputManager.getInstance().hasKeyboard())? AUTO_SUBMIT_TIMEOUT : 0L;
            }

            return timeout;
        }
    }
}

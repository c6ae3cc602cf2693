package tv.privara.frontstagesdk.authorization;

import tv.privara.frontstagesdk.widget.input.InputType;
import tv.privara.frontstagesdk.widget.input.edittext.EditTextActor;
import tv.privara.frontstagesdk.widget.input.edittext.TextTransformer;
import tv.privara.frontstagesdk.widget.input.edittext.TextTransformerFactory;

/**
 * Phone fields keep the typed digits and show them grouped by PHONE_MASK, e.g. "9001234567" is
 * shown "(900) 123-45-67". Other input types get the default transformers.
 */
public class PhoneTextTransformerFactory extends TextTransformerFactory {

    /**
     * Each '#' takes the next typed character. The other characters are shown only before a
     * filled place, so "9001" is shown "(900) 1".
     */
    private static final String PHONE_MASK = "(###) ###-##-##";

    private static final TextTransformer PHONE_TRANSFORMER = new TextTransformer() {

        @Override
        public boolean isFullTransformer() {
            return false;
        }

        @Override
        public String getTransformation(String oldText, String newText) {
            StringBuilder builder = new StringBuilder();
            int next = 0;
            for (int i = 0; i < PHONE_MASK.length() && next < newText.length(); i++) {
                char maskChar = PHONE_MASK.charAt(i);
                builder.append(maskChar == '#' ? newText.charAt(next++) : maskChar);
            }
            // Characters past the mask are shown as typed.
            builder.append(newText, next, newText.length());
            return builder.toString();
        }
    };

    @Override
    public TextTransformer getTextTranformer(EditTextActor editText, InputType inputType) {
        if (inputType == InputType.PHONE)
            return PHONE_TRANSFORMER;
        return super.getTextTranformer(editText, inputType);
    }
}

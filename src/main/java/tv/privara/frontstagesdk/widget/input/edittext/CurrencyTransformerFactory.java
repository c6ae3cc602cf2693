package tv.privara.frontstagesdk.widget.input.edittext;

import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.input.InputType;

/**
 * Amount fields: the typed number is kept, and shown followed by the user's currency, e.g. "25"
 * is shown "25 $". Empty text stays empty.
 */
public class CurrencyTransformerFactory extends TextTransformerFactory {

	private static final TextTransformer CURRENCY_TRANSFORMER = new TextTransformer() {

		@Override
		public boolean isFullTransformer() {
			return false;
		}

		@Override
		public String getTransformation(String oldText, String newText) {
			return newText.isEmpty() ? newText : TextHelper.getTextWithCurrency(newText);
		}
	};

	@Override
	public TextTransformer getTextTranformer(EditTextActor editText, InputType inputType) {
		return CURRENCY_TRANSFORMER;
	}
}

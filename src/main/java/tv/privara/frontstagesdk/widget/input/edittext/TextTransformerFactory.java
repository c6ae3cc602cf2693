package tv.privara.frontstagesdk.widget.input.edittext;

import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.input.InputType;

/**
 * Picks the transformer of an EditTextActor whenever its input type changes. Password types are
 * masked; everything else is shown as typed.
 */
public class TextTransformerFactory {

	public TextTransformer getTextTranformer(EditTextActor editText, InputType inputType) {
		if (inputType != null && inputType.isPasswordType())
			return new PasswordTransformer(editText);
		return new TextTransformer.DefaultTextTransformer();
	}

	/**
	 * Shows every character as a bullet. A character just appended stays readable until
	 * MASK_DELAY ms pass or the next edit, e.g. "123" is shown "••3", then "•••".
	 */
	private static class PasswordTransformer implements TextTransformer, Runnable {

		private static final long MASK_DELAY = 1000;

		private final EditTextActor mEditText;

		PasswordTransformer(EditTextActor editText) {
			mEditText = editText;
		}

		@Override
		public boolean isFullTransformer() {
			return false;
		}

		@Override
		public String getTransformation(String oldText, String newText) {
			mEditText.removeRunnable(this);
			if (newText.length() == oldText.length() + 1 && newText.startsWith(oldText)) {
				mEditText.post(this, MASK_DELAY);
				return TextHelper.buildHiddenString(newText);
			}
			return TextHelper.buildHiddenString(newText.length());
		}

		@Override
		public void run() {
			mEditText.setDefferedTransformedText(TextHelper.buildHiddenString(mEditText.getInputtedText().length()));
		}
	}
}

package tv.privara.frontstagesdk.widget.input.edittext;

/**
 * Turns the text typed into an EditTextActor into the text it shows.
 */
public interface TextTransformer {

	/**
	 * True when the transformed text replaces the typed text; false when it is only shown.
	 */
	boolean isFullTransformer();

	/**
	 * @param oldText text stored before this edit
	 * @param newText text the edit produces
	 * @return the text to show, or to store as well for a full transformer
	 */
	String getTransformation(String oldText, String newText);

	/**
	 * Shows the text as typed.
	 */
	public static class DefaultTextTransformer implements TextTransformer {

		@Override
		public boolean isFullTransformer() {
			return false;
		}

		@Override
		public String getTransformation(String oldText, String newText) {
			return newText;
		}
	}
}

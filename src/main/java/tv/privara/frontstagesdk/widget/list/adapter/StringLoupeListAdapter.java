package tv.privara.frontstagesdk.widget.list.adapter;

import java.util.List;

/**
 * Loupe list adapter showing each string as it is.
 */
public class StringLoupeListAdapter extends SimpleTextLoupeListAdapter<String> {

	public StringLoupeListAdapter(List<String> items) {
		super(items);
	}

	@Override
	protected String getText(int position) {
		return getItem(position);
	}
}

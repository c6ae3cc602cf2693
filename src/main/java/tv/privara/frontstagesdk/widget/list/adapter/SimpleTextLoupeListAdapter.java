/*
 * Base for loupe lists that show one line of centred text per item, with the text for a position
 * supplied by the subclass. Each actor is fully configured in onActorCreate, where the loupe flag
 * picks the active colour and loupe font style instead of the regular ones, and onActorBind adds
 * nothing.
 */
package tv.privara.frontstagesdk.widget.list.adapter;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.TextActor;

public abstract class SimpleTextLoupeListAdapter<T> extends LoupeListAdapter {
	private List<T> mItems;
	/**
	 * Defaults come from resources when the adapter is built; the setters below affect only actors
	 * created after they are called.
	 */
	private int mFontSize = MiscHelper.getPixelDimen(R.dimen.default_list_item_font_size);
	private int mTextHeight = MiscHelper.getPixelDimen(R.dimen.default_list_item_height);
	private int mTextMinHeight = MiscHelper.getTouchMinSize();
	private TextActor.FontStyle mFontLoupeStyle = TextActor.FontStyle.BOLD;
	private TextActor.FontStyle mFontStyle = TextActor.FontStyle.BOOK;
	
	public SimpleTextLoupeListAdapter() { }

	public SimpleTextLoupeListAdapter(List<T> items) {
		mItems = items;
	}
	
	public List<T> getItems() {
		return mItems;
	}
	
	public void setItems(List<T> items) {
		mItems = items;
		// Notifies after the swap so an observing list rereads the count and items.
		notifyDataChanged();
	}
	
	@Override
	public T getItem(int index) {
		return mItems.get(index);
	}
	
	@Override
	public Actor onActorCreate(int position, boolean loupe) {
		TextActor textActor = new TextActor(null);
		textActor.touchable = false;
		textActor.setDesiredSize(-1, mTextHeight);
		textActor.setMinimumSize(0, mTextMinHeight);
		textActor.setAlignment(BitmapFont.HAlignment.CENTER, TextActor.VAlignment.CENTER);
		textActor.setFontSize(mFontSize);
		textActor.setColor(MiscHelper.colorFrom(loupe ? R.color.active_color : R.color.non_active_color));
		textActor.setFontStyle(loupe ? mFontLoupeStyle : mFontStyle);
        textActor.setText(getText(position));		
		return textActor;
	}

	@Override
	public void onActorBind(int position, Actor actor, boolean loupe) {
	}

	@Override
	public int getItemCount() {
		// A missing list counts as empty, so the no-argument constructor leaves the list with no
		// items.
		return mItems == null ? 0 : mItems.size();
	}
	
	protected abstract String getText(int position);
	
	public void setFontSize(int fontSize) {
		mFontSize = fontSize;
	}

	public void setTextHeight(int textHeight) {
		mTextHeight = textHeight;
	}

	public void setTextMinHeight(int textMinHeight) {
		mTextMinHeight = textMinHeight;
	}

	public void setFontLoupeStyle(TextActor.FontStyle fontLoupeStyle) {
		mFontLoupeStyle = fontLoupeStyle;
	}

	public void setFontStyle(TextActor.FontStyle fontStyle) {
		mFontStyle = fontStyle;
	}
}

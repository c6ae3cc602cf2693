package tv.privara.frontstagesdk.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * Common contract for widgets showing styled text, such as TextActor.
 */
public interface Textable
{

	public abstract void setText(String text);

	public abstract String getText();

	/**
	 * Set if widget should contain single line text
	 * 
	 * @param singleLine
	 */
	public abstract void setSingleLine(boolean singleLine);

	public abstract void setFontSize(int size);

	/**
	 * Takes a resource id, unlike setFontSize, which takes a size value.
	 */
	public abstract void setResourceFontSize(int resId);

	/**
	 * Returns a float even though the setters take ints.
	 */
	public abstract float getFontSize();

	public abstract void setFontStyle(TextActor.FontStyle fontStyle);

	public abstract TextActor.FontStyle getFontStyle();

	/**
	 * Set widget's alignment
	 * 
	 * @param halign
	 *            horizontal alignment
	 */
	public abstract void setAlignment(BitmapFont.HAlignment halign);

	/**
	 * Set widget's alignment
	 * 
	 * @param valign
	 *            vertical alignment
	 */
	public abstract void setAlignment(TextActor.VAlignment valign);

	/**
	 * Set widget's alignment
	 * 
	 * @param halign
	 *            horizontal alignment
	 * @param valign
	 *            vertical alignment
	 */
	public abstract void setAlignment(BitmapFont.HAlignment halign, TextActor.VAlignment valign);

	/**
	 * Set widget's text color
	 * 
	 * @param color
	 */
	public abstract void setColor(Color color);

	public abstract boolean isSingleLine();

	public abstract Color getColor();

}

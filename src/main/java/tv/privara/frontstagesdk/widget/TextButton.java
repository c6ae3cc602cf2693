/*
 * A clickable text label with centered text and default padding that can draw a filled rectangle
 * behind the text and a four-sided border over it. Focus changes switch the font between bold and
 * book and set a color from resources, and every color set also tints the border. Both shapes take
 * the button's current alpha each time they are drawn.
 */
package tv.privara.frontstagesdk.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.MiscHelper;

public class TextButton extends TextActor {

	private static final int BORDER_THICKNESS = MiscHelper.getPixelDimen(R.dimen.text_button_border_thickness);
	private static final int DEFAULT_PADDING = MiscHelper.getPixelDimen(R.dimen.text_button_default_padding);

	private final RectangleShape mBackground;
	private final RectangleShape mBorderLine;
	private boolean mDrawBackground = false;
	private boolean mDrawBorder = true;
	private boolean mIsFocused = false;

	public TextButton(String name) {
		super(name);
		mBackground = new RectangleShape(null);
		mBorderLine = new RectangleShape(null);
		setText("BUTTON");
		setPadding(DEFAULT_PADDING);
		setAlignment(BitmapFont.HAlignment.CENTER, VAlignment.CENTER);
		this.setChangeAlphaOnTouch(true);
	}

	/**
	 * Switching focus changes the font style, which requests a new layout, because bold text can
	 * measure differently.
	 */
	public void setFocus(boolean focused) {
		mIsFocused = focused;
		setFontStyle(focused ? FontStyle.BOLD : FontStyle.BOOK);
		setColor(MiscHelper.colorFrom(focused ? R.color.active_color : R.color.non_active_color));
	}
	
	public boolean isFocused() {
		return mIsFocused;
	}
	
	/**
	 * Calls the registered click listener directly and does nothing when none is set.
	 */
	public void click() {
		ActorClickListener clickListener = getActorClickListener();
		if (clickListener != null) {
			clickListener.onActorClicked(this);
		}
	}

	@Override
	public void setColor(Color color) {
		super.setColor(color);
		mBorderLine.setColor(color);
	}

	public void setBackgroundColor(Color color) {
		mBackground.setColor(color);
	}

	public void setDrawBorder(boolean drawBorder) {
		mDrawBorder = drawBorder;
	}

	public void setDrawBackground(boolean drawBackground) {
		mDrawBackground = drawBackground;
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (mDrawBackground) {
			// The button's alpha replaces the alpha of any color given to setBackgroundColor.
			mBackground.color.a = this.color.a;
			mBackground.setSize(getMeasuredWidth(), getMeasuredHeight());
			mBackground.setPosition(getLeft(), getBottom());
			mBackground.draw(batch, parentAlpha);
		}
		super.draw(batch, parentAlpha);
		// One rectangle is reused for four strips arranged like a pinwheel: left and right are
		// shortened by one thickness at opposite ends, top and bottom likewise. Each corner square
		// is painted exactly once, so translucent borders never show darker corners.
		if (mDrawBorder) {
			mBorderLine.color.a = this.color.a;
			mBorderLine.setSize(BORDER_THICKNESS, getMeasuredHeight() - BORDER_THICKNESS);
			mBorderLine.setPosition(getLeft(), getBottom() + BORDER_THICKNESS);
			mBorderLine.draw(batch, parentAlpha);
			
			mBorderLine.setSize(getMeasuredWidth() - BORDER_THICKNESS, BORDER_THICKNESS);
			mBorderLine.setPosition(getLeft() + BORDER_THICKNESS, getTop() - BORDER_THICKNESS);
			mBorderLine.draw(batch, parentAlpha);
			
			mBorderLine.setSize(BORDER_THICKNESS, getMeasuredHeight() - BORDER_THICKNESS);
			mBorderLine.setPosition(getRight() - BORDER_THICKNESS, getBottom());
			mBorderLine.draw(batch, parentAlpha);
			
			mBorderLine.setSize(getMeasuredWidth() - BORDER_THICKNESS, BORDER_THICKNESS);
			mBorderLine.setPosition(getLeft(), getBottom());
			mBorderLine.draw(batch, parentAlpha);
		}
	}
}

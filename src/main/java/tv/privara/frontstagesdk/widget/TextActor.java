/*
 * Renders a text string with a shared bitmap font scaled to a requested pixel size. onMeasure
 * turns mText into mLayoutText by single-lining, ellipsizing, cutting or wrapping it for the
 * available width, stores its bounds, and sets the size from them; draw then places mLayoutText
 * using those bounds and the alignment captured at measure time. Setters that change layout call
 * requestLayout, which also stops any scroll. When the text is wider than the space, clipping is
 * switched on and, if horizontal scrolling is enabled, a delay action starts a looping marquee
 * that act advances each frame.
 */
package tv.privara.frontstagesdk.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.MySpriteBatch;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.animations.SimpleDelayAction;
import tv.privara.frontstagesdk.util.BitmapFonts;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.SizeHelper;
import tv.privara.frontstagesdk.util.TextHelper;

public class TextActor extends Actor implements Textable {

	/**
	 * Sample string measured when the text is empty, so an empty label still gets the height of
	 * one line while its width is zero.
	 */
	private static final String NULL_TEXT_MEASURE = "qW";

	public static final int DEFAULT_LARGE_TEXT_DIVIDER = 100;
	public static final float DEFAULT_SCROLL_STEP = 1;
	public static final float DEFAULT_SCROLL_TIMEOUT = 1.0f;
	public static final int UNLIMITED_LINES = -1;

	private String mText = null;
	private String mLayoutText = null;
	private Action mScrollDelayAction = null;

	private int mPadding = 0;
	private int mMinLines = 1;
	private int mMaxLines = UNLIMITED_LINES;

	private HAlignment mHAlignment = HAlignment.LEFT;
	private VAlignment mVAlignment = VAlignment.UP;
	private TextBounds mLayoutBounds = new TextBounds();

	private boolean mSingleLine = false;
	private FontStyle mFontStyle = FontStyle.BOOK;
	private BitmapFont mFont = getFont(mFontStyle);
	private float mFontSize = SizeHelper.getDPScaledDimen(R.dimen.default_font_size_medium);
	/**
	 * Font scale computed in onMeasure and reapplied in draw, because the font object comes from
	 * the shared BitmapFonts instance.
	 */
	private float mFontScale;
	/**
	 * Rounded extra vertical space from the distance-field spread at the current scale; it is
	 * subtracted from heights and shifts the baseline in draw.
	 */
	private int mSpreadCompensate;
	private boolean mNeedToClip = false;
	
	private boolean mResetScrollOnDetached = false;
	private boolean mScrollHorizontal = false;
	private float mScrollStep = DEFAULT_SCROLL_STEP;
	private boolean mScrolling = false;
	private float mScroll = 0;
	
	/**
	 * Alignment in effect for drawing; startScrollWithDelay forces horizontal LEFT while a scroll
	 * is pending, without changing the requested mHAlignment.
	 */
	private HAlignment mLayoutedHAlignment = HAlignment.LEFT;
	private VAlignment mLayoutedVAlignment = VAlignment.UP;

	private int mLargeTextDivider = DEFAULT_LARGE_TEXT_DIVIDER;
	
	private boolean mEllipsis = false;
	
	public boolean debug = false;
	
	RectangleShape mShapeActor;

	public static enum FontStyle {
		BOLD, BOOK, ExLt
	}

	public static enum VAlignment {
		UP, CENTER, DOWN
	}

	public TextActor(String name) {
		super(name);
		setShouldBeInLayoutProcess(true);
	}
	
	/**
	 * Maps each style to its font from the shared BitmapFonts instance; any style other than BOLD
	 * or ExLt falls back to the book font.
	 */
	public static BitmapFont getFont(FontStyle fontStyle) {
		BitmapFonts fonts = BitmapFonts.getInstance();
		switch (fontStyle) {
			case BOLD:
				return fonts.getBold();
			case ExLt:
				return fonts.getExLt();
			default:
				return fonts.getBook();
		}
	}

	@Override
	public String getText() {
		return mText;
	}

	public void setText(int textId) {
		setText(TextHelper.getString(textId));
	}
	
	@Override
	public void setText(String text) {
		// Equal text skips the relayout; null is stored as an empty string.
		if(mText != null && mText.equals(text)) return;
		mText = (text == null) ? "" : text;
		checkForRelayout();
	}

	public String getLayoutText() {
		return mLayoutText;
	}

	private void checkForRelayout() {
		this.requestLayout();
	}

	@Override
	public boolean isSingleLine() {
		return mSingleLine;
	}

	@Override
	public void setSingleLine(boolean singleLine) {
		mSingleLine = singleLine;
		requestLayout();
	}

	@Override
	public float getFontSize() {
		return mFontSize;
	}

	@Override
	public void setFontSize(int fontSize) {
		mFontSize = fontSize;
		requestLayout();
	}

	@Override
	public void setResourceFontSize(int fontSizeId) {
		setFontSize(MiscHelper.getIntPixelDimen(fontSizeId));
	}

	public void setDPScaledFontSize(int fontSize) {
		setFontSize(SizeHelper.getDPScaledDimenSize(fontSize));
	}

	public void setDPScaledResourceFontSize(int fontSizeId) {
		setFontSize(SizeHelper.getDPScaledDimen(fontSizeId));
	}

	@Override
	public FontStyle getFontStyle() {
		return mFontStyle;
	}

	@Override
	public void setFontStyle(FontStyle fontStyle) {
		mFontStyle = fontStyle;
		requestLayout();
	}

	@Override
	public Color getColor() {
		return this.color;
	}

	@Override
	public void setColor(Color color) {
		this.color.set(color);
	}

	public HAlignment getHorizontalAlignment() {
		return mHAlignment;
	}

	public VAlignment getVerticalAlignment() {
		return mVAlignment;
	}

	@Override
	public void setAlignment(HAlignment horizontalAlignment) {
		mHAlignment = horizontalAlignment;
		requestLayout();
	}

	@Override
	public void setAlignment(VAlignment verticalAlignment) {
		mVAlignment = verticalAlignment;
		requestLayout();
	}
	
	@Override
	public void setAlignment(HAlignment horizontalAlignment, VAlignment verticalAlignment) {
		mHAlignment = horizontalAlignment;
		mVAlignment = verticalAlignment;
		requestLayout();
	}

	public boolean isScrollHorizontal() {
		return mScrollHorizontal;
	}

	public void setScrollHorizontal(boolean scrollHorizontal) {
		mScrollHorizontal = scrollHorizontal;
	}

	public float getScrollStep() {
		return mScrollStep;
	}

	public void setScrollStep(float scrollStep) {
		mScrollStep = scrollStep;
	}

	public int getLargeTextDivider() {
		return mLargeTextDivider;
	}

	public void setLargeTextDivider(int divider) {
		mLargeTextDivider = divider;
	}
	
	public boolean isResetScrollOnDetached() {
		return mResetScrollOnDetached;
	}

	public void setResetScrollOnDetached(boolean resetScrollOnDetached) {
		mResetScrollOnDetached = resetScrollOnDetached;
	}
	
	/**
	 * A minimum below 1 is raised to 1; a maximum of UNLIMITED_LINES means no cap. Layout is
	 * requested only when either value changes.
	 */
	public void setLineCount(int minLines, int maxLines) {
		if (minLines < 1) {
			minLines = 1;
		}
		if (minLines != mMinLines || maxLines != mMaxLines) {
			mMinLines = minLines;
			mMaxLines = maxLines;
			requestLayout();
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w;
		int h;
		final int widthMode = ActorMeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = ActorMeasureSpec.getSize(widthMeasureSpec);

		// The font is fetched again and rescaled on every measure, so style and size changes take
		// effect here.
		mFont = getFont(mFontStyle);
		mFont.setScale(mFontSize / mFont.getFontSize());

		if (mText == null || mText.length() <= 0) {
			mLayoutText = null;
			mLayoutBounds.set(mFont.getMultiLineBounds(NULL_TEXT_MEASURE));
			mLayoutBounds.width = 0;
			w = 0;
		} else {
			if (mSingleLine) {
				mLayoutText = GdxHelper.makeSingleLine(mText);
				mLayoutBounds.set(mFont.getMultiLineBounds(mLayoutText));
				w = (int) Math.ceil(mLayoutBounds.width);

				// Ellipsizing applies only to single-line text, only in the two width modes that
				// carry a size, and only when the text is wider than that size.
				if (mEllipsis && (widthMode == 1073741824 || widthMode == Integer.MIN_VALUE) && w > widthSize) {
					mLayoutText = GdxHelper.ellipsizeText(mLayoutText, mFont, widthSize);
					mLayoutBounds.set(mFont.getMultiLineBounds(mLayoutText));
					w = (int) Math.ceil(mLayoutBounds.width);
				}
			} else {
				// In the two sized modes, text is cut to mMaxLines lines when a maximum is set and
				// wrapped to widthSize otherwise; in mode 0 it is kept as given.
				switch (widthMode) {
					case Integer.MIN_VALUE:
					case 1073741824:
						if (mMaxLines > UNLIMITED_LINES) {
							mLayoutText = GdxHelper.cutText(mText, mFont, widthSize, mMaxLines, mEllipsis);
						} else {
							mLayoutText = GdxHelper.wrapText(mText, mFont, widthSize);
						}
						break;
					case 0:
						mLayoutText = mText;
						break;
				}
				mLayoutBounds.set(mFont.getMultiLineBounds(mLayoutText));
				w = (int) Math.ceil(mLayoutBounds.width);
			}
		}

		mFontScale = mFontSize / mFont.getFontSize();
		mSpreadCompensate = Math.round(getSpreadCompensateFromScale(mFontScale));
		
		w += this.mPadding * 2;
		// Height comes from the text bounds corrected by twice the descent and twice the spread
		// compensation, plus padding, then clamped by minimum height and the line limits below.
		h = mPadding * 2 + Math.round((mLayoutBounds.height - mFont.getDescent() * 2) - mSpreadCompensate * 2);
		h = Math.max(getMinimumHeight(), h);
		if (mMinLines > 1) {
			h = Math.max(getHeightByLines(mMinLines), h);
		}
		if (mMaxLines > UNLIMITED_LINES) {
			h = Math.min(h, getHeightByLines(mMaxLines));
		}
		setSize(resolveSize(w, widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));

		// Check if we need to clip
		mLayoutedHAlignment = mHAlignment;
		mLayoutedVAlignment = mVAlignment;
		
		// Any pending scroll delay is removed first, so repeated measures never stack several
		// delayed starts.
		removeAction(mScrollDelayAction, false);
		// Overflowing width turns clipping on inside startScrollWithDelay; otherwise clipping is
		// needed only when the text is taller than the measured height.
		if (!startScrollWithDelay()) {
			mNeedToClip = mLayoutBounds.height > getMeasuredHeight();
			stopScroll();
		}
	}
	
	/**
	 * Height of a block of lines: cap height of the first line plus one line height for each
	 * further line, with the same descent, spread and padding corrections as onMeasure.
	 */
	private int getHeightByLines(int lines) {
		return mPadding * 2 + (int)(mFont.getCapHeight() + (lines - 1) * mFont.getLineHeight() - mFont.getDescent() * 2 - mSpreadCompensate * 2);
	}
	
	@Override
	public void requestLayout() {
		super.requestLayout();
		// Any layout change cancels a running scroll and resets the offset to zero.
		stopScroll();
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (debug) {
			if (mShapeActor == null) {
				mShapeActor = new RectangleShape(null);
				mShapeActor.setColor(new Color(1, 1, 0, 0.5f));
			}
			mShapeActor.setPosition((int)x, (int)y);
			mShapeActor.setSize(getMeasuredWidth(), getMeasuredHeight());
			mShapeActor.draw(batch, color.a * parentAlpha);
		}
		// Nothing is drawn when either the source text or the laid-out text is missing or empty.
		if (mLayoutBounds == null || mText == null || mText.length() <= 0 || mLayoutText == null || mLayoutText.length() <= 0) {
			return;
		}
		boolean clip = false;
		// The batch is flushed before the clip starts so sprites queued earlier are not clipped,
		// and flushed again before it ends so the text is.
		if(mNeedToClip) {
			batch.flush();
			clip = clipBegin(x, y, getMeasuredWidth(), getMeasuredHeight());
		}
		mFont.setScale(mFontScale);
		mFont.setColor(this.color.r, this.color.g, this.color.b, this.color.a * parentAlpha);

        float fontY = 0;
        switch (mLayoutedVAlignment) {
            case CENTER:
            	// mSpreadCompensate is an int, so these fractions use integer division: with a
            	// value of 5, 5 / 2 is 2 and 5 * 3 / 2 is 7.
            	fontY = this.y + (getMeasuredHeight() + mLayoutBounds.height) / 2.0f + (mSpreadCompensate / 2);
                break;
            case DOWN:
            	fontY = this.y + ((mLayoutBounds.height - mFont.getDescent() - mSpreadCompensate * 2 / 3)) + mPadding;
                break;
            default:
            	fontY = this.y - mPadding + ((getMeasuredHeight() + mFont.getDescent() + mSpreadCompensate * 3 / 2));
                break;
        }
        if (!mScrollHorizontal) {
			mFont.drawMultiLine(batch, mLayoutText, this.x, fontY, getMeasuredWidth(), mLayoutedHAlignment);
		} else {
			// The text is drawn twice, mLargeTextDivider apart, so the loop is seamless. The first
			// copy is skipped once its right edge has passed the left edge, and the second is
			// drawn once it starts inside the measured width.
			if (mScrolling) {
				final float scrollStartX = this.mScroll + mLayoutBounds.width;
				if (scrollStartX >= 0) {
					mFont.drawMultiLine(batch, mLayoutText, this.x + this.mScroll, fontY);
				}
				if (mLargeTextDivider + scrollStartX < getMeasuredWidth()) {
					mFont.drawMultiLine(batch, mLayoutText, this.x + scrollStartX + mLargeTextDivider, fontY);
				}
			} else {
				mFont.drawMultiLine(batch, mLayoutText, this.x, fontY, getMeasuredWidth(), mLayoutedHAlignment);
			}
		}
        // This cast requires the batch passed in to be a MySpriteBatch whenever the font is a
        // distance-field font.
        if (mFont.isDistanceFieldFont()) {
        	((MySpriteBatch)batch).setDistanceFieldSmoothing(1f / (mFont.getDistanceFieldFontSpread() * 2f) / mFontScale);
        }
		if (mNeedToClip && clip) {
			batch.flush();
			clipEnd();
		}
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// Moves the text left by mScrollStep per act call and wraps after one text width plus the
		// divider. Example: width 300 and divider 100 reset at -400, where the second copy sits at
		// x + (-400 + 300) + 100 = x, exactly where the first began.
		if (mScrollHorizontal && mScrolling && mLayoutBounds != null) {
			mScroll -= mScrollStep;
			if (mScroll <= -(mLayoutBounds.width + mLargeTextDivider)) {
				mScroll = 0;
			}
		}
	}
	
	/**
	 * Returns true whenever the text overflows the inner width, even when horizontal scrolling is
	 * off; the scroll itself starts only through the delay action, after DEFAULT_SCROLL_TIMEOUT
	 * seconds.
	 */
	protected boolean startScrollWithDelay() {
		if (mLayoutBounds.width > getMeasuredWidth() - mPadding * 2) {
			mNeedToClip = true;
			if (mScrollHorizontal) {
				mLayoutedHAlignment = HAlignment.LEFT;
				mScrollDelayAction = SimpleDelayAction.$(mDelayScroll, DEFAULT_SCROLL_TIMEOUT);
				action(mScrollDelayAction);
			}
			return true;
		}
		return false;
	}

	protected void startScroll() {
		mScroll = 0;
		mScrolling = true;
	}

	protected void stopScroll() {
		mScrolling = false;
		mScroll = 0;
	}
	
	@Override
	protected void onDetachedFromStage() {
		super.onDetachedFromStage();
		if (mResetScrollOnDetached) {
			resetScroll();
		}
	}
	
	/**
	 * Clears all of this actor's actions, not only the scroll delay, then stops the scroll.
	 */
	public void resetScroll() {
		clearActions();
		stopScroll();
	}
	
	private SimpleDelayAction.ActionListener mDelayScroll = new SimpleDelayAction.ActionListener() {
		@Override
		public void onFinished() {
			startScroll();
		}
	};
	
	@Override
	public void onLayout(int l, int t) {
	}
	
	public void restartScroll() {
		resetScroll();
		startScrollWithDelay();
	}
	
	public int getPadding() {
		return mPadding;
	}
	
	public void setPadding(int padding) {
		mPadding = padding;
		requestLayout();
	}
	
	private float getSpreadCompensateFromScale(float fontScale) {
		return (fontScale * (mFont.getDistanceFieldFontSpread() * 2));
	}

	public void setEllipsis(boolean ellipsis) {
		this.mEllipsis = ellipsis;
	}

}

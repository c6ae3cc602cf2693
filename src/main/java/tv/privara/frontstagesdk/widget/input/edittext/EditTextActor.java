/*
 * Text-entry widget for a scene2d stage that keeps the raw typed text apart from what is
 * displayed, which a transformer chosen by input type produces from it. Text enters through
 * setInputtedText (from InputManager or a paste) or setText, is capped by the max count,
 * transformed, measured and, in single-line mode, trimmed until it fits. Listeners are told before
 * and after each input change, and an optional AutoSubmitter can schedule a delayed submit. Touch
 * interception tracks long presses to open a paste popup, while keyUp sends enter, digit and
 * delete keys to InputManager for direct digit entry. draw paints a cursor bar and an underline
 * beneath the text.
 */
package tv.privara.frontstagesdk.widget.input.edittext;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.KeyController;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.RectangleShape;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.Textable;
import tv.privara.frontstagesdk.widget.edittextlist.EditTextList;
import tv.privara.frontstagesdk.widget.input.InputManager;
import tv.privara.frontstagesdk.widget.input.InputType;
import tv.privara.frontstagesdk.widget.input.paste.GLClipboardManager;
import tv.privara.frontstagesdk.widget.input.paste.PastePopup;

public class EditTextActor extends FrameGroup implements Inputable, Textable {

	/**
	 * Pasted clipboard text is cut to this many characters before it is set as input.
	 */
	private static final int MAX_PASTE_LENGTH = 11;

	/**
	 * Shared MaxLengthSubmitter, created lazily by setAutoSubmitter(true) and reused by every
	 * instance that enables auto-submit.
	 */
	private static AutoSubmitter sDefaultSubmitter;

	public static final int CURSOR_DECORATOR_HEIGHT = MiscHelper.getPixelDimen(R.dimen.edittext_cursor_height);
	public static final int LINE_DECORATOR_HEGIHT = MiscHelper.getPixelDimen(R.dimen.edittext_line_decorator_height);

	private static final int DEFAULT_MIN_HEIGHT =
			MiscHelper.getPixelDimen(R.dimen.edittext_min_height);

	/**
	 * Read once at class load; the TheApplication call runs before the timeout is read.
	 */
	private static final int LONG_CLICK_DURATION;
	static {
		TheApplication.getAndroidViewConfiguration();
		LONG_CLICK_DURATION = ViewConfiguration.getLongPressTimeout();
	}

	/**
	 * Pixel width of "0" in the current font, added to the text width in draw to size the cursor
	 * bar; recomputed whenever the font changes.
	 */
	private int mCursorWidth = 0;
	
	/**
	 * Posted by tryAutoSubmit with the AutoSubmitter's delay; it submits, then clears InputManager
	 * focus if hiding on submit is enabled.
	 */
	private Runnable mAutoSubmitTask = new Runnable() {
		
		@Override
		public void run() {
			setSubmitted();
			
			if(mHideInputMethodOnSubmit)
				InputManager.getInstance().clearFocus();
		}
	};

	private RectangleShape mDecorator = new RectangleShape(null);
	private PastePopup mPastePopup = GLClipboardManager.getInstance().getPastePopup();

	private InputType mInputType = InputType.TEXT;
	private InputManager mInputManager = InputManager.getInstance();
	private GLClipboardManager mClipboardManager = GLClipboardManager.getInstance();
	
	private TextTransformerFactory mTextTransformerFactory = new TextTransformerFactory();
	private TextTransformer mTextTransformer = new TextTransformer.DefaultTextTransformer();

	/**
	 * Raw input, distinct from the text shown by mEditText; it holds the transformed text only
	 * when the transformer is a full transformer.
	 */
	private String mInputtedText = "";
	/**
	 * -1 means unlimited, matching Inputable.UNLIMITED_COUNT; truncation happens only for values
	 * above -1.
	 */
	private int mMaxCount = -1;
	
	private AutoSubmitter mAutoSubmitter;
	private TextListener mTextListener;
	private EditorSubmitListener mEditorSubmitListener;
	private FocusListener mFocusListener;

	private boolean mCanPasteFromClipboard = false;
	private boolean mIsDrawDecorator = true;

	/**
	 * Pixel width of the displayed text, refreshed after each text change and read by draw.
	 */
	private int mCurrentTextWidth = 0;
	private boolean mHideInputMethodOnSubmit = true;
	private boolean mUpperCaseInput = false;
	
	private boolean mEnabled = true;
	private boolean mChangeColorOnFocusChange = false;
	/**
	 * True only after digits were typed through key events on a pure-digit input type; it makes
	 * enter submit directly instead of opening focus.
	 */
	private boolean mDirectDigitInputted = false;
	private boolean mForSearch;
	private boolean mIsFocused = false;

	private boolean mLongClickEvent = false;
	private boolean mIsLongClickTracking = false;
	
	/**
	 * Fires after the long-press timeout; the flag it sets makes onInterceptTouchEvent consume the
	 * rest of the gesture.
	 */
	private Runnable mLongClickTask = new Runnable() {
		
		@Override
		public void run() {
			mLongClickEvent = true;
			showPastePopup();
		}
	};
	
	/**
	 * Nearest EditTextList ancestor, found on attach; when set it is reported as the input actor
	 * instead of this widget.
	 */
	private Actor mScrollContainer;
	/**
	 * Closes the popup, reads the clipboard, cuts the text to MAX_PASTE_LENGTH (a 15-character
	 * string keeps its first 11), tells InputManager, then goes through setInputtedText so
	 * listeners and auto-submit run as for typed input.
	 */
	private Actor.ActorClickListener mPasteClickListener = new Actor.ActorClickListener() {
		
		@Override
		public void onActorClicked(Actor actor) {
			if(mPastePopup.isShowing())
				mPastePopup.dismiss();
			
			String pastebleTextFromClipboard = mClipboardManager.getPastebleTextFromClipboard(false);
			
			if(pastebleTextFromClipboard != null && pastebleTextFromClipboard.length() > MAX_PASTE_LENGTH)
				pastebleTextFromClipboard = pastebleTextFromClipboard.substring(0, MAX_PASTE_LENGTH);
			
			InputManager.getInstance().onTextPasted(pastebleTextFromClipboard);
			setInputtedText(pastebleTextFromClipboard);
		}
	};

	/**
	 * The only child; it shows the transformed text and is added through invokeAddActor because
	 * the public add methods do nothing.
	 */
	TextActor mEditText;

	public EditTextActor(String name) {
		super(name);
		setLayoutWithGravity(true);
		setInterceptable(true);

		mDecorator.setColor(MiscHelper.colorFrom(R.color.active_color));

		mEditText = new TextActor(null);
		mEditText.setDesiredSize(-1, -1);
		mEditText.setMinimumSize(0, DEFAULT_MIN_HEIGHT);
		mEditText.setAlignment(BitmapFont.HAlignment.LEFT, TextActor.VAlignment.UP);
		mEditText.setGravity(Gravity.LEFT | Gravity.TOP);
		mEditText.setActorClickListener(new Actor.ActorClickListener() {
			
			@Override
			public void onActorClicked(Actor actor) {
				// Tapping the text asks InputManager to focus this widget.
				InputManager.getInstance().requestFocus(EditTextActor.this, true);
			}
		});
		invokeAddActor(mEditText);
		this.setMinimumSize(0, DEFAULT_MIN_HEIGHT);
		calculateCursorWidth();
	}
	
	/**
	 * Measures the currently displayed text in the font scaled to this field's size; adding 0.5
	 * before rounding means a width of 40.2 becomes 41 and 40.0 also becomes 41.
	 */
	private static int calcTextWidth(EditTextActor editTextActor) {
		BitmapFont font = TextActor.getFont(editTextActor.mEditText.getFontStyle());
		font.setScale(editTextActor.getFontSize() / font.getFontSize());
		
		BitmapFont.TextBounds bounds = font.getMultiLineBounds(editTextActor.getText());
		return Math.round(bounds.width + 0.5f);
	}

	/**
	 * Reaches FrameGroup.addActor directly, bypassing the empty overrides below.
	 */
	private void invokeAddActor(Actor actor) {
		super.addActor(actor);
	}

	// Children are managed internally; external changes to the child list are ignored.
	@Override
	public final void addActor(Actor actor) {
		
	}
	
	@Override
	public final void addActorAfter(Actor actor, Actor after) {
		
	}
	
	@Override
	public final void addActorAt(int index, Actor actor) {
		
	}
	
	@Override
	public final void addActorBefore(Actor actor, Actor before) {
		
	}
	
	@Override
	public final void removeActor(Actor actor) {
		
	}
	
	@Override
	public final void removeActorRecursive(Actor actor) {
		
	}
	
	@Override
	public final void clear() {
		super.clear();
	}
	
	@Override
	protected void onAttachedToStage() {
		super.onAttachedToStage();
		checkWithinScrollContainer();
	}
	
	/**
	 * Walks up the parent chain to the first EditTextList; the reset comes first so a reattachment
	 * elsewhere does not keep a stale container.
	 */
	private void checkWithinScrollContainer() {
		mScrollContainer = null;
		
		Actor actor = this.parent;
		while(actor != null) {
			
			if(actor instanceof EditTextList) {
				mScrollContainer = actor;
				break;
			}
			actor = actor.parent;
		}
	}
	
	@Override
	public Actor getInputActor() {
		return mScrollContainer != null ? mScrollContainer : this;
	}

	@Override
	protected void onDetachedFromStage() {
		super.onDetachedFromStage();
		// Detaching closes any open paste popup and drops the container found on attach.
		dismissPopups();
		mScrollContainer = null;
	}

	@Override
	public String getText() {
		return mEditText.getText();
	}

	@Override
	public void setText(String text) {

		// Compares with the raw inputted text, not the displayed text, and returns early on a
		// match; null becomes empty afterwards. Unlike setInputtedText, no listeners or
		// auto-submit run here.
		if(mInputtedText != null && mInputtedText.equals(text)) return;
		if(text == null) text = "";
		
		transformText(text);
	}
	
	public void setHasDirectPreInputtedText() {
		setDirectDigitInputted(true);
	}
	
	public boolean isDirectDigitInputted() {
		return mDirectDigitInputted;
	}
	
	@Override
	public boolean isSingleLine() {

		return mEditText.isSingleLine();
	}

	@Override
	public void setSingleLine(boolean singleLine) {

		mEditText.setSingleLine(singleLine);
	}

	@Override
	public float getFontSize() {

		return mEditText.getFontSize();
	}

	@Override
	public void setFontSize(int size) {

		mEditText.setFontSize(size);
		// The cursor width depends on the font, so each font change recomputes it.
		calculateCursorWidth();
	}

	@Override
	public void setResourceFontSize(int size) {

		mEditText.setResourceFontSize(size);
		calculateCursorWidth();
	}

	@Override
	public TextActor.FontStyle getFontStyle() {

		return mEditText.getFontStyle();
	}

	@Override
	public void setFontStyle(TextActor.FontStyle fontStyle) {

		mEditText.setFontStyle(fontStyle);
		calculateCursorWidth();
	}

	@Override
	public Color getColor() {

		return mEditText.getColor();
	}

	@Override
	public void setColor(Color color) {

		mEditText.setColor(color);
	}

	@Override
	public void setAlignment(BitmapFont.HAlignment halign) {

		mEditText.setAlignment(halign);
	}

	@Override
	public void setAlignment(TextActor.VAlignment valign) {

		mEditText.setAlignment(valign);
	}

	@Override
	public void setAlignment(BitmapFont.HAlignment halign, TextActor.VAlignment valign) {

		mEditText.setAlignment(halign, valign);
	}

	@Override
	public void setMinimumSize(int minWidth, int minHeight) {
		// The same minimum is applied to both the container and the text child, and the child is
		// then laid out again.
		super.setMinimumSize(minWidth, minHeight);

		mEditText.setMinimumSize(minWidth, minHeight);
		mEditText.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(Actor.TouchEvent event) {

		// Type 0 starts long-press tracking; type 1 is consumed if a long press already fired,
		// otherwise it cancels tracking; types 3 and 4 cancel; any other type is consumed while a
		// long press is active.
		switch(event.type) {
		case 0:
			longClickTracking(false);
			
			break;
		case 1:
			if(mLongClickEvent) return true;
			
			longClickTracking(true);
			break;
		case 3:
		case 4:
			longClickTracking(true);
			break;
		default:
			if(mLongClickEvent) return true;
		}
		
		return super.onInterceptTouchEvent(event);
	}
	
	/**
	 * Starting while already tracking cancels the pending task first, so only one task is ever
	 * posted; cancelling also clears the long-press flag.
	 */
	private void longClickTracking(boolean cancel) {
		if(cancel == false) {
			if(mIsLongClickTracking) longClickTracking(true);
			
			mIsLongClickTracking = true;
			post(mLongClickTask, LONG_CLICK_DURATION);
		}
		else {
			mLongClickEvent = false;
			mIsLongClickTracking = false;
			removeRunnable(mLongClickTask);
		}
	}
	
	private void showPastePopup() {
		// The popup opens only for a long press with pasting enabled, and an open popup is
		// dismissed before being shown again.
		if(!mLongClickEvent || !mCanPasteFromClipboard) return;
		
		if(mPastePopup.isShowing()) mPastePopup.dismiss();
		
		if(mClipboardManager.clipboardHasPastableText()) {
			mPastePopup.setAnchorActor(this);
			mPastePopup.setActorClickListener(mPasteClickListener);
			mPastePopup.show();
			
		} else
			Log.d(Log.GL, "No pasteable info in clipboard");
	}

	@Override
	public InputType getInputType() {

		return mInputType;
	}

	/**
	 * Changing the type swaps the transformer, clears input focus and re-runs the current raw text
	 * through the new transformer; setting the same type does nothing.
	 */
	public void setInputType(InputType inputType) {

		if(mInputType != inputType) {
			mInputType = inputType;

			updateTransformer();
			mInputManager.clearFocus();
			transformText();
		}
	}
	
	public InputManager getInputManager() {
	
		return mInputManager;
	}

	@Override
	public boolean forSearch() {
	
		return mForSearch;
	}

	public void setForSearch(boolean forSearch) {
	
		mForSearch = forSearch;
	}

	@Override
	public void setFoсused(boolean focused) {
		// The decorator colour follows every call, but the listener hears only real changes of
		// focus.
		if(mChangeColorOnFocusChange)
			mDecorator.setColor(MiscHelper.colorFrom(focused ? R.color.active_color : R.color.non_active_color));
		if(mIsFocused != focused && mFocusListener != null) {
			mFocusListener.onFocusChanged(focused);
		}
		mIsFocused = focused;
	}
	
	public void setFocusListener(FocusListener focusListener) {
		mFocusListener = focusListener;
	}

	public void setChangeColorOnFocusChange(boolean change) {
		mChangeColorOnFocusChange = change;
		
		// Turning this on starts the decorator in the non-active colour.
		if(mChangeColorOnFocusChange)
			mDecorator.setColor(MiscHelper.colorFrom(R.color.non_active_color));
	}

	private void updateTransformer() {

		mTextTransformer = mTextTransformerFactory.getTextTranformer(this, mInputType);
	}

	@Override
	public int getMaxCount() {

		return mMaxCount;
	}

	/**
	 * Re-transforming at once truncates any existing text to the new limit.
	 */
	public void setMaxCount(int maxCount) {

		if(mMaxCount != maxCount) {
			mMaxCount = maxCount;
			
			transformText();
		}
	}
	
	private void transformText() {
		
		transformText(mInputtedText);
	}
	
	/**
	 * Core update path. Text is first capped (max 4 turns "123456" into "1234"), then the
	 * transformer receives the previous raw text and the new text. The raw value stores the
	 * transformer output only for full transformers, otherwise the capped input; the output is
	 * displayed and measured.
	 */
	private void transformText(String text) {

		if(mMaxCount > -1 && text.length() > mMaxCount)
			text = text.substring(0, mMaxCount);
		
		String transformedText = text;
		boolean isFull = false;
		
		if(mTextTransformer != null) {
			isFull = mTextTransformer.isFullTransformer();
			transformedText = mTextTransformer.getTransformation(mInputtedText, text);
		}
		
		mInputtedText = isFull ? transformedText : text;
		
		mEditText.setText(transformedText);
		mCurrentTextWidth = calcTextWidth(this);

		// In single-line mode drop trailing characters until the text fits
		if(mEditText.isSingleLine() && getMeasuredWidth() > 0) {
			// Each recursive pass drops one trailing character of the raw text until the displayed
			// width fits; a measured width of 0, before layout, skips the check.
			if(mCurrentTextWidth > getMeasuredWidth()) transformText(text.substring(0, text.length() - 1));
		}
	}
	
	/**
	 * Replaces only the displayed text and its width; the raw inputted text is left unchanged.
	 */
	void setDefferedTransformedText(String text) {
		
		mEditText.setText(text);
		mCurrentTextWidth = calcTextWidth(this);
	}

	@Override
	public String getInputtedText() {

		return mInputtedText;
	}

	/**
	 * Order matters: the before-listener sees the old raw text, auto-submit and the after-listener
	 * see the new one, and the direct-digit flag is cleared once the text becomes empty.
	 */
	@Override
	public void setInputtedText(String text) {
		
		if(mUpperCaseInput) text = TextHelper.upperCaseString(text);
		
		beforeTextChanging();
		transformText(text);
		
		tryAutoSubmit();
		afterTextChanging();
		
		resetDirectDigitInputIfNoInputtedText();
	}
	
	public void setUpperCaseInput(boolean upperCaseInput) {
	
		mUpperCaseInput = upperCaseInput;
	}
	
	/**
	 * Any pending submit is cancelled first, so each change restarts the delay; only a positive
	 * result schedules the task, with that value as the delay.
	 */
	private void tryAutoSubmit() {
		
		if(mAutoSubmitter != null) {
			cancelAutoSubmit();
			
			final long shouldAutoSubmit = mAutoSubmitter.shouldAutoSubmit(this, mInputtedText);
			if(shouldAutoSubmit > 0)
				GdxHelper.runOnGdxThread(mAutoSubmitTask, (int) shouldAutoSubmit);
		}
	}
	
	private void cancelAutoSubmit() {
		
		GdxHelper.removeRunnable(mAutoSubmitTask);
	}

	public void setAutoSubmitter(AutoSubmitter autoSubmitter) {

		mAutoSubmitter = autoSubmitter;
	}
	
	/**
	 * false removes auto-submit; true installs the shared max-length submitter.
	 */
	public void setAutoSubmitter(boolean enableAutoSubmit) {
		
		if(enableAutoSubmit == false) {
			mAutoSubmitter = null;
		}
		else {
			if(sDefaultSubmitter == null) sDefaultSubmitter = new MaxLengthSubmitter();
			mAutoSubmitter = sDefaultSubmitter;
		}
	}
	
	protected int getInputtedLength() {

		return mInputtedText != null ? mInputtedText.length() : 0;
	}

	public void setTextListener(TextListener textListener) {

		mTextListener = textListener;
	}

	private void beforeTextChanging() {

		if(mTextListener != null) mTextListener.onBeforeTextChanged(mInputtedText);
	}

	private void afterTextChanging() {

		if(mTextListener != null) mTextListener.onAfterTextChanged(mInputtedText);
	}

	public void setEditorSubmitListener(EditorSubmitListener onPasteListener) {

		mEditorSubmitListener = onPasteListener;
	}
	
	/**
	 * Cancelling first keeps a pending auto-submit from firing again after a manual submit.
	 */
	@Override
	public void setSubmitted() {

		cancelAutoSubmit();
		
		if(mEditorSubmitListener != null) mEditorSubmitListener.onEditorSubmit(this);
	}
	
	public void setHideInputMethodOnSubmit(boolean hideInputMethodOnSend) {
	
		mHideInputMethodOnSubmit = hideInputMethodOnSend;
	}

	@Override
	public boolean hideInputMethodOnSubmit() {
		
		return mHideInputMethodOnSubmit;
	}

	public void setTextTransformerFactory(TextTransformerFactory textTransformerFactory) {

		mTextTransformerFactory = textTransformerFactory;
		// Null falls back to a new default factory; the current transformer is kept until
		// setInputType next changes the type.
		if(mTextTransformerFactory == null) mTextTransformerFactory = new TextTransformerFactory();
	}
	
	public void setCanPasteFromClipboard(boolean canPastePopup) {

		mCanPasteFromClipboard = canPastePopup;
	}

	public void setIsDrawDecorator(boolean isDrawDecorator) {
		mIsDrawDecorator = isDrawDecorator;
	}
	
	public boolean isDrawDecorator() {
		return mIsDrawDecorator;
	}

	/**
	 * A disabled field takes no touches, draws no decorator and handles no keys.
	 */
	public void setEnabled(boolean enabled) {

		mEnabled = enabled;
		touchable = enabled;
	}

	public void dismissPopups() {

		if(mPastePopup != null && mPastePopup.isShowing()) mPastePopup.dismiss();
	}
	
	/**
	 * Same measurement as the static helper, for any string.
	 */
	public int calcTextWidth(String text) {
		
		BitmapFont font = TextActor.getFont(mEditText.getFontStyle());
		font.setScale(getFontSize() / font.getFontSize());
		
		BitmapFont.TextBounds bounds = font.getMultiLineBounds(text);
		return Math.round(bounds.width + 0.5f);
	}
	
	private void calculateCursorWidth() {
	
		mCursorWidth = calcTextWidth("0");
	}

	/**
	 * After the children, draws the cursor bar at the bottom edge with width text plus cursor
	 * clamped to the field (120 + 14 in a 100-wide field gives 100), then reuses the same shape,
	 * resized, as a full-width line.
	 */
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		
		super.draw(batch, parentAlpha);

		if(!mIsDrawDecorator || !mEnabled) return;

		final float alpha = parentAlpha * mDecorator.color.a;

		mDecorator.setPosition(this.getLeft(), this.getBottom() - CURSOR_DECORATOR_HEIGHT);
		int width = mCurrentTextWidth + mCursorWidth;
		
		mDecorator.setSize(Math.min(width, getMeasuredWidth()), CURSOR_DECORATOR_HEIGHT);
		mDecorator.draw(batch, alpha);
		
		mDecorator.setSize(getMeasuredWidth(), LINE_DECORATOR_HEGIHT);
		mDecorator.draw(batch, alpha);
	}

	/**
	 * The flag can only become true for pure-digit input types.
	 */
	private void setDirectDigitInputted(boolean isDirectDigitInputted) {

		mDirectDigitInputted = isDirectDigitInputted && mInputType.isPureDigitsType();
	}
	
	private void resetDirectDigitInputIfNoInputtedText() {
		
		if(mInputtedText.length() == 0) setDirectDigitInputted(false);
	}
	
	public void performCenterPressed() {
		
		handleKeyPressed(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/**
	 * A true result consumes the key. Enter submits directly when digits were typed, otherwise
	 * cancels auto-submit and requests focus; digits are appended through InputManager; delete
	 * removes the last digit only if text exists; other keys are consumed only while InputManager
	 * reports a keyboard.
	 */
	private boolean handleKeyPressed(int keyCode) {
	
		if(!mEnabled) return false;
		
		InputManager inputManager = InputManager.getInstance();
		
		if(Keys.likeEnter(keyCode)) {
			
			// Resetting first makes enter on an emptied field open focus instead of submitting.
			resetDirectDigitInputIfNoInputtedText();

			if(mDirectDigitInputted) inputManager.directSubmit(this);
			else {
				cancelAutoSubmit();
				inputManager.requestFocus(this, true);
			}
			return true;
		} else if(Keys.isNum(keyCode)) {
			
			setDirectDigitInputted(true);
			
			String digit = String.valueOf(KeyController.toNum(keyCode));
			inputManager.appendDirectDigit(this, digit);
			
			return true;
		} else if(Keys.likeDel(keyCode) && !TextUtils.isEmpty(mInputtedText)) {
			
			inputManager.removeLastDirectDigit(this);
			return true;
		} else {
			
			if(inputManager.hasKeyboard()) return true;
		}
		return false;
	}

	@Override
	public boolean keyUp(int keyCode) {

		if(handleKeyPressed(keyCode)) {

			return true;
		}
	
		return super.keyUp(keyCode);
	}
	
	public static interface FocusListener {
		
		public void onFocusChanged(boolean isFocused);
	}
	
	public static interface TextListener {
		
		public void onBeforeTextChanged(String text);
		public void onAfterTextChanged(String text);
	}
	
	public static interface EditorSubmitListener {
		
		public void onEditorSubmit(EditTextActor editText);
	}
	
	/**
	 * Returns the delay before auto-submitting; NO_SUBMIT schedules nothing.
	 */
	public static interface AutoSubmitter {

		public static final long NO_SUBMIT = 0;
		
		public long shouldAutoSubmit(EditTextActor editText, String currentInputtedText);
	}
	
	/**
	 * Returns 500 only when the text length equals the max count exactly, for example max 4 and
	 * "1234"; empty text or an unlimited max never auto-submits.
	 */
	public static class MaxLengthSubmitter implements AutoSubmitter {

		private static final long AUTO_SUBMIT_TIMEOUT = 500;
		
		@Override
		public long shouldAutoSubmit(EditTextActor editText,
				String currentInputtedText) {

			if(TextUtils.isEmpty(currentInputtedText)) return NO_SUBMIT;
			
			int allowableLength = editText.getMaxCount();
			
			if(allowableLength != -1 &&	allowableLength == currentInputtedText.length())
				return AUTO_SUBMIT_TIMEOUT;
			
			return NO_SUBMIT;
		}
	}
}

/*
 * Bridges a GL-drawn text field to Android's soft keyboard through a hidden, zero-sized EditText
 * added to the given view group. Callers set an ITextClient, which is held weakly, and request
 * show, hide or paste. These requests are posted to a Handler, so the EditText is touched on the
 * thread that created the helper. Edits flow back to the client through afterTextChanged, and
 * editor actions call its submit. Keyboard opening and closing are inferred on each global layout
 * pass by comparing the GL view height with the window's visible frame.
 */
package tv.privara.frontstagesdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.Keys;

import java.lang.ref.WeakReference;

import tv.privara.frontstagesdk.util.DeviceBrandHelper;
import tv.privara.frontstagesdk.util.Log;

/**
* Hidden field simulated real TextView 
* 
*/
public class AndroidEditTextHelper implements 
	TextView.OnEditorActionListener, 
	TextWatcher,
	ViewTreeObserver.OnGlobalLayoutListener {
	
	/**
	 * Implemented by the GL-side field. The helper reads its text, input type, IME action and
	 * filters during setup, and pushes text, submit and keyboard height changes back to it.
	 */
	public interface ITextClient {
		public void setText(String text);

		public void submit();

		public String getCurrentText();
		
		public void onKeyboardOpened(int height);
		
		public void onKeyboardClosed(int height);
		
		public int getInputType();
		
		public int getImeActionType();
		
		public InputFilter[] getInputFilters();
	}

	private static final int MESSAGE_SHOW_KEYBOARD = 0;
	private static final int MESSAGE_HIDE_KEYBOARD = 1;
	private static final int MESSAGE_SET_TEXT_CLIENT = 2;
	private static final int MESSAGE_TEXT_PASTED = 3;
	
	private final TheHandler mHandler = new TheHandler(this);
	
	private EditText mEditText;
	private Activity mContext;
	
	/**
	 * Volatile so a client set from another thread is seen by the handler thread; a collected
	 * client is treated like no client by getTextClient.
	 */
	private volatile WeakReference<ITextClient>mTextClientRef;
	/**
	 * Last measured keyboard height (GL view height minus visible frame height). It starts at 0
	 * and is compared on each layout pass to tell opening from closing.
	 */
	private int mGlobalLayoutHeightDiff;
	/**
	 * Set when the EditText creates an input connection outside setup or paste. While it is set, a
	 * following drop in keyboard height neither detaches nor reports a close, and each height
	 * change resets it.
	 */
	private boolean mInputConnectionCalled;
	
	// NOTE: special field for ignore setText(...) in AndroidEditTextHelper$1.onCreateInputConnection(...)
	//		and AndroidEditTextHelper.TheHandler.handleMessage(...)
	private boolean mSetupKeyboardInProcess = false;
	
	private boolean mPasteInProcess = false;
	
	public AndroidEditTextHelper(Activity activity, ViewGroup view) {
		mContext = activity;
		
		// REVIEW: notyfy layout change. It's dirty hack
		view.getViewTreeObserver().addOnGlobalLayoutListener(this);
				
		mEditText = new EditText(mContext) {
			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event) {
				// On the first press of Back, the keyboard is detached and the event is consumed;
				// repeats and key-up events fall through.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
						// as it was done originally (AndroidInput.java) -- just remove editText
						// and don't pass the event to a game
						detachKeyboard();
						return true;
					}
				}
				if (Keys.isVertNav(keyCode)) {
					return false;
				}
				return super.onKeyPreIme(keyCode, event);
			}
			
			@Override
			public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
				// (mSetupKeyboardInProcess -- fix setText under keyboard
				// REVIEW: mPasteInProcess -- fix for paste from cliptboard
				if (!mSetupKeyboardInProcess && !mPasteInProcess) {
					mInputConnectionCalled = true;			
				}
				return super.onCreateInputConnection(outAttrs);
			}
		};
		
		// Stays unfocusable until attachKeyboard. The zero maximum width and height keep it out of
		// sight while it can still receive IME input.
		mEditText.setFocusable(false);
		mEditText.setSingleLine();
		mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
		mEditText.setMaxWidth(0);
		mEditText.setMaxHeight(0);
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mEditText.setOnEditorActionListener(this);
		view.addView(mEditText, params);
	}

	private ITextClient getTextClient() {
		return mTextClientRef != null ? mTextClientRef.get() : null;
	}
	
	/**
	 * Focus must be enabled and taken before showSoftInput, which targets the EditText. The
	 * client's text is copied in only when it differs, because setText also echoes it back through
	 * afterTextChanged and moves the cursor.
	 */
	private void attachKeyboard() {
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();

		ITextClient textClient = getTextClient();
		if (textClient != null) {
			String currText = textClient.getCurrentText();
			if (!TextUtils.equals(currText, mEditText.getText())) {
				setText(currText);
			}
		}
		
		InputMethodManager mgr = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(mEditText, 0);
	}
	
	private void detachKeyboard() {
		mEditText.clearFocus();
		mEditText.setFocusableInTouchMode(false);
		mEditText.setFocusable(false);
		InputMethodManager mgr = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	/**
	 * Runs on the handler after setTextClient. The flag stays true throughout, so input
	 * connections created by these option changes are not counted.
	 */
	private void setupKeyboardEditor() {
		mSetupKeyboardInProcess = true;
		
		ITextClient client = getTextClient();
		if (client != null) {
			int imeActionType = client.getImeActionType();
			int flags = imeActionType | EditorInfo.IME_FLAG_NO_FULLSCREEN;
			
			// The listener is removed while options and the client's text are applied, so loading
			// the text does not echo back to the client. It is re-added at the end, only when a
			// client exists.
			mEditText.removeTextChangedListener(this);
			
			mEditText.setImeOptions(flags);
			mEditText.setFilters(client.getInputFilters());
			
			int inputType = client.getInputType();
			// REVIEW: this hack hides text field keyboard suggestions with all it's shity buttons
			if (DeviceBrandHelper.isSonyBravia2015AndroidTv()) {
				// Masks to the class and variation bits, dropping flags, so a numeric password
				// type is matched whatever flags it carries.
				int inputVariation = inputType & 0x0FFF;
				if (inputVariation == (EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD)) {
					mEditText.setInputType(inputType | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
					mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					mEditText.setInputType(inputType);
				}
			} else {
				mEditText.setTransformationMethod(null);
				mEditText.setInputType(inputType);
			}
			
			setText(client.getCurrentText());
			mEditText.addTextChangedListener(this);
		}
		
		mSetupKeyboardInProcess = false;
	}
	
	private void setText(String text) {
		mEditText.setText(text);
		mEditText.setSelection(mEditText.getText().length());		
	}
	
	/**
	 * Detects the android InputMethod opening and closing by the visible display frame height
	 * <br>NOTE: called on global layout change
	 */
	private void notifyGlobalLaoyoutChanged() {
		// The visible frame shrinks by the area the IME covers, so GL view height minus frame
		// height is taken as keyboard height; for example, 1080 minus 620 gives 460.
		Rect r = new Rect();
		View rootView = mContext.getWindow().getDecorView();
		rootView.getWindowVisibleDisplayFrame(r);

		// REVIEW: check the keyboard presence
		View glRootView = rootView.findViewWithTag("glView");
		int rootHeight = glRootView.getHeight();
		int keyboardHeight = rootHeight - (r.bottom - r.top);
		
		// Only changes count: a rise is an opening and a fall is a closing, so 0 to 460 opens and
		// 460 to 0 closes. The height is stored even when no client is set.
		if (mGlobalLayoutHeightDiff != keyboardHeight) {
			int oldHeightDiff = mGlobalLayoutHeightDiff;
			mGlobalLayoutHeightDiff = keyboardHeight;
			
			ITextClient client = getTextClient();
			if (client != null) {
				if (oldHeightDiff < keyboardHeight) {
					client.onKeyboardOpened(keyboardHeight);
					mInputConnectionCalled = false;
				} else if (oldHeightDiff > keyboardHeight) {
					// If an input connection was created since the last change, the fall is
					// neither acted on nor reported. Otherwise the keyboard is detached and the
					// client is told.
					if (!mInputConnectionCalled) {
						detachKeyboard();
						client.onKeyboardClosed(keyboardHeight);
					}
					mInputConnectionCalled = false;
				}
			}
		}
	}
	
	/**
	 * The reference is set at once, but setup runs later on the handler thread. The caller must
	 * keep the client strongly reachable, since only a weak reference is held here.
	 */
	public void setTextClient(ITextClient textClient) {
		mTextClientRef = new WeakReference<ITextClient>(textClient);
		mHandler.sendEmptyMessage(MESSAGE_SET_TEXT_CLIENT);
	}

	public void showKeyboard() {
		mHandler.sendEmptyMessage(MESSAGE_SHOW_KEYBOARD);
	}

	public void hideKeyboard() {
		mHandler.sendEmptyMessage(MESSAGE_HIDE_KEYBOARD);
	}
	
	public void pasteText(String text) {
		mHandler.sendMessage(Message.obtain(mHandler, MESSAGE_TEXT_PASTED, 0, 0, text));
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		ITextClient client = getTextClient();
		if (client != null) {
			client.submit();
			// submit is called for every action, but only done, search and none also detach the
			// keyboard, so a next action leaves it open. Without a client, the keyboard is
			// detached and false is returned.
			if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
				detachKeyboard();
			} else if (actionId == EditorInfo.IME_ACTION_NONE) {
				Log.w(Log.CONTROLLER, "WTF, keyboard action is IME_ACTION_NONE");
				detachKeyboard();
			}
			return true;
		} else {
			detachKeyboard();
		}
		return false;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		ITextClient client = getTextClient();
		if (client != null) {
			client.setText(s.toString());
		}
	}
	
	@Override
	public void onGlobalLayout() {
		notifyGlobalLaoyoutChanged();
	}
	
	/**
	 * Static and holding a weak reference, so pending messages don't keep the helper alive;
	 * messages that arrive after it has been collected are dropped.
	 */
	private static class TheHandler extends Handler {
		private WeakReference<AndroidEditTextHelper> mRef;
		
		public TheHandler(AndroidEditTextHelper field) {
			mRef = new WeakReference<AndroidEditTextHelper>(field);
		}
		
		@Override
		public void handleMessage(Message msg) {
			AndroidEditTextHelper field = mRef.get();
			if (field == null) {
				return;
			}
			switch (msg.what) {
			case MESSAGE_SET_TEXT_CLIENT:
				field.setupKeyboardEditor();
				break;
			case MESSAGE_SHOW_KEYBOARD:
				field.attachKeyboard();
				break;
			case MESSAGE_HIDE_KEYBOARD:
				field.detachKeyboard();
				break;
			case MESSAGE_TEXT_PASTED:
				field.mPasteInProcess = true;
				field.setText((String)msg.obj);
				field.mPasteInProcess = false;
				break;
			}
		}
	}
}

/*
 * Singleton that tracks which Inputable has focus and wraps it in an InputMethodImpl bound to one
 * shared AndroidEditTextHelper. init must run before getInstance, which otherwise throws. Later
 * init calls are ignored. requestFocus swaps the input method when focus moves to a different
 * Inputable and keeps an already open keyboard open. InputMethodImpl reports keyboard changes back
 * through onInputMethodStateChanged, which drops focus when the keyboard closes and forwards the
 * change to the registered listener. The direct-mode methods edit an Inputable's text or submit it
 * without asking for the keyboard.
 */
package tv.privara.frontstagesdk.widget.input;

import android.text.TextUtils;

import tv.privara.frontstagesdk.AndroidEditTextHelper;
import tv.privara.frontstagesdk.widget.input.edittext.Inputable;
import tv.privara.frontstagesdk.widget.input.paste.GLClipboardManager;

public class InputManager{

    private InputMethodImpl mCurrentInputMethod = null;
    private InputMethodStateListener mInputMethodStateListener;
    private AndroidEditTextHelper mAndroidEditTextHelper;

    private static InputManager ourInstance = null;
    public static InputManager getInstance() {
        if (ourInstance == null) {
            throw new IllegalStateException("GLInputManager isn't init");
        }
        return ourInstance;
    }
    private InputManager(AndroidEditTextHelper androidEditTextHelper){
        mAndroidEditTextHelper = androidEditTextHelper;
    }
    public static void init(AndroidEditTextHelper androidEditTextHelper) {
        // A second init keeps the first helper.
        if (ourInstance == null) {
            ourInstance = new InputManager(androidEditTextHelper);
        }
    }

    public void requestFocus(Inputable inputable, boolean showKeyboard) {
        // Is it was in same InputMethod? Not - we will switch to new InputMethod
        boolean keyboardOpen = false;
        // The same Inputable reuses the current method and only sets focus again.
        if (mCurrentInputMethod == null || mCurrentInputMethod.getInputable() != inputable) {
            // Do we have focus? Yes, we will clear it without hiding the keyboard
            if (mCurrentInputMethod != null) {
                // The keyboard state is read before clearing, and clearFocus(false) leaves the
                // keyboard up, so the new method can keep it open.
                keyboardOpen = mCurrentInputMethod.hasKeyboard();
                mCurrentInputMethod.clearFocus(false);
            }
            // The new method registers itself as the helper's text client in its constructor, so
            // the old one stops receiving callbacks.
            mCurrentInputMethod = new InputMethodImpl(inputable, mAndroidEditTextHelper);
        }
        // If focus moves away from a field whose keyboard is open, setFocus(true) runs even when
        // showKeyboard is false.
        mCurrentInputMethod.setFocus(showKeyboard || keyboardOpen);
    }

    public void clearFocus() {
        clearFocus(true);
    }
    
    /**
     * Also discards the current method, so hasFocus returns false afterwards.
     */
    private void clearFocus(boolean hideKeyboard) {            
        if (mCurrentInputMethod != null) {
            mCurrentInputMethod.clearFocus(hideKeyboard);
            mCurrentInputMethod = null;
        }
    }

    public boolean hasFocus() {
        return mCurrentInputMethod != null;
    }

    public boolean hasKeyboard() {
        return hasFocus() && mCurrentInputMethod.hasKeyboard();
    }

    public void onTextPasted(String text) {
        // Pasted text goes through the helper, which then reports the result to the current text
        // client.
        mAndroidEditTextHelper.pasteText(text);
    }

    /**
     * Called from InputMethodImpl when the keyboard opens or closes; any paste popup is dismissed
     * first.
     */
    void onInputMethodStateChanged(InputMethod inputMethod, boolean hasKeyboard, int imeAction) {
    	// If clipboard popup opened - close it
    	GLClipboardManager.getInstance().getPastePopup().dismiss();
    	
    	// This means that keyboard was closed, not show
    	if(!hasKeyboard) {
            // The keyboard is already closed, so focus is dropped without asking the helper to
            // hide it again; the listener below still receives the Inputable.
            clearFocus(false);
        }

        if (mInputMethodStateListener != null) {
            mInputMethodStateListener.onInputMethodStateChanged(inputMethod.getInputable(), hasKeyboard, imeAction);
        }
    }
    
    public interface InputMethodStateListener {
        void onInputMethodStateChanged(Inputable inputable, boolean hasKeyboard, int imeAction);
    }

    public void setInputMethodStateListener(InputMethodStateListener inputMethodStateListener) {
        mInputMethodStateListener = inputMethodStateListener;
    }

    public Inputable getInputable() {
        return mCurrentInputMethod != null ? mCurrentInputMethod.getInputable() : null;
    }

    /**
     * Method for entering digits in Direct Mode
     */
    public void appendDirectDigit(Inputable inputable, String symbol) {
        // Passes false for showKeyboard, but an already open keyboard stays open through
        // requestFocus.
        requestFocus(inputable, false);
        // The new text is current text plus the symbol, applied on the Gdx thread by setText.
        mCurrentInputMethod.setText(inputable.getInputtedText() + symbol);
    }

    /**
     * Method for removing the last digit in Direct Mode
     */
    public void removeLastDirectDigit(Inputable inputable) {
        String editText = inputable.getInputtedText();
        // Null or empty text changes nothing, not even focus.
        if (!TextUtils.isEmpty(editText)) {
            requestFocus(inputable, false);
            // For "123" this sets "12".
            mCurrentInputMethod.setText(editText.substring(0, editText.length() - 1));
        }
    }

    public void directSubmit(Inputable inputable) {
        requestFocus(inputable, false);
        mCurrentInputMethod.submit();
    }
}

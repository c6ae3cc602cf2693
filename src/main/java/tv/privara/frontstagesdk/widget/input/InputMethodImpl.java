/*
 * Connects one Inputable to the Android edit-text bridge, acting both as the InputMethod that
 * InputManager drives and as the ITextClient the helper calls back. The constructor registers it
 * as the helper's text client. setFocus and clearFocus toggle the Inputable's focus and optionally
 * show or hide the keyboard, tracking that in mHasKeyboard. Keyboard callbacks update the same
 * flag and report to the InputManager singleton. Text changes and submits are applied on the Gdx
 * thread. The IME action, Android input type bits and input filters are derived from the
 * Inputable's settings.
 */
package tv.privara.frontstagesdk.widget.input;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import tv.privara.frontstagesdk.AndroidEditTextHelper;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Ipv4AddressValidator;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.input.edittext.Inputable;

public class InputMethodImpl implements InputMethod, AndroidEditTextHelper.ITextClient{

    private final Inputable mInputable;

    /**
     * Set true by showInternal or onKeyboardOpened and false by hideInternal or onKeyboardClosed.
     */
    private boolean mHasKeyboard;
    private AndroidEditTextHelper mEditTextHelper;

    public InputMethodImpl(Inputable inputable, AndroidEditTextHelper editTextHelper) {
        mInputable = inputable;
        mEditTextHelper = editTextHelper;
        // Replaces any previous client, so only the newest instance gets the helper's callbacks.
        mEditTextHelper.setTextClient(this);
    }

    public void setFocus(boolean showKeyboard) {
        mInputable.setFoсused(true);

        if (showKeyboard) {
        	showInternal();
        }
    }
    
    public void clearFocus(boolean hideKeyboard) {
        mInputable.setFoсused(false);

        if (hideKeyboard) {
        	hideInternal();
        }
    }
    
    private void showInternal() {
    	// Without a helper the flag is left unchanged and no keyboard is requested.
    	if (mEditTextHelper != null) {
            mHasKeyboard = true;
            mEditTextHelper.showKeyboard();
        }
    }
    
    private void hideInternal() {
    	if (mEditTextHelper != null) {
            mHasKeyboard = false;
            mEditTextHelper.hideKeyboard();
        }
    }

    public boolean hasKeyboard() {
        return mHasKeyboard;
    }

    @Override
    public Inputable getInputable() {
        return mInputable;
    }

    /**
     * The flag is updated before reporting, and InputManager discards this method when hasKeyboard
     * is false.
     */
    private void notifyStateChanged(boolean hasKeyboard, int imeAction) {
        mHasKeyboard = hasKeyboard;

        InputManager.getInstance().onInputMethodStateChanged(this, hasKeyboard, imeAction);
    }

    @Override
    public void setText(final String newString) {
        // The Inputable is updated via GdxHelper.runOnGdxThread, not on the calling thread.
        GdxHelper.runOnGdxThread(new Runnable() {
			@Override
			public void run() {
				mInputable.setInputtedText(newString);
			}			
		});
    }

    @Override
    public void submit() {
    	GdxHelper.runOnGdxThread(new Runnable() {
			@Override
			public void run() {
				mInputable.setSubmitted();
			}			
		});
    }

    @Override
    public void onKeyboardOpened(int imeAction) {
        notifyStateChanged(true, imeAction);
    }

    @Override
    public void onKeyboardClosed(int imeAction) {
        // Focus is dropped here; InputManager's clearFocus(false) then sets it false again and
        // discards this method.
        mInputable.setFoсused(false);

        notifyStateChanged(false, imeAction);
    }

    @Override
    public String getCurrentText() {
        return mInputable.getInputtedText();
    }

    @Override
    public int getImeActionType() {
        // Search takes priority: an Inputable that is both forSearch and hideInputMethodOnSubmit
        // gets SEARCH, and one that is neither gets NEXT.
        if (mInputable != null) {
            if (mInputable.forSearch()) {
                return EditorInfo.IME_ACTION_SEARCH;
            } else if (mInputable.hideInputMethodOnSubmit()) {
                // The done action hides the keyboard on submit
                return EditorInfo.IME_ACTION_DONE;
            }
            return EditorInfo.IME_ACTION_NEXT;
        }
        // Reached only when mInputable is null.
        return EditorInfo.IME_ACTION_UNSPECIFIED;
    }

    @Override
    public int getInputType() {
        int inputTypeManifestVal = 0;

        InputType inputType = mInputable.getInputType();
        
        // DIGITS, PIN, PHONE and DECIMAL get the number class, IPV4 the phone class and every
        // other type the text class.
        switch (inputType) {            
            case DIGITS:
            case PIN:
            case PHONE:
            case DECIMAL:
                inputTypeManifestVal |= android.text.InputType.TYPE_CLASS_NUMBER;
                break;

            case IPV4:
                inputTypeManifestVal |= android.text.InputType.TYPE_CLASS_PHONE;
                break;

            default:
                inputTypeManifestVal |= android.text.InputType.TYPE_CLASS_TEXT;
                break;
        }

        // Variation flags are selected by the enum constant's ordinal
        switch (inputType.ordinal()) {
            case 1:
                break;

            case 3:
                inputTypeManifestVal |= 0x80;
                break;

            case 6:
                inputTypeManifestVal |= 0x2000;
                break;

            default:
                inputTypeManifestVal |= 0x10;
                break;
        }

        return inputTypeManifestVal;
    }
    
    @Override
    public InputFilter[] getInputFilters() {
        InputType inputType = mInputable.getInputType();
        
		if (inputType == InputType.DECIMAL) {
			// Rebuilds the text as it would be after the edit (dest before dstart, the new chars,
			// dest after dend); returning null accepts the edit and "" rejects it, so typing "5"
			// after "1.2" tests "1.25".
			return new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {						
					CharSequence newInput = TextUtils.concat(
							dest.subSequence(0, dstart), source.subSequence(
									start, end), dest.subSequence(dend,
									dest.length()));
					
					return TextHelper.isMaxTwoDigitsAfterDot(newInput) ? null : "";
				}				 
			} };
		}
		else if (inputType == InputType.IPV4) {
			return new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {						
					// Same rebuild as the DECIMAL filter; the edit is kept only if
					// Ipv4AddressValidator.isAddressValidPartly accepts the resulting text.
					String newInputString = TextUtils.concat(
							dest.subSequence(0, dstart), source.subSequence(
									start, end), dest.subSequence(dend,
									dest.length())).toString();
					
					return (Ipv4AddressValidator.isAddressValidPartly(newInputString)) ? null : "";
				}				 
			} };
		}
		else {
			int maxCount = mInputable.getMaxCount();
			// A max count of -1 means no filter at all; any other value caps the length with a
			// LengthFilter.
			return maxCount != -1 ? new InputFilter[] { new InputFilter.LengthFilter(maxCount) } : new InputFilter[0];
		}
	}
}

/*
 * Shows a full-screen PIN entry popup whose inner alert holds a background, a PIN edit text and a
 * hint view. Submitting the edit text looks up the member by PIN, lets the popup record the entry
 * and dismiss itself if set to, then hands the member to the current PinEnteredCallback. On the
 * first show the popup swaps that callback and hint to run a change-PIN flow, saving the previous
 * ones so back, swipe or a successful save can restore them. A SpinnerPopup covers the screen
 * while the new PIN is saved through MembersCache, and back presses are swallowed meanwhile.
 * Swipes and channel keys reach an optional SwipeListener, and a consumed swipe then acts like
 * back.
 */
package tv.privara.frontstagesdk.widget.popupcontrols.popups;

import android.view.Gravity;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.SharedPrefs;
import tv.privara.frontstagesdk.SingleTouchGestureDetector;
import tv.privara.frontstagesdk.cache.MembersCache;
import tv.privara.frontstagesdk.model.Member;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.SizeHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.RectangleShape;
import tv.privara.frontstagesdk.widget.factrories.EditTextFactory;
import tv.privara.frontstagesdk.widget.input.InputManager;
import tv.privara.frontstagesdk.widget.input.edittext.EditTextActor;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;
import tv.privara.frontstagesdk.widget.popupcontrols.PopupControl;

public class PinPopup extends PopupControl {
    /**
     * When true, each submitted PIN dismisses the whole popup before the alert's callback runs
     * (see onPinEntered).
     */
    protected boolean mIsDismissable = true;
    /**
     * Read by the alert on every touch-down: when true, touching anywhere clears input focus.
     */
    private boolean mIsImHidableOnTouchDown = true;
    /**
     * Shown while the new PIN is being saved; its showing state also tells the save result
     * callbacks whether the flow is still active.
     */
    SpinnerPopup mSpinner;
    /**
     * Hint and callback saved by suggestChangeDefaultPin, put back when the change flow ends by
     * back, swipe or a successful save.
     */
    String mDefaultHintHeader;
    String mDefaultHintBody;
    PinEnteredCallback mDefaultPinEnteredCallback;
    /**
     * Non-null only while the change-PIN flow is active; it is the flow's first step, re-installed
     * after a mismatch or a save error so the user starts over.
     */
    PinEnteredCallback mChangePinCallback;
    private CancelCallback mCancelCallback;

    private PinAlert mPinAlert;
    private boolean mPinEntered = false;

    /**
     * Gives the alert this popup as host so its submit listener can call onPinEntered, and creates
     * the spinner once for reuse.
     */
    public PinPopup() {
        super();
        mPinAlert = new PinAlert(null, this);
        // -1: match parent
        mPinAlert.setDesiredSize(-1, -1);

        mSpinner = new SpinnerPopup();

        setContentActor(mPinAlert);
        setPosition(0, 0);
    }

    public void setImHidableOnTouchDown(boolean imHidable) {
        mIsImHidableOnTouchDown = imHidable;
    }

    public boolean isImHidableOnTouchDown() {
        return mIsImHidableOnTouchDown;
    }

    public void setHintMessage(String header, String body) {
        mPinAlert.setHint(header, body);
    }

    public void setPinEnteredCallback(PinEnteredCallback callback) {
        mPinAlert.setPinEnteredCallback(callback);
    }

    public void setDismissable(boolean isDismissable) {
        mIsDismissable = isDismissable;
    }

    public void setCancelCallback(CancelCallback callback) {
        mCancelCallback = callback;
    }

    public void showErrorMessage() {
        showErrorMessage(TextHelper.getUpperCaseString(R.string.error_incorrect_pin), TextHelper.getUpperCaseString(R.string.error_incorrect_pin_description));
    }

    public void showErrorMessage(String errorHeader, String errorText) {
        mPinAlert.showErrorMessage(errorHeader, errorText);
    }

    @Override
    public void show() {
        // Resets the alert's text and hint before the first-show check, so the change-PIN hint set
        // by suggestChangeDefaultPin is the one that appears; the preference flag is cleared
        // first, so the suggestion comes up on one show only.
        InputManager.getInstance().clearFocus();
        mPinEntered = false;
        mPinAlert.show();
        if (SharedPrefs.isPinFirstShow()){
            SharedPrefs.setPinFirstShow(false);
            suggestChangeDefaultPin();
        }
        super.show();
    }

    @Override
    public boolean onBackPressed() {
        // While the new PIN is being saved, back is consumed and does nothing.
        if (mSpinner.isShowing()) return true;

        // With a keyboard up, back only clears focus; a second back then goes through
        // onBackPressedInternal.
        if (InputManager.getInstance().hasKeyboard()) {
            InputManager.getInstance().clearFocus();
            return true;
        } else {
            if (onBackPressedInternal()) {
                return true;
            }
        }
        return false;
    }

    public void setSwipeListener(final SwipeListener swipeListener) {
        // Wraps the caller's listener: a swipe it consumes is then handled as back, so the result
        // is true only if both consume it. The wrapper is non-null even for a null listener, so
        // the alert still gets a gesture detector, but swipes are then never consumed.
        mPinAlert.setSwipeListener(new SwipeListener() {
            @Override
            public boolean onSwipe(Direction direction) {
                if (swipeListener != null)
                    return swipeListener.onSwipe(direction) && onBackPressedInternal();
                return false;
            }
        });
    }

    private boolean onBackPressedInternal() {
        // During the change-PIN flow back leaves only the flow: the saved callback and hint return
        // and the spinner closes while the popup stays open. Otherwise the popup closes only if
        // the base class marks it cancelable, and only then is the cancel callback told.
        if (mChangePinCallback != null) {
            mPinAlert.setPinEnteredCallback(mDefaultPinEnteredCallback);
            mPinAlert.setHint(mDefaultHintHeader, mDefaultHintBody);
            mChangePinCallback = null;
            mSpinner.dismiss();
            return true;
        } else if (mIsCancelable) {
            dismiss();
            if (mCancelCallback != null)
                mCancelCallback.onCancel();
            return true;

        }
        return false;
    }

    @Override
    public void dismiss() {
        // Clears the alert's hint and focus and closes any spinner before the base popup closes.
        mPinAlert.dismiss();
        mSpinner.dismiss();
        super.dismiss();
    }

    private void onPinEntered() {
        // Runs from the alert's submit listener before the PIN callback, so with mIsDismissable
        // true the popup is already dismissed when the callback receives the member.
        mPinEntered = true;
        if (mIsDismissable)
            dismiss();
    }

    @Override
    public boolean isInputtable() {
        return true;
    }

    public void suggestChangeDefaultPin() {
        //Сохраняем предыдущее состояние окна
        mDefaultPinEnteredCallback = mPinAlert.getPinEnteredCallback();
        mDefaultHintHeader = mPinAlert.mHintHeader;
        mDefaultHintBody = mPinAlert.mHintBody;

        //Показываем специальное сообщение
        mPinAlert.setHint(TextHelper.upperCaseString(TextHelper.getFmtString(R.string.pin_default, new Object[]{MembersCache.getInstance().getMainMember().pin})), TextHelper.getUpperCaseString(R.string.pin_update));

        // The flow starts only when the hint is clicked, or on d-pad right (see keyDown); until
        // then PINs go to the saved callback. The listener removes itself, so one suggestion
        // starts the flow once.
        mPinAlert.setMessageViewClickListener(new PopupMessageView.MessageViewClickListener() {
            @Override
            public void onMessageClicked(boolean isLongClicked) {
                mPinAlert.setMessageViewClickListener(null);
                mPinAlert.setHint(TextHelper.getUpperCaseString(R.string.pin_new), TextHelper.getUpperCaseString(R.string.members_validation_error_pin));
                mPinAlert.show();
                // First step: a PIN of exactly 4 characters is kept and the second step installed;
                // any other length shows a validation error and leaves this step in place.
                // Example: 123 is rejected, 1234 moves on to the repeat prompt.
                mChangePinCallback = new PinEnteredCallback() {

                    @Override
                    public void onPinEntered(final Member enteredMember) {
                        final String pin;

                        //Проверяем, что длина строки = 4
                        if (mPinAlert.getPin().length() == 4) {
                            pin = mPinAlert.getPin();
                            mPinAlert.setHint(TextHelper.getString(R.string.members_tab_pincode), TextHelper.getString(R.string.members_repeat_pin));
                            mPinAlert.show();

                            // Second step compares the repeated PIN with the one kept from the
                            // first step; a mismatch returns to the first step with an error, so
                            // both PINs must be entered again.
                            mPinAlert.setPinEnteredCallback(new PinEnteredCallback() {
                                @Override
                                public void onPinEntered(final Member enteredMember) {
                                    if (pin.equals(mPinAlert.getPin())) {
                                        final Member member = MembersCache.getInstance().getMainMember();
                                        // Saves the main member with only the PIN changed, then
                                        // shows the spinner. Both result handlers act only while
                                        // the spinner is still showing, so after a back press has
                                        // left the flow a late result does nothing.
                                        MembersCache.getInstance().editMember(member.id, member.name, pin, member.spendingLimit, member.getParentLevel(), new MembersCache.OperationCallback() {
                                            @Override
                                            public void onSuccess(int operationId) {
                                                if (mSpinner.isShowing()) {
                                                    mSpinner.dismiss();
                                                    // On success the saved callback and hint return and
                                                    // the saved callback is called with the main member,
                                                    // finishing the entry the suggestion interrupted.
                                                    mPinAlert.setPinEnteredCallback(mDefaultPinEnteredCallback);
                                                    mPinAlert.setHint(mDefaultHintHeader, mDefaultHintBody);
                                                    mChangePinCallback = null;
                                                    mDefaultPinEnteredCallback.onPinEntered(member);
                                                }
                                            }

                                            @Override
                                            public void onError(ExceptionWithErrorCode errorCode, int operationId) {
                                                if (mSpinner.isShowing()) {
                                                    mSpinner.dismiss();
                                                    // On error the first step returns and the hint shows
                                                    // the error's header and text in upper case.
                                                    mPinAlert.show();
                                                    mPinAlert.setPinEnteredCallback(mChangePinCallback);
                                                    mPinAlert.showErrorMessage(TextHelper.upperCaseString(errorCode.getErrorHeader()), TextHelper.upperCaseString(errorCode.getErrorText()));
                                                }
                                            }
                                        }, 0);
                                        mSpinner.show();

                                    } else {
                                        mPinAlert.show();
                                        mPinAlert.setPinEnteredCallback(mChangePinCallback);
                                        mPinAlert.showErrorMessage(TextHelper.getUpperCaseString(R.string.members_pin_not_equal), TextHelper.getUpperCaseString(R.string.members_pin_try_again));
                                    }
                                }
                            });
                        } else {
                            mPinAlert.showErrorMessage(TextHelper.getUpperCaseString(R.string.members_validation_error_header),TextHelper.getUpperCaseString(R.string.members_validation_error_pin));
                        }
                    }
                };
                mPinAlert.setPinEnteredCallback(mChangePinCallback);
            }
        });
    }

    public interface PinEnteredCallback {
        /**
         * actualMember is whatever MembersCache.findMemberByPin returned for the entered text.
         */
        void onPinEntered(Member actualMember);
    }

    public interface CancelCallback {
        void onCancel();
    }

    public interface SwipeListener {
        enum Direction {
            UP, DOWN
        }

        /**
         * Returns true when the swipe was consumed; PinPopup then also runs its back handling.
         */
        boolean onSwipe(Direction direction);
    }


    /**
     * Full-size content of the popup: a background rectangle, the PIN edit text and a hint view,
     * laid out by gravity. It keeps the current hint text apart from the view, so an error message
     * is replaced by the hint when the edit text regains focus.
     */
    private static class PinAlert extends FrameGroup implements EditTextActor.FocusListener {
        /**
         * Minimum vertical fling speed and last pan step, scaled from dp, for a fling to count as
         * a swipe.
         */
        private static final float MIN_FLING_VELOCITY = SizeHelper.getDPScaledDimenSize(10);
        private static final float MIN_FLING_DISTANCE = SizeHelper.getDPScaledDimenSize(3);

        private PinPopup mHost;
        private RectangleShape mBackground;
        private EditTextActor mEditText;

        private PopupMessageView mHint;
        private String mHintHeader;
        private String mHintBody;

        private SwipeListener mSwipeListener;
        protected SingleTouchGestureDetector mGestureDetector;

        private PinEnteredCallback mPinEnteredCallback = null;
        /**
         * Last submitted PIN, kept after the field is cleared so callbacks can read it through
         * getPin.
         */
        private String mPin = "";

        private final Vector2 point = new Vector2();

        public PinAlert(String name, PinPopup host) {
            super(name);

            mHost = host;

            setLayoutWithGravity(true);

            mBackground = new RectangleShape(null);
            mBackground.setColor(MiscHelper.colorFrom(R.color.pin_popup_background));
            mBackground.setDesiredSize(-1, -1);
            mBackground.setMargin(0, 0, 0, 0);
            addActor(mBackground);

            mEditText = EditTextFactory.getPinEditText(new EditTextActor.EditorSubmitListener() {
                @Override
                public void onEditorSubmit(EditTextActor actor) {
                    mPin = actor.getInputtedText();
                    // The member is looked up before the host and callback run; the field is
                    // cleared last so it is empty for the next entry.
                    Member actualMember = MembersCache.getInstance().findMemberByPin(mPin);

                    mHost.onPinEntered();
                    if (mPinEnteredCallback != null)
                        mPinEnteredCallback.onPinEntered(actualMember);
                    actor.setText("");
                }
            });
            // 17: centered
            mEditText.setGravity(Gravity.CENTER);
            mEditText.setFocusListener(this);
            addActor(mEditText);

            mHint = new PopupMessageView(null);
            mHint.setHeader("");
            mHint.setBody("");
            addActor(mHint);
        }

        public void setSwipeListener(SwipeListener swipeListener) {
            // Interception and the gesture detector are enabled only with a listener; passing null
            // drops the detector, so touch events stop feeding it.
            setInterceptable(swipeListener != null);

            if (swipeListener != null) {
                initGestureDetector();
            } else {
                mGestureDetector = null;
            }

            mSwipeListener = swipeListener;
        }

        @Override
        public boolean touchDown(float x, float y, int pointer) {
            // Clears focus on any touch-down when the host allows it; the event then goes to the
            // detector and to the group as usual.
            if (mHost.isImHidableOnTouchDown())
                mEditText.getInputManager().clearFocus();

            if (mGestureDetector != null) mGestureDetector.touchDown((int) x, (int) y, pointer, 0);
            return super.touchDown(x, y, pointer);
        }

        @Override
        public void touchDragged(float x, float y, int pointer) {
            super.touchDragged(x, y, pointer);
            if (mGestureDetector != null)
                mGestureDetector.touchDragged((int) x, (int) y, pointer);
        }

        @Override
        public void touchUp(float x, float y, int pointer) {
            super.touchUp(x, y, pointer);
            if (mGestureDetector != null) mGestureDetector.touchUp((int) x, (int) y, pointer, 0);
        }

        @Override
        public void onFocusChanged(boolean hasFocus) {
            // Only gaining focus restores the stored hint, replacing any error shown by
            // showErrorMessage; losing focus leaves the view as it is.
            if (hasFocus) {
                mHint.setHeader(mHintHeader);
                mHint.setBody(mHintBody);
            }
        }

        public void show() {
            // Empties the field and shows the hint view; PinPopup.show calls this on every show
            // and the change flow before each step.
            mEditText.setText("");
            mHint.show(null);
        }

        public void dismiss() {
            mHint.dismiss();
            mEditText.getInputManager().clearFocus();
        }

        @Override
        public void setVisibility(boolean visibility) {
            // Touchability follows visibility, so a hidden alert takes no touches.
            this.touchable = visibility;
            super.setVisibility(visibility);
        }

        public void setHint(String hintHeader, String hintBody) {
            // Stores the text as well as showing it, so onFocusChanged can bring it back after an
            // error.
            mHintHeader = hintHeader;
            mHintBody = hintBody;
            mHint.setHeader(mHintHeader);
            mHint.setBody(mHintBody);
        }

        public void setMessageViewClickListener(PopupMessageView.MessageViewClickListener listener) {
            mHint.setMessageViewClickListener(listener);
        }

        public void setPinEnteredCallback(PinEnteredCallback callback) {
            mPinEnteredCallback = callback;
        }

        public PinEnteredCallback getPinEnteredCallback() {
            return mPinEnteredCallback;
        }

        public void showErrorMessage(String header, String body) {
            // Changes only the view, not the stored hint, so the error stays until the edit text
            // next gains focus or setHint is called.
            mHint.setHeader(header);
            mHint.setBody(body);
        }

        public String getPin() {
            return mPin;
        }

        private void initGestureDetector() {
            mGestureDetector = new SingleTouchGestureDetector(new SingleTouchGestureDetector.GestureListener() {
                private int mLastYPanning;

                @Override
                public boolean touchDown(int x, int y, int pointer) {
                    return true;
                }

                @Override
                public boolean longPress(int x, int y) {
                    return false;
                }

                @Override
                public boolean tap(int x, int y, int count) {
                    return false;
                }

                @Override
                public boolean pan(int x, int y, int deltaX, int deltaY) {
                    // Keeps only the size of the latest vertical pan step, not a running total, so
                    // the fling check looks at the last movement before release.
                    mLastYPanning = Math.abs(deltaY);
                    return false;
                }

                @Override
                public boolean fling(float velocityX, float velocityY) {
                    // A fling is a swipe when 1.5 times its vertical speed exceeds the horizontal
                    // speed and both speed and last pan step pass the minimums. Example: velocityX
                    // 100, velocityY 80 gives 120 > 100, so it counts as vertical; positive
                    // velocityY maps to UP.
                    if (Math.abs(1.5f * velocityY) > Math.abs(velocityX) && Math.abs(velocityY) > MIN_FLING_VELOCITY && mLastYPanning > MIN_FLING_DISTANCE)
                        return notifySwipe(velocityY > 0 ? SwipeListener.Direction.UP : SwipeListener.Direction.DOWN);
                    return false;
                }
            });
        }

        private boolean notifySwipe(SwipeListener.Direction direction) {
            if (mSwipeListener != null)
                return mSwipeListener.onSwipe(direction);
            return false;
        }

        @Override
        public boolean keyDown(int keycode, int times) {
            // D-pad right clicks the hint when it has a click listener, which starts the
            // change-PIN flow without touch; other keys go to the edit text first, then the group.
            if (keycode == Keys.KEYCODE_DPAD_RIGHT && mHint.getActorClickListener() != null) {
                mHint.getActorClickListener().onActorClicked(mHint);
                return true;
            } else if (GdxHelper.keyDown(mEditText, keycode, times) || super.keyDown(keycode, times)) return true;
            return false;
        }

        @Override
        public boolean keyUp(int keycode) {
            if (Keys.likeChannelDownUp(keycode)) {
                // Keys matched by Keys.likeChannelDownUp act as swipes, those matching
                // likeChannelUp mapping to DOWN and the rest to UP; the result is the listener's
                // answer, false without one.
                return notifySwipe(Keys.likeChannelUp(keycode) ? SwipeListener.Direction.DOWN : SwipeListener.Direction.UP);
            } else if (GdxHelper.keyUp(mEditText, keycode) || super.keyUp(keycode)) return true;
            return false;
        }
    }
}

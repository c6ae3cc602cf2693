/*
 * Recognises two-finger swipes and pinches from touchDown, touchDragged and touchUp callbacks and
 * reports them as int codes to an OnMultitouchListener. A gesture starts when pointer 1 goes down
 * within TOUCH_TIMEOUT milliseconds of pointer 0. Each later drag updates the current positions,
 * and once both fingers have moved more than MIN_DISTANCE from their start points, the movement is
 * classified. A touchUp, a third pointer or a recognised gesture calls reset, so further drags are
 * ignored until pointer 1 goes down again. DefaultImpl maps the codes to GLListener actions.
 */
package tv.privara.frontstagesdk;

import com.badlogic.gdx.math.Vector2;

import tv.privara.frontstagesdk.util.MiscHelper;

public class MultiTouchGestureDetector {
    public static final int SWIP_UP = 0;
    public static final int SWIP_DOWN = 1;
    public static final int SWIP_LEFT = 2;
    public static final int SWIP_RIGHT = 3;
    public static final int PINCH_OUT = 4;
    public static final int PINCH_IN = 5;

    /**
     * Both limits are read from resources once, at class initialisation. MIN_DISTANCE is in
     * pixels; TOUCH_TIMEOUT is compared with currentTimeMillis differences.
     */
    private static final float MIN_DISTANCE = MiscHelper.getPixelDimen(R.dimen.multi_touch_min_distance); 
    private static final long TOUCH_TIMEOUT = MiscHelper.getInt(R.integer.multi_touch_timeout);

    private long mTouchTime;

    private final OnMultitouchListener mSwipeListener;
    private Vector2 mInitialFirstPointer = new Vector2();
    private Vector2 mInitialSecondPointer = new Vector2();
    private Vector2 mFirstPointer = new Vector2();
    private Vector2 mSecondPointer = new Vector2();
    /**
     * Set only by touchDown for pointers 0 and 1, and reset does not clear it. After a recognised
     * gesture, isMultiTouch therefore stays true until the next such touchDown.
     */
    private boolean mIsMultiTouch = false;
    private boolean mDoubleTouch = false;

    public static interface OnMultitouchListener {
        /**
         * Called when multitouch occurs.
         * Two fingers cause this event (mostly).
         * @param swipe
         * @return true if processing is done
         */
        boolean onTwoFingersAction(int swipe);

        public static class DefaultImpl implements OnMultitouchListener  {
            private final GLListener mGlListener;

            public DefaultImpl(GLListener g) {  
                mGlListener = g;
            }

            @Override
            public boolean onTwoFingersAction(int arg) {
                // Both vertical swipes open the zapping screen and both horizontal swipes act as
                // back. A pinch out brings the MENU layer to the front and a pinch in brings the
                // WATCHING layer. An unknown code returns false.
                boolean done = true;
                switch (arg) {
                    case SWIP_UP  :
                    case SWIP_DOWN :                    
                        mGlListener.startZappingScreen();
                        break;
                    case SWIP_LEFT:
                    case SWIP_RIGHT:
                        mGlListener.onBackPressed();
                        break;
                    case PINCH_OUT:
                        mGlListener.bringToFront(GLListener.LayerType.MENU, true);
                        break;
                    case PINCH_IN:
                        mGlListener.bringToFront(GLListener.LayerType.WATCHING, true); 
                        break;
                    default :
                        done = false;
                        break;
                }
                return done;
            }
        }
    }

    public MultiTouchGestureDetector(GLListener gl) { 
        this(new OnMultitouchListener.DefaultImpl(gl));
    }

    public MultiTouchGestureDetector(OnMultitouchListener l) { 
        mSwipeListener = l;
    }

    public boolean touchDown(float screenX, float screenY, int pointer) {
        // A third or later pointer cancels tracking and leaves the event unconsumed.
        if (pointer > 1) {
            reset();
            return false;
        }

        if (pointer == 0) {
            mInitialFirstPointer.set(screenX, screenY);
            mFirstPointer.set(screenX, screenY);
            mTouchTime = System.currentTimeMillis();
        }
        else {
            // With a timeout of T milliseconds, a second finger landing more than T milliseconds
            // after the first cancels the gesture instead of starting it.
            if ((System.currentTimeMillis() - mTouchTime) < TOUCH_TIMEOUT) {
                mInitialSecondPointer.set(screenX, screenY);
                mSecondPointer.set(screenX, screenY);
                mDoubleTouch = true;
            }
            else {
                reset();
            }
        }
        mIsMultiTouch = mDoubleTouch;
        return true;
    }

    public void touchUp(float x, float y, int pointer) {
        reset();
    }

    public boolean isMultiTouch() {
        return mIsMultiTouch;
    }

    public boolean touchDragged(float screenX, float screenY, int pointer) {
        // Any pointer other than 0 updates the second finger.
        if (pointer == 0)
            mFirstPointer.set(screenX, screenY);
        else
            mSecondPointer.set(screenX, screenY);

        if (mDoubleTouch && 
           (mSwipeListener != null)) { 

            // Both fingers must pass the threshold, so a single moving finger never triggers an
            // action.
            if ((mFirstPointer.dst(mInitialFirstPointer) > MIN_DISTANCE) &&
                (mSecondPointer.dst(mInitialSecondPointer) > MIN_DISTANCE)) {
                Vector2 swipeFirst = new Vector2(mFirstPointer);
                swipeFirst.sub(mInitialFirstPointer);
                Vector2 swipeSecond = new Vector2(mSecondPointer);
                swipeSecond.sub(mInitialSecondPointer);

                // Vector2.angle gives 0 to 360 degrees, and subtracting 180 puts a displacement
                // along negative x at 0. For example, (-100, 0) gives 0, so LEFT; (100, 0) gives
                // -180, so RIGHT; (0, -100) gives 90, so DOWN; (0, 100) gives -90, so UP. Both
                // fingers must fall in the same band, and angles of exactly ±45 or ±135 match no
                // swipe.
                float angle1 = swipeFirst.angle() - 180;
                float angle2 = swipeSecond.angle() - 180;
                if ((Math.abs(angle1) < 45) && (Math.abs(angle2) < 45)) {
                    reset(); 
                    mSwipeListener.onTwoFingersAction(SWIP_LEFT);
                    return true;
                }
                else if ((Math.abs(angle1) > 135) && (Math.abs(angle2) > 135)) {
                    reset(); 
                    mSwipeListener.onTwoFingersAction(SWIP_RIGHT);
                    return true;
                }
                else if ((angle1 > 45 && angle1 < 135) && (angle2 > 45 && angle2 < 135)) { 
                    reset(); 
                    mSwipeListener.onTwoFingersAction(SWIP_DOWN);
                    return true;
                }
                else if ((angle1 < -45 && angle1 > -135) && (angle2 < -45 && angle2 > -135)) { 
                    reset(); 
                    mSwipeListener.onTwoFingersAction(SWIP_UP);
                    return true;
                }

                // pointers moving in opposite directions: pinch
                double angle = Math.acos(swipeFirst.dot(swipeSecond) / (swipeFirst.len() * swipeSecond.len()));

                // Above 90 degrees the fingers move apart in direction, and the change in the gap
                // between them picks the pinch. For example, with fingers at (0,0) and (100,0)
                // moving to (-50,0) and (150,0), the vectors are opposite, the gap grows from 100
                // to 200, and PINCH_OUT fires. At 90 degrees or less nothing fires and tracking
                // continues.
                if (angle > (Math.PI / 2)) {
                    if (mSecondPointer.dst(mFirstPointer) - mInitialSecondPointer.dst(mInitialFirstPointer) > 0) {
                        reset();
                        mSwipeListener.onTwoFingersAction(PINCH_OUT);
                    }
                    else {
                        reset();
                        mSwipeListener.onTwoFingersAction(PINCH_IN);
                    }
                }
            }
        }

        // Reports whether a two-finger gesture is still being tracked. After a pinch, reset has
        // already run and this returns false, while swipes return true above.
        return mDoubleTouch;
    }

    public void reset() {
        // Clears only the tracking flag. The pointer positions and mIsMultiTouch are kept.
        mDoubleTouch = false;
    }
}

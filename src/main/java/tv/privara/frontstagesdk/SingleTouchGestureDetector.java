package tv.privara.frontstagesdk;

import android.os.SystemClock;
import android.view.ViewConfiguration;

/**
 * Detects taps, long presses, pans and flings of pointer 0. Coordinates are the ones the caller
 * passes in (actors pass their local coordinates, y up); pan deltas and fling velocities have the
 * same axes, e.g. a drag toward larger x gives positive deltaX.
 */
public class SingleTouchGestureDetector {
    /**
     * A touch that moves no further than this on either axis is still a tap.
     */
    private static final int TAP_SLOP = TheApplication.getAndroidViewConfiguration().getScaledTouchSlop();
    private static final long TAP_COUNT_INTERVAL = ViewConfiguration.getDoubleTapTimeout();
    private static final long LONG_PRESS_DURATION = ViewConfiguration.getLongPressTimeout();
    /**
     * The fling velocity is measured over the moves of roughly the last this many ms.
     */
    private static final long VELOCITY_WINDOW = 100;

    public interface GestureListener {
        /**
         * @return what touchDown of the detector returns
         */
        boolean touchDown(int x, int y, int pointer);

        /**
         * @param count 1 for a single tap, 2 for the second tap of a double tap and so on
         */
        boolean tap(int x, int y, int count);

        boolean longPress(int x, int y);

        /**
         * Velocities are in units per second.
         */
        boolean fling(float velocityX, float velocityY);

        /**
         * Deltas are the move since the previous pan, or since the touch for the first one.
         */
        boolean pan(int x, int y, int deltaX, int deltaY);
    }

    private final GestureListener mListener;

    private boolean mTouched = false;
    private boolean mPanning = false;

    private int mDownX;
    private int mDownY;
    private long mDownTime;
    private int mLastX;
    private int mLastY;

    private int mTapCount = 0;
    private int mLastTapX;
    private int mLastTapY;
    private long mLastTapTime;

    private int mWindowX;
    private int mWindowY;
    private long mWindowTime;
    private int mSampleX;
    private int mSampleY;
    private long mSampleTime;

    public SingleTouchGestureDetector(GestureListener listener) {
        mListener = listener;
    }

    /**
     * Starts a gesture. Called again during a touch it starts over from this point.
     */
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (pointer != 0)
            return false;

        mTouched = true;
        mPanning = false;
        mDownX = mLastX = mWindowX = mSampleX = x;
        mDownY = mLastY = mWindowY = mSampleY = y;
        mDownTime = mWindowTime = mSampleTime = SystemClock.uptimeMillis();
        return mListener.touchDown(x, y, pointer);
    }

    /**
     * Panning starts once the touch leaves the tap square; from then on every move is a pan.
     */
    public void touchDragged(int x, int y, int pointer) {
        if (pointer != 0 || !mTouched)
            return;

        addSample(x, y);
        if (!mPanning) {
            if (Math.abs(x - mDownX) <= TAP_SLOP && Math.abs(y - mDownY) <= TAP_SLOP)
                return;
            mPanning = true;
        }
        int deltaX = x - mLastX;
        int deltaY = y - mLastY;
        mLastX = x;
        mLastY = y;
        mListener.pan(x, y, deltaX, deltaY);
    }

    /**
     * Ends the gesture: a pan that was still moving ends as a fling, a touch held at least the
     * long press timeout is a long press, anything else a tap.
     */
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (pointer != 0 || !mTouched)
            return false;

        mTouched = false;
        addSample(x, y);
        if (mPanning) {
            mPanning = false;
            long duration = mSampleTime - mWindowTime;
            if (duration > 0 && (mSampleX != mWindowX || mSampleY != mWindowY)) {
                float velocityX = (mSampleX - mWindowX) * 1000f / duration;
                float velocityY = (mSampleY - mWindowY) * 1000f / duration;
                return mListener.fling(velocityX, velocityY);
            }
            return false;
        }

        if (mSampleTime - mDownTime >= LONG_PRESS_DURATION) {
            mTapCount = 0;
            return mListener.longPress(x, y);
        }

        boolean nextTap = mTapCount > 0 && mSampleTime - mLastTapTime <= TAP_COUNT_INTERVAL
                && Math.abs(x - mLastTapX) <= TAP_SLOP && Math.abs(y - mLastTapY) <= TAP_SLOP;
        mTapCount = nextTap ? mTapCount + 1 : 1;
        mLastTapX = x;
        mLastTapY = y;
        mLastTapTime = mSampleTime;
        return mListener.tap(x, y, mTapCount);
    }

    public boolean isPanning() {
        return mPanning;
    }

    /**
     * Keeps the start of the velocity window at most one sample older than VELOCITY_WINDOW ms.
     */
    private void addSample(int x, int y) {
        long time = SystemClock.uptimeMillis();
        if (time - mWindowTime > VELOCITY_WINDOW) {
            mWindowX = mSampleX;
            mWindowY = mSampleY;
            mWindowTime = mSampleTime;
        }
        mSampleX = x;
        mSampleY = y;
        mSampleTime = time;
    }
}

/*
 * Draws a horizontal seek bar made of a full-width duration track, an optional limit segment, a
 * progress segment and a thumb. Progress is clamped first to [0, duration] and then to [min limit,
 * max limit]. The listener is told only when the clamped value actually changes. Touches map their
 * x position to a share of the duration. `onMeasure` sizes the track and thumb, and `draw`
 * recomputes the segment widths each frame from the current duration, limits and progress.
 */
package tv.privara.frontstagesdk.widget;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.MiscHelper;

public class TimeLine extends Actor
{

	public static interface TimeLineChangeListener
	{
		/**
		 * `isUser` is true for touch-driven changes and for `setProgress(value, true)`.
		 */
		void onProgressChanges(TimeLine line, float progress, boolean isUser);

		/**
		 * `started` is true on touch type 0 and false on types 1 and 3.
		 */
		void onTrackingTouchChanged(TimeLine line, boolean started);
	}

	public static final float DEFAULT_MIN = 0f;
	public static final float DEFAULT_MAX = 100f;

	private final static int DURATION_HEIGHT = Math.round(MiscHelper.getDimen(R.dimen.timeline_duration_height));
	private final static int PROGRESS_HEIGHT = Math.round(MiscHelper.getDimen(R.dimen.timeline_progress_height));
	private final static int THUMB_WIDTH = Math.round(MiscHelper.getDimen(R.dimen.timeline_thumb_width));
	private final static int THUMB_HEIGHT = PROGRESS_HEIGHT * 2;

	private TimeLineChangeListener mChangeListener;

	private RectangleShape mDurationLine = new RectangleShape(null);
	private RectangleShape mProgressLine = new RectangleShape(null);
	private RectangleShape mLimitLine = new RectangleShape(null);
	private RectangleShape mThumb = new RectangleShape(null);

	private float mDuration = DEFAULT_MAX;
	private float mProgress = DEFAULT_MIN;
	private float mMinLimit = DEFAULT_MIN;
	private float mMaxLimit = DEFAULT_MAX;
	private boolean mIsSeekable = true;
	private boolean mIsTrackTouched = false;
	/**
	 * When true, `draw` also paints a segment from the min limit to the max limit beneath the
	 * progress segment.
	 */
	private boolean mDrawLimitLime = false;

	public TimeLine(String name)
	{
		super(name);
		setShouldBeInLayoutProcess(true);
		// The minimum height comes from the touch minimum size, and `onMeasure` never reports less
		// than that.
		setMinimumSize(0, MiscHelper.getTouchMinSize());

		mProgressLine.setColor(MiscHelper.colorFrom(R.color.active_color));
		mLimitLine.setColor(MiscHelper.colorFrom(200, 200, 200, 0xFF));
		mThumb.setColor(MiscHelper.colorFrom(R.color.active_color));
		// This is the value `setThumbVisible(false)` uses, so the thumb starts hidden. Progress is
		// already 0, so the following `setProgress` changes nothing and notifies no one.
		mThumb.setVisibility(3);
		setProgress(mProgress);
	}

	/**
	 * The content height is the progress height, or the larger thumb height when the thumb is
	 * visible, raised to the minimum height. For example, with a progress height of 4, a visible
	 * thumb gives 8, and a minimum of 48 then gives 48 before `resolveSize` applies the spec.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int contentHeight;

		mDurationLine.setSize(getMeasuredWidth(), DURATION_HEIGHT);
		mThumb.setSize(THUMB_WIDTH, THUMB_HEIGHT);

		contentHeight = PROGRESS_HEIGHT;

		if(mThumb.isVisible())
		{
			contentHeight = Math.max(THUMB_HEIGHT, PROGRESS_HEIGHT);
		}

		// check for min height

		contentHeight = Math.max(getMinimumHeight(), contentHeight);

		// resolve width/height
		setSize(
			resolveSize(getMeasuredWidth(), widthMeasureSpec),
			resolveSize(contentHeight, heightMeasureSpec));

	}

	public void setThumbVisible(boolean visible)
	{
		mThumb.setVisibility(visible ? 1 : 3);
		// Thumb visibility changes the height computed in `onMeasure`, so a new layout is needed.
		requestLayout();
	}

	public float getDuration()
	{
		return mDuration;
	}

	public void setDuration(float duration)
	{
		this.mDuration = duration;
		// This sets the max limit to the full new duration and replaces any earlier max limit.
		// Progress is not re-clamped until the next refresh.
		setMaxLimit(mDuration);
	}

	public float getProgress()
	{
		return mProgress;
	}

	public void setProgress(float progress)
	{
		setProgress(progress, false);
	}

	public void setProgress(float progress, boolean fromUser)
	{
		refreshProgress(progress, fromUser);
	}

	public void setChangeListener(TimeLineChangeListener listener)
	{
		this.mChangeListener = listener;
	}

	public boolean isSeekable()
	{
		return mIsSeekable;
	}

	public void setSeekable(boolean seekable)
	{
		this.mIsSeekable = seekable;
	}

	public float getMinLimit()
	{
		return mMinLimit;
	}

	public void setMinLimit(float minLimit)
	{
		this.mMinLimit = Math.max(minLimit, DEFAULT_MIN);
	}

	public float getMaxLimit()
	{
		return mMaxLimit;
	}

	public void setMaxLimit(float maxLimit)
	{
		// The cap uses the current duration, so call `setDuration` before setting a max limit.
		this.mMaxLimit = Math.min(maxLimit, mDuration);
	}

	public void setLimit(float minLimit, float maxLimit)
	{
		setMinLimit(minLimit);
		setMaxLimit(maxLimit);
	}

	/**
	 * When the bar is not seekable, every touch is ignored, including the end of a drag. Example:
	 * width 200, duration 100 and x 50 give 25 before clamping.
	 */
	@Override
	public void onTouchEvent(TouchEvent event)
	{
		if(!mIsSeekable)
			return;

		switch(event.type)
		{
			case 0:
				onTrackTouch(true);
				refreshProgress(mDuration * (event.x / (float)getMeasuredWidth()), true);
				break;
			case 2:
			case 4:
				refreshProgress(mDuration * (event.x / (float)getMeasuredWidth()), true);
				break;
			case 1:
			case 3:
				onTrackTouch(false);
				break;
		}
	}

	/**
	 * Example: with duration 100, min 10 and max 60, a value of 80 stays 80 and then becomes 60,
	 * while -5 becomes 0 and then 10.
	 */
	protected float clapmValue(float value)
	{
		float clamped = Math.min(Math.max(DEFAULT_MIN, value), mDuration);
		return Math.min(Math.max(mMinLimit, clamped), mMaxLimit);
	}

	protected void onTrackTouch(boolean pressed)
	{
		this.mIsTrackTouched = pressed;
		if(mChangeListener != null)
			mChangeListener.onTrackingTouchChanged(this, pressed);
	}

	public boolean isTrackTouched()
	{
		return mIsTrackTouched;
	}

	/**
	 * Because of the equality check, repeated moves that resolve to the same value do not fire the
	 * listener.
	 */
	protected void refreshProgress(float pos, boolean fromUser)
	{
		float newProgress = clapmValue(pos);
		if(newProgress != mProgress)
		{
			mProgress = newProgress;
			onProgressChanged(fromUser);
		}
	}

	protected void onProgressChanged(boolean fromUser)
	{
		if(mChangeListener != null)
			mChangeListener.onProgressChanges(this, mProgress, fromUser);
	}

	public void setDrawLimitLime(boolean drawLimitLime)
	{
		mDrawLimitLime = drawLimitLime;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha)
	{

		// moving progress if needed
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Example: width 200, duration 100, min limit 10 and progress 40 give a left offset of 20
		// and a progress width of 80 − 20 = 60, so the segment starts at the min limit.
		int minLimitLineLeft = (int)((float)(width * mMinLimit) / mDuration);

		mProgressLine.setSize((int)((float)(width * mProgress) / mDuration) - minLimitLineLeft, PROGRESS_HEIGHT);
		if(mDrawLimitLime)
			mLimitLine.setSize((int)((float)(width * mMaxLimit) / mDuration) - minLimitLineLeft, PROGRESS_HEIGHT);

		int yOffset = (height - mProgressLine.getMeasuredHeight()) / 2;
		float alpha = color.a * parentAlpha;
		int left = getLeft();
		int top = getBottom();

		mDurationLine.setPosition(left, top + yOffset);
		mDurationLine.draw(batch, alpha);

		if(mDrawLimitLime)
		{
			mLimitLine.setPosition(left + minLimitLineLeft, top + yOffset);
			mLimitLine.draw(batch, alpha);
		}

		mProgressLine.setPosition(left + minLimitLineLeft, top + yOffset);
		mProgressLine.draw(batch, alpha);

		if(mThumb.visible)
		{
			// The thumb's right edge is placed at the end of the progress segment, but never left
			// of where the segment starts.
			mThumb.setPosition(
				left + minLimitLineLeft + Math.max(0, mProgressLine.getMeasuredWidth() - mThumb.getMeasuredWidth()),
				top + yOffset);
			mThumb.draw(batch, alpha);
		}
	}
}

/*
 * Acts as a Picasso target image: loaded or failed bitmaps go through `updateImage`, which picks
 * the real bitmap, a placeholder resource or a cached no-image bitmap and can fade the result in.
 * A privately held spinner is measured, centered in `onLayout` and drawn over the image while no
 * bitmap is set, and `setImageBitmap` switches it on or off. `Recycler` cancels the pending
 * request and clears the bitmap when a list reuses the actor.
 */
package tv.privara.frontstagesdk.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.BitmapCache;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.widget.list.AbsList;

/**
 * Actor to work with Picasso to load web images
 * 
 */
public class WebImage extends ImageActor implements Target
{

	/**
	 * Duration of fade in or out animation in seconds
	 */
	public static final float FADE_ANIMATION_DURATION = 0.15f;

	/**
	 * List's recycler listener for {@link WebImage} to stop load image request when recycle item and clear its
	 * content
	 *
	 */
	public static class Recycler implements AbsList.ActorRecyclerListener
	{
		@Override
		public void onActorRecycled(AbsList list, Actor actor)
		{
			if(actor instanceof WebImage)
			{
				// The request is cancelled first, so a load still in progress is not delivered to
				// the reused actor.
				Picasso picasso = Picasso.with(TheApplication.getAppContext());
				WebImage image = ((WebImage)actor);

				picasso.cancelRequest(image);
				image.recylce();
			}
		}
	}

	/**
	 * This holds the caller's scale type. `updateImage` restores it each time, because the
	 * no-image case overrides the scale type through `super` without changing this field.
	 */
	private ScaleType mConstScaleType;
	private int mPlaceHolderResId = 0;
	private boolean mUseFadeAnimation = true;
	/**
	 * Kept so that a fade still running can be removed before a new one starts.
	 */
	private Action mFadeInAction;
	private Spinner mSpinner;
	private int mSpinnerXOffset;
	private int mSpinnerYOffset;

	public WebImage(String name)
	{
		super(name);
		touchable = false;
		mConstScaleType = getScaleType();

		mSpinner = new Spinner(null);
		mSpinner.setDesiredSize(-2, -2);
		mSpinner.setSpinnerStyle(Spinner.SpinnerStyle.MEDIUM);
	}

	@Override
	public void setScaleType(ScaleType scaleType)
	{
		mConstScaleType = scaleType;
		super.setScaleType(mConstScaleType);
	}

	@Override
	protected void onAttachedToStage() 
	{
		// The spinner is drawn only by this actor's `draw`, so stage attach and detach are
		// forwarded to it by hand.
		super.onAttachedToStage();
		mSpinner.onAttachedToStage();
	} 
	
	@Override
	protected void onDetachedFromStage() 
	{
		super.onDetachedFromStage();
		mSpinner.onDetachedFromStage();
	} 

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mSpinner.measure(
			ActorMeasureSpec.makeMeasureSpec(getMeasuredWidth(), Integer.MIN_VALUE),
			ActorMeasureSpec.makeMeasureSpec(getMeasuredHeight(), Integer.MIN_VALUE));
	}

	@Override
	public void onLayout(int x, int y)
	{
		super.onLayout(x, y);
		mSpinner.layoutingMeasured();
		// Example: width 100 and spinner width 40 give an offset of 30, which centers the spinner.
		mSpinnerXOffset = Math.round((getMeasuredWidth() - mSpinner.getMeasuredWidth()) * 0.5f);
		mSpinnerYOffset = Math.round((getMeasuredHeight() - mSpinner.getMeasuredHeight()) * 0.5f);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap){
		super.setImageBitmap(bitmap);
		// The spinner is hidden once a bitmap is set and shown again when it is cleared, for
		// example by `recylce`.
		mSpinner.setVisibility(bitmap != null ? 3 : 1);
	}

	/**
	 * Set place holder resource
	 *
	 * @param resId
	 */
	public void setPlaceHolderResId(int resId)
	{
		mPlaceHolderResId = resId;
	}
	
	/**
	 * A null or recycled bitmap gives the placeholder with a fade when one is set, or otherwise
	 * the no-image bitmap scaled `CENTER_INSIDE`. A real bitmap fades in only when nothing is
	 * shown yet, so swapping one loaded image for another does not blink.
	 */
	private void updateImage(Bitmap bitmap)
	{
		setScaleType(mConstScaleType);
		if (bitmap == null || bitmap.isRecycled())
		{
			if(mPlaceHolderResId != 0)
			{
				setImageResource(mPlaceHolderResId);
				fadeInImage();
			}
			else
			{
				super.setScaleType(ScaleType.CENTER_INSIDE);
				setImageBitmap(BitmapCache.getNoImageBitmap());
			}
		}
		else
		{
			if (getBitmap() == null)
			{
				fadeInImage();
			}
			setImageBitmap(bitmap);
		}
	}

	private void fadeInImage()
	{
		if (mUseFadeAnimation)
		{
			// Alpha is zeroed before the fade starts, so the image appears from fully transparent.
			color.a = 0f;
			if(mFadeInAction != null)
			{
				removeAction(mFadeInAction, true);
			}
			mFadeInAction = FadeIn.$(FADE_ANIMATION_DURATION);
			action(mFadeInAction);
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha)
	{
		// The spinner is drawn after the image so it sits on top.
		super.draw(batch, parentAlpha);
		
		if(mSpinner.isVisible())
		{
			mSpinner.setPosition(getLeft() + mSpinnerXOffset, getBottom() + mSpinnerYOffset);
			mSpinner.draw(batch, parentAlpha);
		}
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable)
	{
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
	{
		// A bitmap with no bytes, or with both dimensions zero, is treated like a failed load.
		if(bitmap.getByteCount() == 0 ||
				(bitmap.getWidth() == 0 && bitmap.getHeight() == 0))
		{
			Log.w(Log.GL, "Bitmap has bad parameters");
			updateImage(null);
		}
		else
		{
			updateImage(bitmap);
		}
	}

	@Override
	public void onBitmapFailed(int errorResId)
	{
		// An error resource of 0 passes null, which leads to the placeholder or no-image path.
		updateImage(errorResId != 0 ? BitmapCache.getCachedBitmapFromResource(errorResId) : null);
	}

	/**
	 * Free resources
	 */
	public void recylce(){
		setImageBitmap(null);
	}

	/**
	 * Set if need to fade image
	 * @param useFade
	 */
	public void setUseFadeAnimation(boolean useFade){
		mUseFadeAnimation = useFade;
	}
}

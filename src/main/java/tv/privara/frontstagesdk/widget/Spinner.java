/*
 * Draws an animated loading indicator whose frames are textures fetched by index from the bitmap
 * and texture caches. The static calcSpinnerIndex advances one clock shared by all spinners and,
 * while at least one spinner is attached to a stage, copies the current frame into a single shared
 * TextureRegion, so every spinner shows the same frame. Each instance only measures and lays out:
 * onMeasure sizes it from frame 0 and the chosen style, onLayout fits that frame into the measured
 * box, and draw paints the shared region there.
 */
package tv.privara.frontstagesdk.widget;

import android.view.Gravity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.BitmapCache;
import tv.privara.frontstagesdk.cache.TextureCache;
import tv.privara.frontstagesdk.util.MiscHelper;

public class Spinner extends Actor {

	/**
	 * Each style carries a pixel size read from a dimension resource; onMeasure uses it as an
	 * upper bound on the spinner's width and height.
	 */
	public static enum SpinnerStyle {

		SMALL(SMALL_SIZE),
		MEDIUM(MEDIUM_SIZE),
		LARGE(LARGE_SIZE);

		private int mSize;

		private SpinnerStyle(int size) {
			mSize = size;
		}

		public int getSize() {
			return mSize;
		}
	}

	private static final int SMALL_SIZE = MiscHelper.getPixelDimen(R.dimen.spinner_small_size);
	private static final int MEDIUM_SIZE = MiscHelper.getPixelDimen(R.dimen.spinner_medium_size);
	private static final int LARGE_SIZE = MiscHelper.getPixelDimen(R.dimen.spinner_large_size);

	public static final int FRAME_COUNT = BitmapCache.SPINNER_FRAMES_COUNT;
	/**
	 * Frame duration in seconds, converted from the millisecond integer resource.
	 */
	private static final float FRAME_DURATION = MiscHelper.getInt(R.integer.spinner_frame_timeout_ms) / 1000f;
	/**
	 * Length of one full animation cycle in seconds; the shared clock wraps at this value.
	 */
	private static final float FRAME_LIMIT = FRAME_COUNT * FRAME_DURATION;
	/**
	 * Static, so one animation clock drives every spinner instance.
	 */
	private static float mStateTime = 0;

	/**
	 * Frame 0, loaded once per instance and used only for measuring and fitting; the frame
	 * actually drawn comes from sSharedTextureRegion.
	 */
	private final Texture mTexture;
	private Rectangle mDrawingRect;
	private boolean mLayouted = false;
	private SpinnerStyle mSpinnerStyle;

	/**
	 * Number of spinners attached to a stage, kept by onAttachedToStage and onDetachedFromStage;
	 * frame updates are skipped while it is zero.
	 */
	private static int sSpinnerRefs;
	private static TextureRegion sSharedTextureRegion = new TextureRegion();

	RectangleShape mShapeActor;
	public boolean debugLayout;

	public Spinner(String name) {
		super(name);
		mSpinnerStyle = SpinnerStyle.LARGE;
		mDrawingRect = new Rectangle();
		debugLayout = false;
		mTexture = getTexture(0);
		touchable = false;
		setShouldBeInLayoutProcess(true);
	}

	public static Spinner createDefaultProgressBar(SpinnerStyle size, boolean showNow) {
		Spinner spinner = new Spinner(null);
		spinner.setDesiredSize(-2, -2);
		spinner.setSpinnerStyle(size);
		spinner.setVisibility(showNow ? 1 : 3);
		spinner.setGravity(Gravity.CENTER);
		return spinner;
	}

	/**
	 * Adds delta to the shared clock, subtracting one cycle when it passes FRAME_LIMIT, then picks
	 * the frame from elapsed time. For example, with 8 frames of 0.05 s the cycle is 0.4 s, and a
	 * clock of 0.23 s gives (int)(0.23 / 0.05) = 4, so frame 4. The modulo keeps the index in
	 * range when the clock sits exactly at the limit.
	 */
	public static void calcSpinnerIndex(float delta) {
		mStateTime += delta;
		if(mStateTime > FRAME_LIMIT) {
			mStateTime -= FRAME_LIMIT;
		}
		if(sSpinnerRefs > 0) {
			final int frameIndex = (int)((mStateTime / FRAME_DURATION)) % FRAME_COUNT;
			sSharedTextureRegion.setRegion(getTexture(frameIndex));
		}
	}

	private static Texture getTexture(int frameIndex) {
		return TextureCache.getInstance().getTexture(BitmapCache.getSpinnerFrame(frameIndex), false);
	}

	@Override
	protected void onAttachedToStage() {
		super.onAttachedToStage();
		sSpinnerRefs++;
	}

	@Override
	protected void onDetachedFromStage() {
		super.onDetachedFromStage();
		sSpinnerRefs--;
	}

	/**
	 * Does nothing until onLayout has set mLayouted, so mDrawingRect stays empty before the first
	 * layout. Scales the texture to fit inside the measured box while keeping its aspect ratio,
	 * then centres it. Example: a 64x64 texture in a 100x80 box has ratio 1 against 1.25, so it
	 * scales by 80/64 = 1.25 to 80x80, offset by (10, 0).
	 */
	protected void calculateBounds() {
		if (mTexture != null && mLayouted) {
			// The origin is half the texture size, not half the actor size; draw uses it only on
			// the scaled or rotated path.
			originX = mTexture.getWidth() / 2.0f;
			originY = mTexture.getHeight() / 2.0f;
			final int layoutWidth = getMeasuredWidth();
			final int layoutHeight = getMeasuredHeight();
			final int texWidth = mTexture.getWidth();
			final int texHeight = mTexture.getHeight();

			final float textureAspectRatio = (float) texWidth / texHeight;
			final float layoutAspectRatio = (float) layoutWidth / layoutHeight;
			final float scale;
			if (textureAspectRatio >= layoutAspectRatio) {
				scale = (float) layoutWidth / texWidth;
			} else {
				scale = (float) layoutHeight / texHeight;
			}
			final int scaledWidth = Math.round(texWidth * scale);
			final int scaledHeight = Math.round(texHeight * scale);
			final int deltaWidth = Math.round((layoutWidth - scaledWidth) / 2.0f);
			final int deltaHeight = Math.round((layoutHeight - scaledHeight) / 2.0f);
			mDrawingRect.set(deltaWidth, deltaHeight, scaledWidth, scaledHeight);
		}
	}

	/**
	 * Requests a new layout only when the style really changes, because the style size feeds
	 * onMeasure.
	 */
	public void setSpinnerStyle(SpinnerStyle spinnerStyle) {
		if (mSpinnerStyle != spinnerStyle) {
			mSpinnerStyle = spinnerStyle;
			requestLayout();
		}
	}

	@Override
	public void draw(SpriteBatch spriteBatch, float parentAlpha) {
		if (debugLayout) {
			if (mShapeActor == null) {
				mShapeActor = new RectangleShape(null);
				mShapeActor.setColor(new Color(1, 0, 0, 0.5f));
			}
			mShapeActor.setPosition((int)x, (int)y);
			mShapeActor.setSize(getMeasuredWidth(), getMeasuredHeight());
			mShapeActor.draw(spriteBatch, color.a * parentAlpha);
		}
		// The shared region has no texture until calcSpinnerIndex has run at least once with a
		// spinner attached, so nothing is drawn before then.
		if (sSharedTextureRegion != null && sSharedTextureRegion.getTexture() != null) {
			spriteBatch.setColor(this.color.r, this.color.g, this.color.b, this.color.a * parentAlpha);
			// With no scale or rotation the frame goes into the fitted rectangle from
			// calculateBounds; otherwise it is drawn over the actor's full width and height around
			// the origin.
			if (this.scaleX == 1f && this.scaleY == 1f && this.rotation == 0.0f) {
				spriteBatch.draw(sSharedTextureRegion, x + mDrawingRect.getX(), y + mDrawingRect.getY(), mDrawingRect.getWidth(), mDrawingRect.getHeight());
			} else {
				spriteBatch.draw(sSharedTextureRegion, x, y, originX, originY,
						width, height, scaleX, scaleY, rotation);
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured size is the texture size, raised to the minimum size, then capped by the style
		// size; for example, a 96-pixel texture with a 64-pixel style measures 64. If the frame 0
		// texture is null, no size is set.
		final int minimumWidth = getMinimumWidth();
		final int minimumHeight = getMinimumHeight();
		if (mTexture != null) {
			final int intrinsicWidth = Math.max(minimumWidth, mTexture.getWidth());
			final int intrinsicHeight = Math.max(minimumHeight, mTexture.getHeight());
			final int iconSize = mSpinnerStyle.getSize();
			final int measuredWidth = Math.min(iconSize, intrinsicWidth);
			final int measuredHeight = Math.min(iconSize, intrinsicHeight);
			setSize(resolveSize(measuredWidth, widthMeasureSpec), 
					resolveSize(measuredHeight, heightMeasureSpec));
		}
	}

	@Override
	public void onLayout(int l, int t) {
		mLayouted = true;
		calculateBounds();
	}
}

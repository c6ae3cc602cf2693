/*
 * Draws a bitmap or texture inside the actor's measured box. A bitmap from setImageResource or
 * setImageBitmap is turned into a texture through the texture cache, and setTexture stores it and
 * calls calculateBounds. calculateBounds picks the source region and the destination rectangle for
 * the scale type, but only once onLayout has run. onMeasure sizes the actor from the texture
 * region, optionally keeping its aspect ratio on one axis, and draw re-fetches a missing texture
 * before drawing the region offset by the actor position.
 */
package tv.privara.frontstagesdk.widget;

import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.BitmapCache;
import tv.privara.frontstagesdk.cache.TextureCache;
import tv.privara.frontstagesdk.util.SimpleObjectCounter;

/**
 * Actor that draws a bitmap or texture, scaled according to its {@link ScaleType}.
 */
public class ImageActor extends Actor {
    /**
     * Created only when the debug-mode policy is on and null otherwise, so every use must check
     * for null first, as setImageBitmap does.
     */
    public static SimpleObjectCounter<Bitmap> mBitmaps;
    public static SimpleObjectCounter<AbstractScreen> sBScreens;
    
    static {
        if (TheApplication.getPolicies().isDebugMode()) {
            mBitmaps = new SimpleObjectCounter<Bitmap>();
            sBScreens = new SimpleObjectCounter<AbstractScreen>();
        }
    }

    public static enum ScaleType {
        FIT_XY, FIT_CENTER, CENTER_CROP, CENTER_INSIDE
    };

    public static enum KeepAspect {
        None, Horizontal, Vertical
    };

    /**
     * Zero means no resource.
     */
    private int mResource = 0;
    private Texture mTexture;
    private TextureRegion mTextureRegion = new TextureRegion();
    private Bitmap mBitmap = null;
    private boolean mHasMipmap = false;
    private Rectangle mDrawingRect = new Rectangle();
    /**
     * Set by the first onLayout; until then calculateBounds returns at once because the measured
     * size is not known yet.
     */
    private boolean mLayouted = false;
    private KeepAspect mKeepAspect = KeepAspect.None;
    private ScaleType mScaleType = ScaleType.FIT_CENTER;

    public ImageActor(String name) {
        super(name);

        setShouldBeInLayoutProcess(true);
    }

    /**
     * Only a changed id reloads, so passing the same id twice does not fetch the bitmap again;
     * zero clears the image.
     */
    public void setImageResource(int resource) {
        if (mResource != resource) {
            mResource = resource;

            if (mResource != 0) {
                setImageBitmap(BitmapCache.getBitmapFromResource(resource));
            } else {
                setImageBitmap(null);
            }
        }
    }

    public int getResource() {
        return mResource;
    }

    public void setImageBitmap(Bitmap bmp) {
        if (mBitmap != bmp) {
        	if (bmp != null && mBitmaps != null) mBitmaps.addObject(bmp);
        	// A recycled old bitmap counts as 0x0, so any live new bitmap then differs in size and
        	// may trigger layout.
        	boolean hadOldBitmap = mBitmap != null && !mBitmap.isRecycled();
            int oldWidth = hadOldBitmap ? mBitmap.getWidth() : 0;
            int oldHeight = hadOldBitmap ? mBitmap.getHeight() : 0;

            mBitmap = bmp;

            // Clearing first makes the following setTexture count as a change and rerun
            // calculateBounds, even when the cache returns the texture already held.
            setTexture(null, false);

            updateTextureFromBitmap();

            boolean bitmapExists = mBitmap != null && !mBitmap.isRecycled();
			// Layout is requested only when the bitmap size changed and the measured size differs
			// from the desired size; for example, swapping one 100x50 bitmap for another 100x50
			// bitmap requests nothing.
			if (bitmapExists &&
                    (mBitmap.getWidth() != oldWidth || mBitmap.getHeight() != oldHeight)) {
                if (mMeasuredWidth != getDesiredWidth() || mMeasuredHeight != getDesiredHeight())
                	requestLayout();
            }
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * A zero handle is treated as a lost texture, so draw re-fetches it from the cache as long as
     * the bitmap is still alive.
     */
    private void updateTextureIfNeeded() {
        if (mTexture == null || mTexture.getTextureObjectHandle() == 0) updateTextureFromBitmap();
    }

    private void updateTextureFromBitmap() {
        // A null or recycled bitmap leaves the current texture as it is.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            boolean needGenMipMap = shouldGenMipMap();

            setTexture(TextureCache.getInstance().getTexture(mBitmap, needGenMipMap), false);
        }
    }

    private boolean shouldGenMipMap() {
        return mHasMipmap;
    }

    public void setTexture(Texture texture) {
        setTexture(texture, true);
    }

    /**
     * Internal bitmap changes pass false and handle layout themselves; the one-argument form
     * always requests layout. With a null texture the region's texture is cleared too, so draw and
     * onMeasure skip the image.
     */
    public void setTexture(Texture texture, boolean requestLayout) {
        if (mTexture != texture) {
            mTexture = texture;
            if (mTexture != null)
                mTextureRegion.setRegion(mTexture);
            else
                mTextureRegion.setTexture(null);

            calculateBounds();

            if (requestLayout) requestLayout();
        }
    }

    public Texture getTexture() {
        return mTexture;
    }

    public ScaleType getScaleType() {
        return mScaleType;
    }

    public void setScaleType(ScaleType type) {
        if (mScaleType != type) {
            mScaleType = type;

            requestLayout();
        }
    }

    protected void calculateBounds() {
        if (mTexture == null || !mLayouted) return;

        // Resetting to the full texture each time keeps an earlier crop from carrying over to
        // another scale type.
        mTextureRegion.setRegion(0, 0, mTexture.getWidth(), mTexture.getHeight());
        originX = mTexture.getWidth() / 2f;
        originY = mTexture.getHeight() / 2f;

        int actorWidth = getMeasuredWidth();
        int actorHeight = getMeasuredHeight();

        int textureWidth = mTexture.getWidth();
        int textureHeight = mTexture.getHeight();

        float fActorWidth = (float) actorWidth;
        float fActorHeight = (float) actorHeight;
        float fActorAspect = fActorWidth / fActorHeight;
        float fTextureWidth = (float) textureWidth;
        float fTextureHeight = (float) textureHeight;
        float fTextureAspect = fTextureWidth / fTextureHeight;

        float s = 1;
        float x = 0, y = 0;
        int w, h;

        switch (mScaleType) {
            case FIT_XY:
                mDrawingRect.set(0, 0, fActorWidth, fActorHeight);
                break;

            // For example, actor 200x100 and texture 400x400: 40000 > 80000 fails, so s = 0.5, w =
            // h = 200, tw = 400, th = 200, x = 0, y = 100. The source region (0,100,400,200) is
            // drawn into the whole 200x100 actor.
            case CENTER_CROP:
                // Compute scaling ratio - distinguish between crop and letterbox
                if ((actorHeight * textureWidth) > (actorWidth * textureHeight)) {
                    s = fActorHeight / fTextureHeight;
                } else {
                    s = fActorWidth / fTextureWidth;
                }

                // Scale to gain a pixel-addressable destination rectangle
                w = Math.round(fTextureWidth * s);
                h = Math.round(fTextureHeight * s);

                // Texture part that fits the actor, cropped evenly on both sides
                int tw = Math.round(fTextureWidth * fActorWidth / w);
                int th = Math.round(fTextureHeight * fActorHeight / h);
                x = Math.round((textureWidth - tw) * 0.5f);
                y = Math.round((textureHeight - th) * 0.5f);

                mTextureRegion.setRegion(Math.round(x), Math.round(y), tw, th);

                mDrawingRect.set(0, 0, fActorWidth, fActorHeight);
                break;

            case CENTER_INSIDE:
            {
                // Original size is smaller than view - use no scaling and center
                if (textureWidth <= actorWidth && textureHeight <= actorHeight) {
                    s = 1;
                } else { // Otherwise scale down uniformly (preserves aspect ratio)
                    s = Math.min(fActorWidth / fTextureWidth, fActorHeight / fTextureHeight);
                }

                w = Math.round(fTextureWidth * s);
                h = Math.round(fTextureHeight * s);
                x = (fActorWidth - fTextureWidth * s) * 0.5f;
                y = (fActorHeight - fTextureHeight * s) * 0.5f;
                // Adding 0.5 before the int cast rounds the non-negative offsets to the nearest
                // pixel.
                x += 0.5f;
                y += 0.5f;

                mDrawingRect.set((int)x, (int)y, w, h);
            }
            break;

            case FIT_CENTER:
            default:
                // For example, actor 200x100 and texture 400x100: the aspect 4 is at least 2, so s
                // = 0.5, w = 200, h = 50, x = 0, y = 25, letterboxing above and below.
                if (fTextureAspect >= fActorAspect) {
                    s = fActorWidth / fTextureWidth;
                } else {
                    s = fActorHeight / fTextureHeight;
                }

                w = Math.round(fTextureWidth * s);
                h = Math.round(fTextureHeight * s);
                x = Math.round((actorWidth - w) / 2.0f);
                y = Math.round((actorHeight - h) / 2.0f);

                mDrawingRect.set(Math.round(x), Math.round(y), w, h);
                break;
        }
    }

    /**
     * Created on first use and only while debugLayout is set.
     */
    RectangleShape mShapeActor;
    public boolean debugLayout = false;

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
    	// A half-transparent box the size of the measured actor, drawn before the image so it sits
    	// underneath.
    	if (debugLayout) {
    		if (mShapeActor == null) {
    			mShapeActor = new RectangleShape(null);
                mShapeActor.setColor(new Color(1f, 0, 1f, 0.5f));
    		}
    		mShapeActor.setPosition((int)x, (int)y);
        	mShapeActor.setSize(getMeasuredWidth(), getMeasuredHeight());
        	mShapeActor.draw(batch, color.a * parentAlpha);
    	}
    	
    	// Must run before the null check so that a lost texture is restored in the same frame.
    	updateTextureIfNeeded();

        if (mTexture == null || mTextureRegion.getTexture() == null) return;

        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // Without scale or rotation a plain draw is enough; otherwise scaling and rotation pivot
        // on the centre of the drawing rectangle.
        if (scaleX == 1f && scaleY == 1f && rotation == 0f)
            batch.draw(mTextureRegion,
                    x + mDrawingRect.getX(), y + mDrawingRect.getY(), mDrawingRect.getWidth(),
                    mDrawingRect.getHeight());
        else
            batch.draw(mTextureRegion,
                    x + mDrawingRect.getX(), y + mDrawingRect.getY(), mDrawingRect.getWidth() / 2,
                    mDrawingRect.getHeight() / 2, mDrawingRect.getWidth(), mDrawingRect.getHeight(),
                    scaleX,
                    scaleY, rotation);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = getMinimumWidth();
        int desiredHeight = getMinimumHeight();

        int widthMode = ActorMeasureSpec.getMode(widthMeasureSpec);
        int heightMode = ActorMeasureSpec.getMode(heightMeasureSpec);

        if (mTexture != null && mTextureRegion.getTexture() != null) {
            // For CENTER_CROP the region may already be the cropped part from the last
            // calculateBounds, not the whole texture.
            desiredWidth = Math.max(desiredWidth, mTextureRegion.getRegionWidth());
            desiredHeight = Math.max(desiredHeight, mTextureRegion.getRegionHeight());
        }

        // 1073741824 is the exact measure mode
        if (mKeepAspect == KeepAspect.Horizontal
                && widthMode != 1073741824
                && mTextureRegion.getTexture() != null) {
            // Height is resolved first and width follows; for example, a 400x200 region and a
            // resolved height of 50 give a width of 100, unless the minimum width is larger.
            float aspect = (float) mTextureRegion.getRegionWidth()
                    / mTextureRegion.getRegionHeight();
            int h = resolveSize(desiredHeight, heightMeasureSpec);
            int w = Math.max(getMinimumWidth(), Math.round(h * aspect));
            setSize(w, h);
        } else if (mKeepAspect == KeepAspect.Vertical
                && heightMode != 1073741824
                && mTextureRegion.getTexture() != null) {
            // Width is resolved first and height follows; for example, a 400x200 region and a
            // width of 300 give a height of 150.
            float aspect = (float) mTextureRegion.getRegionWidth()
                    / mTextureRegion.getRegionHeight();
            int w = resolveSize(desiredWidth, widthMeasureSpec);
            int h = Math.max(getMinimumHeight(), Math.round(w / aspect));
            setSize(w, h);
        } else {
            setSize(resolveSize(desiredWidth, widthMeasureSpec),
                    resolveSize(desiredHeight, heightMeasureSpec));
        }
    }

    /**
     * Every layout recomputes the bounds for the new measured size.
     */
    @Override
    public void onLayout(int width, int height) {
        mLayouted = true;
        calculateBounds();
    }

    public KeepAspect getKeepAspect() {
        return mKeepAspect;
    }

    /**
     * Requests no layout, so the change applies at the next measure.
     */
    public void setKeepAspect(KeepAspect keepAspect) {
        mKeepAspect = keepAspect;
    }

    /**
     * Affects only textures fetched after this call.
     */
    public void setHasMipmap(boolean hasMipmap) {
        mHasMipmap = hasMipmap;
    }
}

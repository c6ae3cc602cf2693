/*
 * Draws a solid rectangle in its actor color by stretching a shared 1×1 opaque white bitmap, so
 * the batch tint alone decides the visible color. Before each draw, the texture for that bitmap is
 * fetched again from TextureCache if the region has no texture or its GL handle is 0. Blending can
 * be switched off for opaque fills, and in that case the parent alpha is ignored.
 */
package tv.privara.frontstagesdk.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.cache.TextureCache;
import tv.privara.frontstagesdk.util.MiscHelper;

public class RectangleShape extends Actor {

	/**
	 * Built once at class load and shared by all instances as the source of their texture.
	 */
	private static Bitmap sBitmap;
	static {
		sBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(sBitmap);
		// opaque white
		canvas.drawColor(0xFFFFFFFF);
	}

	private TextureRegion mTextureRegion;
	private boolean mDisableBlending;

	public RectangleShape(String name) {
		super(name);
		// The region starts without a texture; draw attaches one on first use.
		mTextureRegion = new TextureRegion();
		mDisableBlending = false;
		setShouldBeInLayoutProcess(true);
	}

	public void setColor(int resId) {
		setColor(MiscHelper.colorFrom(resId));
	}

	public void setColor(Color color) {
		// Copies the components into this actor's color, so later changes to the argument do not
		// affect the shape.
		this.color.set(color);
	}

	public void setDisableBlending(boolean disable) {
		mDisableBlending = disable;
	}

	private void updateTextureIfNeeded() {
		// in case texture was freed
		if (mTextureRegion.getTexture() == null || mTextureRegion.getTexture().getTextureObjectHandle() == 0)
			mTextureRegion.setRegion(TextureCache.getInstance().getTexture(sBitmap, false));
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		updateTextureIfNeeded();
		if (visible && mTextureRegion != null && mTextureRegion.getTexture() != null) {
			// With blending off, only the shape's own alpha is used and the parent's fade is
			// ignored.
			batch.setColor(color.r, color.g, color.b, mDisableBlending ? color.a : color.a * parentAlpha);
			if (mDisableBlending)
				batch.disableBlending();
			// The short draw call is used when there is no scale or rotation; otherwise the
			// origin, scale and rotation are passed through.
			if (scaleX == 1 && scaleY == 1 && rotation == 0) {
				batch.draw(mTextureRegion, x, y, width, height);
			} else {
				batch.draw(mTextureRegion, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
			}
			// Blending is restored after the draw so that later actors in the same batch blend
			// normally.
			if (mDisableBlending)
				batch.enableBlending();
		}
	}
}

/*
 * Loads three distance-field bitmap fonts whose asset paths come from string resources, and hands
 * them out through one eagerly created shared instance. load must run, with the libGDX file system
 * ready, before any getter is used, since each getter returns null until then. Calling load again
 * replaces the fonts. All three fonts go through loadFont with mip set, so each gets a mipmapped
 * texture.
 */
package tv.privara.frontstagesdk.util;

import android.content.res.Resources;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import tv.privara.frontstagesdk.R;

public class BitmapFonts {

	private static BitmapFonts sInstance = new BitmapFonts();
	
	private BitmapFont mFont35;
	private BitmapFont mFont45;
	private BitmapFont mFont75;
	
	public static BitmapFonts getInstance() {
		return sInstance;
	}
	
	public void load(Resources res) {
		final String thinFont = res.getString (R.string.thin_font_asset);
		final String bookFont = res.getString (R.string.book_font_asset);
		final String boldFont = res.getString (R.string.bold_font_asset);
		
		mFont35 = loadFont (thinFont, true);
		mFont45 = loadFont (bookFont, true);
		mFont75 = loadFont (boldFont, true);
	}
	
	public BitmapFont getBold () {
		return mFont75;
	}
	
	public BitmapFont getBook () {
		return mFont45;
	}
	
	/**
	 * Returns the font loaded from the thin font asset.
	 */
	public BitmapFont getExLt() {
		return mFont35;
	}
	
	/**
	 * An empty or null path throws before any file is read. The font data is parsed unflipped and
	 * its page image is loaded from the internal path that data names. With mip set, the texture
	 * minifies trilinearly, integer positioning is turned off, and the font is marked as a
	 * distance-field font with a spread of 4.
	 */
	private BitmapFont loadFont (String fntAsset, boolean mip) {
		if (TextUtils.isEmpty (fntAsset)) {
			throw new IllegalArgumentException ("Font not set");
		}

		BitmapFont.BitmapFontData fntData = new BitmapFont.BitmapFontData (Gdx.files.internal(fntAsset), false);
		Texture texture = new Texture (Gdx.files.internal(fntData.getImagePath()), mip);
		texture.setUsedForFont (mip);
		texture.setFilter(mip ? Texture.TextureFilter.MipMapLinearLinear : Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		BitmapFont font = new BitmapFont (fntData, new TextureRegion (texture), !mip);
		if (mip) {
			font.setDistanceFieldFont(true);
			font.setDistanceFieldFontSpread(4);
		}
		return font;
	}
	
}

/*
 * Decodes drawable resources into Bitmaps and keeps them in three in-memory stores. The first is a
 * byte-sized LRU cache keyed by resource id, used by the full-size and height-scaled loaders. The
 * second is a map of soft references behind the no-image fallback. The third is an array of
 * spinner animation frames. The resource loaders return the shared no-image bitmap when decoding
 * fails, but that bitmap itself and spinner frames can still be null. Drawable names are resolved
 * to ids with Resources.getIdentifier, which returns 0 when nothing matches.
 */
package tv.privara.frontstagesdk.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.opengl.GLUtils;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;

import com.squareup.picasso.Utils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.model.Household;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;

public class BitmapCache {

	/**
	 * Budget in bytes: half of the memory cache size that Picasso's Utils computes for this
	 * device.
	 */
	private static final int RES_CACHE_SIZE = Utils.calculateMemoryCacheSize(TheApplication.getAppContext()) / 2;
	/**
	 * sizeOf reports each entry's byte count, so the LRU evicts by total pixel memory rather than
	 * by entry count. A single bitmap larger than the whole budget is evicted right after it is
	 * put.
	 */
	private static LruCache<Integer, Bitmap> sResourceBitmapCache = new LruCache<Integer, Bitmap>(RES_CACHE_SIZE) {
		
		@Override
		protected int sizeOf(Integer key, Bitmap value) {
			return value.getByteCount();
        }
		
	};
	
    /**
     * Both values are in bytes because of the sizeOf override above.
     */
    public static int getResCacheSize() { return sResourceBitmapCache.size(); }
    public static int getResCacheMaxSize() { return sResourceBitmapCache.maxSize(); }
	
	public static final int SPINNER_FRAMES_COUNT = MiscHelper.getInt(R.integer.spinner_frame_count);
	
	/**
	 * Filled lazily by getSpinnerFrame; a null or recycled slot is decoded again on the next
	 * access.
	 */
	private static Bitmap[] sSpinnerFrames = new Bitmap[SPINNER_FRAMES_COUNT];
	/**
	 * Soft references let the garbage collector drop these bitmaps under memory pressure. Entries
	 * are never removed, so a cleared reference just leads to a fresh decode.
	 */
	private static HashMap<Integer, SoftReference<Bitmap>> sCachedBitmaps = new HashMap<>();
	
	/**
	 * -1 means no rating and yields 0. Any other value looks up the drawable named pr_level_ plus
	 * the rating, e.g. pr_level_16 for 16, and gives 0 if none exists.
	 */
	public static int getPrLevelDrawable(int parentalRating) {
		if (parentalRating != -1) {
			Resources resources = TheApplication.getAppContext().getResources();
			String packageName = TheApplication.getAppContext().getPackageName();
	        return resources.getIdentifier("pr_level_" + parentalRating, "drawable", packageName);
		}
		return 0;
	}
	
	/**
	 * Falls back to the no-image drawable when there is no logged-in household, it has no
	 * currency, or no currency_ drawable matches.
	 */
	public static int getCurrencyDrawable() {
		Household household = TheApplication.getAuthManager().getUser();
		if (household != null) {
			String cCode = household.getCurrency();
			if (cCode != null) {
				int res = getCurrencyDrawable(cCode);
				if (res != 0) {
					return res;
				}
			}
		}
		
		return R.drawable.no_image_res_error;
	}
	
	public static int getCurrencyDrawable(String code) {
		try {
			if (code != null) {
				Resources resources = TheApplication.getAppContext().getResources();
				String packageName = TheApplication.getAppContext().getPackageName();
		        // The code is lower-cased, so "EUR" looks up currency_eur.
		        return resources.getIdentifier("currency_" + code.toLowerCase(), "drawable", packageName);
			}
		} catch (Resources.NotFoundException e) {
			Log.e(Log.UTIL, "Currency code not found, code = ", code);
		}
		
		return 0;
	}
	
	public static int getDrawable(String resId) {
		if (!TextUtils.isEmpty(resId)) {
			try {
				Resources resources = TheApplication.getAppContext().getResources();
				String packageName = TheApplication.getAppContext().getPackageName();
		        // getIdentifier signals a missing name by returning 0, and callers pass that on as
		        // the id.
		        return resources.getIdentifier(resId, "drawable", packageName);
			} catch (Resources.NotFoundException e) {
				Log.e(Log.UTIL, "Drawable not found, id = ", resId);
			}
		}
		
		return 0;
	}
	
	public static Bitmap getScaledBitmapFromResourceWithHeight(int id, int reqHeight, Bitmap.Config preferredConfig) {
		return getScaledBitmapFromResourceWithHeight(id, reqHeight, preferredConfig, true);
	}
	
	/**
	 * Synchronously loads a Bitmap resource scaled to the given height
	 * @param id Resource id
	 * @param reqHeight Height of output Bitmap in pixels
	 * @param preferredConfig
	 * @return
	 */
	public static Bitmap getScaledBitmapFromResourceWithHeight(int id, int reqHeight, Bitmap.Config preferredConfig, boolean addToCache) {
		// Try to load from cache
		Bitmap ret = sResourceBitmapCache.get(id);
		// The cache key is the resource id only, without the height. A recycled bitmap counts as a
		// miss and is decoded again.
		if (ret != null && !ret.isRecycled()) {
			return ret;
		}
		
		// Not in cache; load store and return
		Resources res = TheApplication.getAppContext().getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		// First pass reads only the dimensions; a non-positive outHeight means the resource could
		// not be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, options);
		if (options.outHeight <= 0) {
			return getNoImageBitmap();
		}
		
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = preferredConfig;
		options.inScaled = true;
		// Using the source height as the source density and the requested height as the target
		// density makes the decoder scale both axes by reqHeight / outHeight. For example, a
		// 400x200 image with reqHeight 100 decodes as 200x100.
		options.inDensity = options.outHeight;
		options.inTargetDensity = reqHeight;
		
		ret = BitmapFactory.decodeResource(res, id, options);
		
		if (ret != null) {
			// Для Android <= 4.1.1 предпочтительным конфигом может быть даже ALPHA_8, но GLUtils на некоторых устройствах его не понимают
			if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) && preferredConfig.equals(Bitmap.Config.ALPHA_8)) {
				try {
					GLUtils.getType(ret); // Упадет с IllegalArgumentException, если не понимает. 
				} catch (IllegalArgumentException ex) {
					Log.w(Log.GL, "illegal bitmap type ; changing config to ARGB_8888");
					// The retry goes through the overload that passes addToCache true, so the
					// ARGB_8888 copy is stored under this id whatever the caller asked.
					ret = getScaledBitmapFromResourceWithHeight(id, reqHeight, Bitmap.Config.ARGB_8888);
					
					if (ret == null) {
						return getNoImageBitmap();
					}
				}
			}

			// Only successful decodes are cached; the no-image fallbacks never enter the LRU.
			if (addToCache) {
				sResourceBitmapCache.put(id, ret);
			}
		} else {
			ret = getNoImageBitmap();
		}
		
		return ret;
	}
	
	public static Bitmap getBitmapFromResource(int id, Bitmap.Config preferredConfig) {
		return getBitmapFromResource(id, preferredConfig, true);
	}
	
	/**
	 * Synchronously loads Bitmap resource
	 * @param id Resource id
	 * @param preferredConfig
	 * @return Bitmap
	 */
	public static Bitmap getBitmapFromResource(int id, Bitmap.Config preferredConfig, boolean addToCache){
		// Try to load from cache
		Bitmap ret = sResourceBitmapCache.get(id);
		// Same id-only lookup as the scaled loader; a recycled hit is treated as a miss.
		if (ret != null && !ret.isRecycled()) {
			return ret;
		}
		
		// Not in cache; load store and return
		ret = tryDecodeResourceWithoutPremultiplied(id, preferredConfig);
		
		if (ret != null) {
			if (addToCache) {
				sResourceBitmapCache.put(id, ret);
			}
		} else {
			ret = getNoImageBitmap();
		}
		
		return ret;
	}
	
	public static Bitmap getBitmapFromResource(int id){
		return getBitmapFromResource(id, Bitmap.Config.ARGB_8888);
	}
	
	public static Bitmap getCachedBitmapFromResource(int resId) {
		Bitmap bitmap = null;
		// A missing entry and a cleared soft reference both leave bitmap null and lead to a fresh
		// decode.
		SoftReference<Bitmap> reference = sCachedBitmaps.get(resId);
		if (reference != null) {
			bitmap = reference.get();
		}
		if (bitmap == null) {
			bitmap = tryDecodeResourceWithoutPremultiplied(resId); 
			if (bitmap == null) {
				// A failed decode retries once with the no-image id. If that resource also fails,
				// the call returns null, which ends the recursion.
				return resId == R.drawable.no_image_res_error ? null : getCachedBitmapFromResource(R.drawable.no_image_res_error);
			}
			// Failed decodes are not stored, so a broken id is decoded again on every call.
			sCachedBitmaps.put(resId, new SoftReference<>(bitmap));
		}
		return bitmap;
	}
	
	public static Bitmap getNoImageBitmap() {
		return getCachedBitmapFromResource(R.drawable.no_image_res_error);
	}
	
	/**
	 * no must be in 0..SPINNER_FRAMES_COUNT-1. The resource name is 1-based, so frame 0 loads the
	 * prefix string followed by 1.
	 */
	public static Bitmap getSpinnerFrame(int no) {
		Bitmap frame = sSpinnerFrames[no];
		if (frame == null || frame.isRecycled()) {
			String resId = TextHelper.getString(R.string.spinner_resource_prefix) + (no + 1);
			// Frames are decoded as ALPHA_8, keeping only alpha. A failed lookup or decode stores
			// null, which is retried on the next call.
			frame = tryDecodeResourceWithoutPremultiplied(getDrawable(resId), Bitmap.Config.ALPHA_8);
			sSpinnerFrames[no] = frame;
		}
		return frame;
	}
	
	private static Bitmap tryDecodeResourceWithoutPremultiplied(int id) {
		return tryDecodeResourceWithoutPremultiplied(id, Bitmap.Config.ARGB_8888);
	}
	
	private static Bitmap tryDecodeResourceWithoutPremultiplied(int id, Bitmap.Config preferredConfig) {
		Resources res = TheApplication.getAppContext().getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = preferredConfig;
		// inPremultiplied exists from API 19 (KITKAT); switching it off keeps color channels
		// unmultiplied by alpha. Older versions always decode premultiplied.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			options.inPremultiplied = false;
		}
		
		return BitmapFactory.decodeResource(res, id, options);
	}
	
	private static Bitmap decodeSampledBitmapFromResource(int id, int reqWidth, int reqHeight) {
	    // First decode with inJustDecodeBounds=true to check dimensions
		Resources res = MiscHelper.getResources();
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, id, options);
	    
	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	
	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeResource(res, id, options);
	}
	
	/**
	 * Worked example: a 1920x1080 source with a 480x270 request gives halves of 960x540. Since 960
	 * > 480 and 540 > 270, the size becomes 2. Then 480 is not greater than 480, so 2 is returned
	 * and the image decodes at 960x540. A source already within the request returns 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    int height = options.outHeight;
	    int width = options.outWidth;
	    int inSampleSize = 1;
	    
	    if (height > reqHeight || width > reqWidth) {
	        int halfHeight = height / 2;
	        int halfWidth = width / 2;
	        
	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }
	    
	    return inSampleSize;
	}
	
	/**
	 * Generates vertical black gradient bitmap of the given size
	 * @param width
	 * @param height
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap createGradientBitmap(int width, int height) {
		// Colors run from fully transparent (alpha 0) at the top to opaque black at the bottom;
		// CLAMP holds the end colors outside that range.
		LinearGradient gradient = new LinearGradient(0, 0, 0, height, 0x000000, 0xff000000, Shader.TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setShader(gradient);
		// ALPHA_8 stores only the alpha channel, so the result is an opacity mask rising from 0 at
		// the top to full at the bottom.
		Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8); 
		Canvas c = new Canvas(ret);
		c.drawRect(new RectF(0, 0, width, height), paint);
		return ret;
	}
	
}

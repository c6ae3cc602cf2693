/*
 * Factory helpers for the ExoPlayer subtitle overlay. On API 19 and later the SubtitleLayout takes
 * its style and font scale from the system captioning settings; below that it uses the default
 * style at scale 1. createLayout supplies layout params that fill the parent, anchored
 * bottom-center, with margins from dimension resources.
 */
package tv.privara.frontstagesdk.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.accessibility.CaptioningManager;
import android.widget.FrameLayout;

import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.SubtitleLayout;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.MiscHelper;

class SubsView {
	
	/**
	 * Holds only static helpers, so it cannot be instantiated.
	 */
	private SubsView() {}
	
	/**
	 * The lint suppression relies on the API 19 helpers being reached only behind the KITKAT check
	 * below.
	 */
	@SuppressLint("NewApi")
	public static SubtitleLayout create(Context context) {
		SubtitleLayout view = new SubtitleLayout(context);
		
		CaptionStyleCompat subsCompat = CaptionStyleCompat.DEFAULT;
		float subsFontScale = 1;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			subsFontScale = getCaptionFontScaleV19(context);
			subsCompat = getCaptionStyleCompatV19(context);
		}
		
		view.setStyle(subsCompat);
		view.setFontScale(subsFontScale);
		
		return view;
	}

	
	/**
	 * CaptioningManager exists only from API 19, so this must not be called on older versions.
	 */
	@TargetApi(19)
	public static float getCaptionFontScaleV19(Context context) {
		return ((CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE)).getFontScale();
	}
	
	@TargetApi(19)
	public static CaptionStyleCompat getCaptionStyleCompatV19(Context context) {
	  // Converts the user's system caption style into ExoPlayer's compat style.
	  return CaptionStyleCompat.createFromCaptionStyle(((CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE)).getUserStyle());
	}
	
	public static FrameLayout.LayoutParams createLayout() {
        // MATCH_PARENT in both directions, so the margins set below mark out the area where
        // subtitles are drawn.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        int bottomMargin = MiscHelper.getPixelDimen(R.dimen.player_subs_margin_bottom);
        int rightMargin = MiscHelper.getPixelDimen(R.dimen.player_subs_margin_right);
        // setMargins takes left, top, right, bottom in that order.
        params.setMargins(MiscHelper.getPixelDimen(R.dimen.player_subs_margin_left), MiscHelper.getPixelDimen(R.dimen.player_subs_margin_top),
                rightMargin, bottomMargin);
        
        return params;
	}
}

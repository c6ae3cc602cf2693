/*
 * Scales pixel dimensions by screen height against a 360 dp reference, and looks up and caches the
 * system navigation bar height. The display metrics and scale factor are computed once, when the
 * class loads.
 */
package tv.privara.frontstagesdk.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import tv.privara.frontstagesdk.TheApplication;

public class SizeHelper {

    private static final float DEFAULT_DP_HEIGHT = 360;
    private static final DisplayMetrics displayMetrics = MiscHelper.getResources().getDisplayMetrics();
    private static final float DISPLAY_HEIGHT_DP = displayMetrics.heightPixels / displayMetrics.density;
    /**
     * For example, 1080 px at density 2 gives 540 dp and a factor of 1.5; 720 px at density 2
     * gives exactly 1.
     */
    private static final float HEIGHT_KOEF = DISPLAY_HEIGHT_DP / DEFAULT_DP_HEIGHT;
    private static int sNavigationBarHeight = -1;

    public static int getDPScaledDimen(int pixelsResId) {
        int dimen = MiscHelper.getPixelDimen(pixelsResId);
        return getDPScaledDimenSize(dimen);
    }

    public static int getDPScaledDimenSize(int dimen) {
        // Larger screens are damped: with a factor of 1.5, 100 px becomes round(0.9 × 1.5 × 100) =
        // 135. With a factor of 0.8, no damping applies and the result is 80.
        final float heightScale = HEIGHT_KOEF > 1f ? 0.9f : 1f;
        return Math.round(heightScale * HEIGHT_KOEF * dimen);
    }

    public static int getNavigationBarHeight() {
        // -1 marks "not looked up yet"; 0 is a real cached result meaning neither system resource
        // exists.
        if (sNavigationBarHeight == -1) {
            Resources resources = TheApplication.getAppContext().getResources();
            // getIdentifier returns 0 for a missing resource; the landscape value is tried before
            // the plain navigation_bar_height.
            int id = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
            if (id > 0) {
                sNavigationBarHeight = resources.getDimensionPixelSize(id);
            } else {
                int id1 = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (id1 > 0) {
                    sNavigationBarHeight = resources.getDimensionPixelSize(id1);
                } else {
                    sNavigationBarHeight = 0;
                }
            }
        }

        return sNavigationBarHeight;
    }
}

package tv.privara.frontstagesdk.player;

/**
 * How the video picture is fitted into the player view. ExoHelper maps it onto the view's own
 * scaling.
 */
public enum VideoScalingMode {
    /** Whole picture visible, with bars where the aspect ratios differ. */
    ASPECT_FIT,
    /** View filled, picture cropped where the aspect ratios differ. */
    ASPECT_FILL;

    public static boolean isValid(VideoScalingMode mode) {
        return mode != null;
    }
}

/*
 * Hosts one SurfaceView for video and sizes it inside this layout from the video's dimensions and
 * a chosen scaling mode. Callers report the video size and pixel aspect ratio, may cap the surface
 * size and pick or cycle the mode, and each change that alters state requests a new layout.
 * onMeasure first measures normally, which gives the surface its match-parent size, and then
 * overrides the surface's measured size. LETTERBOX fits the whole picture inside the layout,
 * PANSCAN covers the layout and overflows on one axis, and ORIGINAL uses the video's own pixel
 * size. Until a positive aspect ratio is known, the surface keeps the default measurement.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

public class ScalableVideoFrameLayout extends FrameLayout {
    
    private final VideoSurfaceView videoView;

    /**
     * A value of 0 or less means no cap; the caps are checked only in PANSCAN mode.
     */
    private int maxVideoViewWidth;
    private int maxVideoViewHeight;

    private float videoPixelWidthAspectRatio;
    /**
     * Display aspect ratio, equal to width times pixel ratio divided by height. It stays 0 until
     * the first valid size arrives, and that value makes onMeasure skip resizing.
     */
    private float videoAspectRatio;

    private int videoHeight;
    private int videoWidth;

    private Scaling scaling = Scaling.LETTERBOX;

    public enum Scaling {
        LETTERBOX, PANSCAN, ORIGINAL;
    }

    public ScalableVideoFrameLayout(Context context) {
        super(context);
        videoView = addVideoView();
    }
    
    public ScalableVideoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = addVideoView();
    }

    public View getVideoView() {
        return videoView;
    }

    public void setVideoViewMaxSize(int width, int height) {
        if (height != maxVideoViewHeight || width != maxVideoViewWidth) {
            maxVideoViewHeight = height;
            maxVideoViewWidth = width;
            requestLayout();
        }
    }

    public void setVideoSizeAttributes(int width, int height) {
        setVideoSizeAttributes(width, height, 1f);
    }

    public void setVideoSizeAttributes(int width, int height, float pixelWidthAspectRatio) {
        // Non-positive sizes are ignored, and an unchanged triple triggers no layout.
        if (width > 0
            && height > 0
            && (width != videoWidth
                || height != videoHeight
                || pixelWidthAspectRatio != videoPixelWidthAspectRatio)) {
            // For example, 720×576 with pixel ratio 1.4222 gives 1024/576 ≈ 1.778.
            videoAspectRatio = height > 0 ? (width * pixelWidthAspectRatio) / height : 1f;
            videoPixelWidthAspectRatio = pixelWidthAspectRatio;
            videoHeight = height;
            videoWidth = width;
            requestLayout();
        }
    }

    public final float getVideoPixelWidthAspectRatio() {
        return videoPixelWidthAspectRatio;
    }

    public final float getVideoAspectRatio() {
        return videoAspectRatio;
    }

    public final void setScaling(Scaling scaling) {
        // Null is ignored, so the current mode is kept.
        if (scaling != null && this.scaling != scaling) {
            this.scaling = scaling;
            requestLayout();
        }
    }

    public final Scaling getScaling() {
        return scaling;
    }

    /**
     * Cycles ORIGINAL to LETTERBOX to PANSCAN and back to ORIGINAL.
     */
    public void toggleScaling() {
        switch (scaling) {
            case ORIGINAL:
                setScaling(Scaling.LETTERBOX);
                break;
            case LETTERBOX:
                setScaling(Scaling.PANSCAN);
                break;
            case PANSCAN:
                setScaling(Scaling.ORIGINAL);
                break;
        }
    }

    /**
     * Both converters round to the nearest pixel, and toHeight relies on the ratio being positive,
     * which onMeasure checks first.
     */
    private static int toWidth(int height, float videoAspectRatio) {
        return Math.round(height * videoAspectRatio);
    }
    
    private static int toHeight(int width, float videoAspectRatio) {
        return Math.round(width / videoAspectRatio);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (videoAspectRatio <= 0) {
            return;
        }

        final int measuredHeight = getMeasuredHeight();
        if (measuredHeight == 0) {
            return;
        }
        final int measuredWidth  = getMeasuredWidth();

        final int videoViewWidth;
        final int videoViewHeight;

        if (scaling == Scaling.LETTERBOX) {
            // A ratio below 1 is a portrait picture, so width is derived from the full height and
            // the picture falls back to full width if it would be too wide. For example, a
            // 1920×1080 layout with a 4:3 video (1.333) takes the other branch: h =
            // round(1920/1.333) = 1440 exceeds 1080, so the surface becomes 1440×1080.
            if (1 > videoAspectRatio) {
                final int w = toWidth(measuredHeight, videoAspectRatio);
                if (w > measuredWidth) {
                    videoViewWidth  = measuredWidth;
                    videoViewHeight = toHeight(measuredWidth, videoAspectRatio);
                } else {
                    videoViewHeight = measuredHeight;
                    videoViewWidth  = w;
                }
            } else {
                final int h = toHeight(measuredWidth, videoAspectRatio);
                if (h > measuredHeight) {
                    videoViewWidth  = toWidth(measuredHeight, videoAspectRatio);
                    videoViewHeight = measuredHeight;
                } else {
                    videoViewHeight = toHeight(measuredWidth, videoAspectRatio);
                    videoViewWidth  = measuredWidth;
                }
            }
        } else if (scaling == Scaling.PANSCAN) {
            // This is the mirror of letterbox and keeps the larger of the two fits. With the same
            // 1920×1080 layout and 4:3 video, 1080 > 1440 is false, so the surface becomes
            // 1920×1440.
            if (1 > videoAspectRatio) {
                final int w = toWidth(measuredHeight, videoAspectRatio);
                if (measuredWidth > w) {
                    videoViewWidth  = measuredWidth;
                    videoViewHeight = toHeight(measuredWidth, videoAspectRatio);
                } else {
                    videoViewHeight = measuredHeight;
                    videoViewWidth  = w;
                }
            } else {
                final int h = toHeight(measuredWidth, videoAspectRatio);
                if (measuredHeight > h) {
                    videoViewWidth  = toWidth(measuredHeight, videoAspectRatio);
                    videoViewHeight = measuredHeight;
                } else {
                    videoViewHeight = toHeight(measuredWidth, videoAspectRatio);
                    videoViewWidth  = measuredWidth;
                }
            }

            // If the pan-scan size passes a positive cap on either axis, the method returns here
            // and the surface keeps its match-parent measurement from super.onMeasure.
            if ((maxVideoViewWidth > 0 && videoViewWidth > maxVideoViewWidth)
                || (maxVideoViewHeight > 0 && videoViewHeight > maxVideoViewHeight)) {
                return;
            }
        } else if (scaling == Scaling.ORIGINAL) {
            // The layout size plays no part here. Only the width is scaled by the pixel ratio, so
            // 720×576 at 1.4222 becomes 1024×576.
            videoViewHeight = videoHeight;
            videoViewWidth  = Math.round(videoWidth * videoPixelWidthAspectRatio);
        } else {
            return;
        }
        
        int videoViewHeightMeasureSpec = MeasureSpec.makeMeasureSpec(videoViewHeight, MeasureSpec.EXACTLY);
        int videoViewWidthMeasureSpec = MeasureSpec.makeMeasureSpec(videoViewWidth, MeasureSpec.EXACTLY);

        videoView.applyMeasuredDimentions(videoViewWidthMeasureSpec, videoViewHeightMeasureSpec);
    }

    private VideoSurfaceView addVideoView() {
        VideoSurfaceView videoViewProxy = new VideoSurfaceView(getContext());
        // The surface is added centered with match-parent size, so any size that onMeasure leaves
        // unchanged fills the layout.
        addView(videoViewProxy, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return videoViewProxy;
    }

    private final class VideoSurfaceView extends SurfaceView {

        public VideoSurfaceView(Context context) {
            super(context);
        }

        public void applyMeasuredDimentions(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }

    }

}

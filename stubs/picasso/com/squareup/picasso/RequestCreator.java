// Stand-in for Picasso's RequestCreator as the app's fork has it (inBitmap added).
package com.squareup.picasso;

/** One image request; each setter changes this request and returns it. */
public class RequestCreator {
    private final Picasso picasso;
    final String url;
    int targetWidth;
    int targetHeight;
    boolean onlyScaleDown;
    boolean centerCrop;
    boolean centerInside;
    boolean inBitmap;
    int errorResId;

    RequestCreator(Picasso picasso, String url) {
        this.picasso = picasso;
        this.url = url;
    }

    /** Scales the image to this size; a 0 dimension follows the image's aspect ratio. */
    public RequestCreator resize(int targetWidth, int targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        return this;
    }

    /** Only shrinks the image, never enlarges it. */
    public RequestCreator onlyScaleDown() {
        onlyScaleDown = true;
        return this;
    }

    /** Scales to cover the resize box and crops what lies outside it. */
    public RequestCreator centerCrop() {
        centerCrop = true;
        return this;
    }

    /** Scales to fit inside the resize box. */
    public RequestCreator centerInside() {
        centerInside = true;
        return this;
    }

    /**
     * Decodes into a mutable bitmap, the kind BitmapFactory can reuse. No bitmap is reused here:
     * a cached one may still be shown.
     */
    public RequestCreator inBitmap(boolean inBitmap) {
        this.inBitmap = inBitmap;
        return this;
    }

    /** Resource id handed to {@link Target#onBitmapFailed(int)} when loading fails. */
    public RequestCreator error(int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

    /**
     * Delivers a memory-cached image at once; otherwise calls onPrepareLoad, loads in the
     * background and delivers the result on the libGDX thread (the main thread without one).
     */
    public void into(Target target) {
        picasso.enqueue(this, target);
    }

    String key() {
        return url + '|' + targetWidth + 'x' + targetHeight + (onlyScaleDown ? "d" : "")
                + (centerCrop ? "c" : "") + (centerInside ? "i" : "");
    }
}

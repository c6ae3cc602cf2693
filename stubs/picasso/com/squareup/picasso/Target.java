// Stand-in for Picasso's Target as the app's fork has it (a failure reports the error resource id).
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/** Receives the result of {@link RequestCreator#into(Target)}. */
public interface Target {
    void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from);

    /** @param errorResId the id given to {@link RequestCreator#error(int)}, or 0 */
    void onBitmapFailed(int errorResId);

    void onPrepareLoad(Drawable placeHolderDrawable);
}

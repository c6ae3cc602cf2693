// Stand-in for the VK SDK's VKUploadImage.
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

/** An image to attach to a post. */
public class VKUploadImage {
    public final Bitmap image;
    public final VKImageParameters parameters;

    public VKUploadImage(Bitmap image, VKImageParameters parameters) {
        this.image = image;
        this.parameters = parameters;
    }
}

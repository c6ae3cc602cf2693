// Stand-in for the VK SDK's VKImageParameters.
package com.vk.sdk.api.photo;

/** How an attached image is encoded for upload. */
public class VKImageParameters {
    public final String imageType;
    public final float quality;

    private VKImageParameters(String imageType, float quality) {
        this.imageType = imageType;
        this.quality = quality;
    }

    public static VKImageParameters jpgImage(float quality) {
        return new VKImageParameters("jpg", quality);
    }
}

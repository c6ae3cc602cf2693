// Stand-in for the VK SDK's VKShareDialogBuilder: logs what it is asked to share and reports success.
package com.vk.sdk.dialogs;

import android.app.FragmentManager;
import android.util.Log;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKUploadImage;

/**
 * Unlike the VK SDK, show opens no dialog and posts nothing: it logs the text and image sizes,
 * then reports success with a counter-based id.
 */
public class VKShareDialogBuilder {
    private static int sPostCount;

    private CharSequence mText;
    private VKUploadImage[] mImages;
    private VKShareDialogListener mListener;

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();

        void onVkShareError(VKError error);
    }

    public VKShareDialogBuilder setText(CharSequence text) {
        mText = text;
        return this;
    }

    public VKShareDialogBuilder setAttachmentImages(VKUploadImage[] images) {
        mImages = images;
        return this;
    }

    public VKShareDialogBuilder setShareDialogListener(VKShareDialogListener listener) {
        mListener = listener;
        return this;
    }

    /** Logs the text and images, then hands a new post id to the listener. */
    public void show(FragmentManager manager, String tag) {
        StringBuilder images = new StringBuilder();
        for (VKUploadImage image : mImages != null ? mImages : new VKUploadImage[0]) {
            images.append(' ').append(image.image != null ? image.image.getWidth() + "x" + image.image.getHeight() : "none")
                    .append(' ').append(image.parameters.imageType);
        }
        Log.i("VKShareDialog", "share text \"" + mText + "\", images:" + images);
        if (mListener != null) {
            mListener.onVkShareComplete(++sPostCount);
        }
    }
}

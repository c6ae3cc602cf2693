/*
 * Shares a text message with one image to VKontakte through the VK share dialog. onSharingStarted
 * calls prepareData, which builds the bitmap on a worker thread and returns to the UI thread in
 * onDataPrepared. That initializes the SDK and either launches login, whose result comes back
 * through onActivityResult, or opens the dialog directly in onAuthCompleted. Message and bitmap
 * are copied into fields so the dialog reads them rather than mPost. Dialog completion, cancel and
 * any VK error end in onSharingCompleted.
 */
package tv.privara.frontstagesdk.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.util.Log;

public class VKSocialNetwork extends SocialNetwork<VKPost> {

    private static final String APP_ID = TheApplication.getConfigManager().getVkontakteAppId();
    private static final String NAME_ID = "VK";
    private static final String VK_SCOPE[] = {"wall", "photos"};
    
    private String mMessageToPost = null;
    private Bitmap mBitmapToPost = null;
    
	public VKSocialNetwork(Activity activity, SocialUIHelper socialUIHelper) {
		super(activity, SocialNetworkManager.SocialNetworkType.VKONTAKTE, APP_ID, NAME_ID, socialUIHelper);
	}
	
	@Override
	protected void onSharingStarted(VKPost post) {
		super.onSharingStarted(post);
		prepareData();
	}
	
	private void prepareData() {
        // Bitmap can be created for a long time, run thread for this
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                mMessageToPost = mPost.message;
                // A failed or missing image still yields the default share bitmap from
                // createBitmapToPost.
                mBitmapToPost = createBitmapToPost(mPost.contentImageUrl, getActivity().getResources());
                // back to UI thread and continue post
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDataPrepared();
                    }
                });
            }
            
        }).start();
    }

    private void onDataPrepared() {
        // APP_ID must be numeric: share() only ensured it is non-empty, and Integer.valueOf throws
        // NumberFormatException otherwise.
        VKSdk.customInitialize(getActivity(), Integer.valueOf(APP_ID), null);
        if (!VKSdk.isLoggedIn()) {
            // Login opens another activity; its result reaches onActivityResult through
            // SocialUIHelper, where a returned token continues to onAuthCompleted.
            VKSdk.login(getActivity(), VK_SCOPE);
        } else {
            onAuthCompleted();
        }
    }

    private void onAuthCompleted() {
        // Attaches the prepared bitmap as a JPEG at quality 0.9 and shows the dialog under the
        // fragment tag VKSHARE.
        new VKShareDialogBuilder()
            .setText(mMessageToPost)
            .setAttachmentImages(new VKUploadImage[] { 
                new VKUploadImage(mBitmapToPost, VKImageParameters.jpgImage(0.9f)) })
            .setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                
                @Override
                public void onVkShareComplete(int postId) {
                    // The posted message is sent as the analytics content name, whereas the
                    // Facebook path sends an empty one.
                    AnalyticsManager.socialPostContentNameEvent("vkontakte", mMessageToPost);
                    onSharingCompleted(true);
                }
                
                @Override
                public void onVkShareCancel() {
                    Log.d(Log.CONTROLLER, "VK posting canceled");
                    onSharingCompleted(false);
                }
                
                @Override
                public void onVkShareError(VKError error) {
                    handleVKError(error);
                }

            })
            .show(getActivity().getFragmentManager(), "VKSHARE");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to the VK SDK; a token continues to the dialog and an
        // error ends sharing as failed.
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                onAuthCompleted();
            }
            
            @Override
            public void onError(VKError error) {
                handleVKError(error);
            }
        });
    }

    private void handleVKError(VKError error) {
        Log.e(Log.CONTROLLER, "VK posting error = ", error);
        onSharingCompleted(false);
    }
}

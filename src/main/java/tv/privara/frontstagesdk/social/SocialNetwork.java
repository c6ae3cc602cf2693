/*
 * Tracks one sharing attempt for a social network and reports how it ended. share() checks the app
 * id and the sharing flag, then calls onSharingStarted, which registers the instance with
 * SocialUIHelper so activity results reach its onActivityResult. Subclasses then run their own
 * login and dialog flow and finish by calling onSharingCompleted, which unregisters, clears the
 * post and notifies the PostCallback. mPost is set only between these two calls.
 */
package tv.privara.frontstagesdk.social;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.requests.GetResourceRequest;
import tv.privara.frontstagesdk.util.Log;

public abstract class SocialNetwork<T extends SocialNetwork.AbstractPost> implements SocialPost<T> {

    // Notified when a sharing attempt finishes
    public interface PostCallback {
        void onFinished(SocialNetworkManager.SocialNetworkType type, SocialNetwork<?> socialNetwork, boolean success);
    }

    private Activity mActivity;
    protected T mPost;
    private final String mAppId;
    private final String mNameId;
    /**
     * True from onSharingStarted until onSharingCompleted; share() ignores new posts while it is
     * set.
     */
    private boolean mInSharing = false;
    private PostCallback mPostCallback;
    private SocialNetworkManager.SocialNetworkType mSocialNetworkType;
    private SocialUIHelper mSocialUIHelper;

    /**
     * Fetches the image synchronously, so the VK caller runs it on a worker thread. Falls back to
     * the default_share drawable when the URL is empty, the request throws or the bytes don't
     * decode; a null byte array throws inside the try and takes the same fallback.
     */
    protected static Bitmap createBitmapToPost(String contentImageUrl, Resources resources) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(contentImageUrl)) {
            try {
                GetResourceRequest request = new GetResourceRequest(contentImageUrl);
                byte[] bytes = request.execute();
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (Exception e) {
                Log.e(Log.REQUEST, e);
            }
        }
        if (bitmap == null) {
            // make bitmap from our default resource
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.default_share);
        }
        return bitmap;
    }
    
    public SocialNetwork(Activity activity, SocialNetworkManager.SocialNetworkType socialNetworkType, String appId, String nameId, SocialUIHelper socialUIHelper) {
        mActivity = activity;
        mAppId = appId;
        mNameId = nameId;
        mSocialNetworkType = socialNetworkType;
        mSocialUIHelper = socialUIHelper;
    }
    
    protected String getAppId() {
        return mAppId;
    }
    
    protected String getNameId() {
        return mNameId;
    }
    
    @Override
    public void share(T post) {
        // Neither rejected case notifies the PostCallback; they are only logged.
        if (!TextUtils.isEmpty(getAppId())) {
            if (!mInSharing) {
                onSharingStarted(post);
            } else {
                Log.w(Log.CONTROLLER, getNameId(), "already in sharing process");
            }
        } else {
            Log.e(Log.CONTROLLER, getNameId(), "can't share, APP ID is empty");
        }
    }
    
    protected void onSharingStarted(T post) {
        mSocialUIHelper.setHelper(this);
        mInSharing = true;
        mPost = post;
    }
    
    /**
     * State is cleared before notifying, so a PostCallback that calls share() again on this
     * instance is accepted.
     */
    protected void onSharingCompleted(boolean success) {
        mSocialUIHelper.unsetHelper(this);
        mInSharing = false;
        mPost = null;
        notifyFinished(success);
    }
    
    protected boolean isInSharing() {
        return mInSharing;
    }
    
    public void setPostCallback(PostCallback postCallback) {
        mPostCallback = postCallback;
    }

    protected void notifyFinished(boolean success) {
        if (mPostCallback != null) {
            mPostCallback.onFinished(mSocialNetworkType, this, success);
        }
    }
    
    protected Activity getActivity() {
        return mActivity;
    }
    
    /**
     * Called by SocialUIHelper for every activity result while this instance is registered,
     * including results for unrelated requests.
     */
    abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Container with base info to post.
     */
    static class AbstractPost {
        public String contentImageUrl; // relative URL from server root ("/path/to/image.png")

        public AbstractPost(String contentImageUrl) {
            this.contentImageUrl = contentImageUrl;
        }
    }
}

/*
 * Starts a share on Facebook or VKontakte. Each call builds a new network object wired to the one
 * SocialUIHelper exposed by getSocialUIHelper, whose onActivityResult must receive the activity's
 * results for login and dialogs to finish.
 */
package tv.privara.frontstagesdk.social;

import android.app.Activity;

public class SocialNetworkManager {

	public enum SocialNetworkType {
		FACEBOOK,
		VKONTAKTE;
	}
	
	private Activity mActivity;
	private SocialUIHelper mSocialUIHelper = new SocialUIHelper();
	
	public SocialNetworkManager(Activity activity) {
		mActivity = activity;
	}
	
	public SocialUIHelper getSocialUIHelper() {
		return mSocialUIHelper;
	}
	
	public void shareToFb(FacebookPost post, SocialNetwork.PostCallback postCallback) {
        share(post, new FacebookSocialNetwork(mActivity, mSocialUIHelper), postCallback);
    }
    
    public void shareToVk(VKPost post, SocialNetwork.PostCallback postCallback) {
        share(post, new VKSocialNetwork(mActivity, mSocialUIHelper), postCallback);
    }
    
    private <T extends SocialNetwork.AbstractPost> void share(final T post, final SocialNetwork<T> socialNetwork,
                final SocialNetwork.PostCallback postCallback) {
        // Posting to the UI thread lets callers start sharing from any thread, since logins and
        // dialogs are shown from the activity.
        mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socialNetwork.setPostCallback(postCallback);
                    socialNetwork.share(post);
                }
            });
    }
}

/*
 * Shares a post to Facebook as an Open Graph story in a web share dialog, logging in first when
 * needed. onSharingStarted calls authorize, which goes straight to onAuthCompleted when the
 * current token is valid and otherwise launches a web login whose success calls onAuthCompleted.
 * Login and dialog both report through the one CallbackManager, which onActivityResult feeds, so
 * results only arrive while SocialUIHelper holds this instance. A share success and every cancel
 * or error end in onSharingCompleted.
 */
package tv.privara.frontstagesdk.social;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class FacebookSocialNetwork extends SocialNetwork<FacebookPost> {

    /**
     * Read once when the class loads; share() in SocialNetwork refuses to start when it is empty.
     */
    private static final String APP_ID = TheApplication.getConfigManager().getFacebookAppId();
    private static final String NAME_ID = "FB";
    private static final String PUBLISH_PERMISSION = "publish_actions";
    
    /**
     * One manager per instance serves both the login and the share dialog, so a single
     * onActivityResult call dispatches results for either.
     */
    private CallbackManager mCallbackManager;
    
    public FacebookSocialNetwork(Activity activity, SocialUIHelper socialUIHelper) {
        super(activity, SocialNetworkManager.SocialNetworkType.FACEBOOK, APP_ID, NAME_ID, socialUIHelper);
        mCallbackManager = CallbackManager.Factory.create();
    }
    
    @Override
    protected void onSharingStarted(FacebookPost post) {
        super.onSharingStarted(post);
        // Runs after the base class has stored the post and set the sharing flag, because
        // onAuthCompleted checks both.
        authorize();
    }
    
    private void authorize() {
        // Initializes the SDK on first use, before the current access token is read.
        if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getActivity());
        }
        
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A missing or expired token forces a web-only login; cancel or error there end sharing
        // through the wrapper's defaults.
        if (accessToken == null || accessToken.isExpired()) {
            final LoginManager loginManager = LoginManager.getInstance();
            loginManager.setLoginBehavior(LoginBehavior.WEB_ONLY);
            loginManager.registerCallback(mCallbackManager,
                    new FacebookCallbackWrapper<LoginResult>() {
                        // Overrides the wrapper's success so a login continues to the share dialog
                        // instead of ending the sharing and logging an analytics event.
                        @Override
                        public void onSuccess(LoginResult result) {
                            onAuthCompleted();
                        }
                    });
            loginManager.logInWithPublishPermissions(getActivity(), null);
        } else {
            onAuthCompleted();
        }
    }
    
    private void onAuthCompleted() {
        // Ignores a late callback after sharing has completed, since completion clears both mPost
        // and the flag.
        if (isInSharing() && mPost != null) {
            UrlBuilder builder = new UrlBuilder();
            ShareOpenGraphObject.Builder obejctBuilder = new ShareOpenGraphObject.Builder()
                .putString("og:type", "video.other")
                .putString("og:title", mPost.contentTitle)
                .putString("og:description", mPost.contentDescription)
                .putString("og:url", MiscHelper.getGooglePlayAppLink());
            // The image URL is relative to the server root, so it is joined onto the configured
            // server URL; og:image is left out when the post has no image or the built URL is
            // empty.
            if (!TextUtils.isEmpty(mPost.contentImageUrl)) {
                builder.setUrl(TheApplication.getConfigManager().getServerUrl()).addPath(mPost.contentImageUrl);
                String url = builder.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    obejctBuilder.putString("og:image", url);
                }
            }
            
            // isFuture picks the story: true gives action video.wants_to_watch with the object
            // under other, false gives video.watches under video; the preview property uses the
            // same key so it names the attached object.
            ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType(mPost.isFuture ? "video.wants_to_watch" : "video.watches")
                .putObject(mPost.isFuture ? "other" : "video", obejctBuilder.build())
                .build();

            ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName(mPost.isFuture ? "other" : "video")
                .setAction(action)
                .build();
            
            final ShareDialog dialog = new ShareDialog(getActivity());
            // Only web mode is used, and the callback is registered before show so the dialog's
            // result goes through mCallbackManager.
            if (dialog.canShow(content, ShareDialog.Mode.WEB)) {
                dialog.registerCallback(mCallbackManager, new FacebookCallbackWrapper<Sharer.Result>());
                dialog.show(content, ShareDialog.Mode.WEB);
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // a result not handled by the Facebook callbacks ends the sharing
        if (!mCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            onSharingCompleted(false);
        }
    }
    
    /**
     * Default callback for login and sharing: success logs a facebook analytics event with an
     * empty content name and ends sharing as successful, while cancel and error end it as failed.
     */
    private class FacebookCallbackWrapper<R> implements FacebookCallback<R> {
        @Override
        public void onSuccess(R result) {
            Log.d(Log.CONTROLLER, "Facebook posting success");
            AnalyticsManager.socialPostContentNameEvent("facebook", "");
            onSharingCompleted(true);
        }
        
        @Override
        public void onCancel() {
            Log.d(Log.CONTROLLER, "Facebook posting canceled");
            onSharingCompleted(false);
        }

        @Override
        public void onError(FacebookException error) {
            Log.e(Log.CONTROLLER, "Facebook posting error = ", error);
            onSharingCompleted(false);
        }
    }
}

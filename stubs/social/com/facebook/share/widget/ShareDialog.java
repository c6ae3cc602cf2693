// Stand-in for the Facebook SDK's ShareDialog: logs what it is asked to share and reports success.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private static final String TAG = "ShareDialog";
    private static int sPostCount;

    public enum Mode {
        WEB
    }

    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Activity activity) {
    }

    public boolean canShow(ShareContent content, Mode mode) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
    }

    /** Logs the content and hands a new post id to the registered callback. */
    public void show(ShareContent content, Mode mode) {
        Log.i(TAG, "share (" + mode + "): " + content);
        if (mCallback != null) {
            mCallback.onSuccess(new Sharer.Result("local-post-" + (++sPostCount)));
        }
    }
}

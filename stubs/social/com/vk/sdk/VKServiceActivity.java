// Stand-in for the VK SDK's VKServiceActivity: the login screen, which signs in a local test user at once.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

public class VKServiceActivity extends Activity {
    static final String EXTRA_SCOPE = "scope";
    static final String EXTRA_TOKEN = "access_token";
    static final String EXTRA_USER_ID = "user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("VKServiceActivity", "logged in local-test-user, scope "
                + Arrays.toString(getIntent().getStringArrayExtra(EXTRA_SCOPE)));
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_TOKEN, "local-test-token")
                .putExtra(EXTRA_USER_ID, "local-test-user"));
        finish();
    }
}

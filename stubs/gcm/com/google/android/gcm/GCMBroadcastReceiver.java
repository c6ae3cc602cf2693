// Stand-in for the GCM client library's GCMBroadcastReceiver, which the manifest declares.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Passes the push service's intents on to the app's GCMBaseIntentService. */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GCMRegistrar.startService(context, new Intent(intent));
    }
}

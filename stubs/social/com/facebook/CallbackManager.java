// Stand-in for the Facebook SDK's CallbackManager.
package com.facebook;

import android.content.Intent;

/**
 * Routes the SDK's activity results to the registered callbacks. The stand-in's login and share
 * start no activity and call their callbacks directly, so no result is the SDK's.
 */
public interface CallbackManager {

    /** @return whether the result belonged to the SDK */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}

/*
 * Keeps the networks that are currently sharing and forwards each activity result to all of them.
 */
package tv.privara.frontstagesdk.social;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.util.Log;

// Holds all necessary references to come back from intent launched from SDK to application
public class SocialUIHelper {
    
    private List<SocialNetwork<?>> mHelpers = new ArrayList<SocialNetwork<?>>();

    public void setHelper(SocialNetwork<?> socialNetwork) {
        mHelpers.add(socialNetwork);
    }
    
    public void unsetHelper(SocialNetwork<?> socialNetwork) {
        mHelpers.remove(socialNetwork);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(Log.CONTROLLER, "SocialUIHelper onActivityResult");
        // Iterates over a copy because a network's onActivityResult may end its sharing and call
        // unsetHelper, which would otherwise change the list during the loop.
        for (SocialNetwork<?> network : new ArrayList<SocialNetwork<?>>(mHelpers)) {
            network.onActivityResult(requestCode, resultCode, data);
        }
    }
}

/*
 * Base for a transition screen that, between playback items, either asks for the next item to play
 * or reports that it was cancelled. onCreate reads a TransitionCallback from the screen's
 * TransitionScreenConfigurator and fails if it is absent. Subclasses call startTimeout to hand the
 * play-next runnable to the Gdx thread with the configured timeout, and stopTimeout to withdraw
 * it. They call notifyNextCanceled when the user backs out.
 */
package tv.privara.frontstagesdk.watching.ui.transition;

import com.badlogic.gdx.Gdx;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.MiscHelper;

public abstract class AbstractTransitionScreen extends AbstractScreen {
    
    /**
     * Read from resources once, when the class loads, and shared by every transition screen.
     */
    private static final int TRANSITION_TIMEOUT = MiscHelper.getInt(R.integer.transition_screen_timeout);

    private TransitionCallback mTransitionCallback;
    
    /**
     * Kept as one field so that stopTimeout removes the same instance that startTimeout posted.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        
        @Override
        public void run() {
            notifyToPlayNext();
        }
    };

    public AbstractTransitionScreen(GLListener glListener) {
        super(glListener);
    }
    
    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);
        
        mTransitionCallback = getScreenConfiguration().getTransitionCallback();
        // Fails fast here, so after onCreate the null checks in the notify methods only matter for
        // calls made before it.
        if (mTransitionCallback == null)
            throw new IllegalArgumentException("Transition callback must be set");
    }
    
    @Override
    protected TransitionScreenConfigurator getScreenConfiguration() {
        // Assumes the screen was configured with a TransitionScreenConfigurator; any other
        // configurator type throws ClassCastException.
        return (TransitionScreenConfigurator) super.getScreenConfiguration();
    }
    
    protected void startTimeout() {
        GdxHelper.runOnGdxThread(mTimeoutRunnable, TRANSITION_TIMEOUT);
    }
    
    protected void stopTimeout() {
        Gdx.app.removeRunnable(mTimeoutRunnable);
    }
    
    protected void notifyToPlayNext() {
        if (mTransitionCallback != null)
            mTransitionCallback.onPlayNext();
    }
    
    protected void notifyNextCanceled() {
        if (mTransitionCallback != null)
            mTransitionCallback.onCanceled();
    }
    
    public static interface TransitionCallback {
                    
        void onPlayNext();
        
        void onCanceled();
    }
    
    public static class TransitionScreenConfigurator implements ScreenConfigurator {

        private TransitionCallback mTransitionCallback;
        
        public TransitionCallback getTransitionCallback() {
            return mTransitionCallback;
        }

        /**
         * Returns this so the setter can be chained while building the configuration.
         */
        public TransitionScreenConfigurator setTransitionCallback (TransitionCallback callback) {
            mTransitionCallback = callback;
            return this;
        }
    }
}

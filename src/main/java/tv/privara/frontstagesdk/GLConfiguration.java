/*
 * Sets up GL views with accelerometer and compass off, GL 2.0 on, 8 bits per colour channel, and
 * no depth or stencil buffer.
 */
package tv.privara.frontstagesdk;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

/**
 * Common configuration for GL views.
 * 
 */
public class GLConfiguration extends AndroidApplicationConfiguration {

    /**
     * Constructor.
     * 
     */
    public GLConfiguration() {
        useAccelerometer = false;
        useCompass = false;
        useGL20 = true;
        r = g = b = a = 8;
        depth = 0;
        stencil = 0;
    }
}

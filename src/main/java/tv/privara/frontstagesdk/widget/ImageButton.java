/*
 * Image actor that changes alpha on touch and starts tinted with the active colour resource;
 * setColor copies the components into the actor's own colour.
 */
package tv.privara.frontstagesdk.widget;

import com.badlogic.gdx.graphics.Color;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.MiscHelper;

/**
 * Pressable image button.
 */
public class ImageButton extends ImageActor {

    public ImageButton(String name) {
        super(name);

        setChangeAlphaOnTouch(true);

        this.setColor(MiscHelper.colorFrom(R.color.active_color));
    }

    public void setColor(Color newColor) {
        this.color.set(newColor);
    }
}

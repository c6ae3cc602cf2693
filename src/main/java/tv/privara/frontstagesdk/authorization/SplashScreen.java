/*
 * A full-size frame group that shows a background rectangle and centered placeholder text, but
 * only once init is called. The constructor adds no children.
 */
package tv.privara.frontstagesdk.authorization;

import android.view.Gravity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.widget.RectangleShape;
import tv.privara.frontstagesdk.widget.TextActor;

public class SplashScreen extends FrameGroup {

    public SplashScreen() {
        super(null);
        setLayoutWithGravity(true);
        setDesiredSize(-1, -1);
    }

    /**
     * Subclasses override this to change the background color, which is black by default.
     */
    protected Color getColor() {
        return Color.BLACK;
    }

    protected void initBackground() {

        // Background
        RectangleShape rectangle = new RectangleShape(null);
        rectangle.setDesiredSize(-1, -1);
        rectangle.setColor(getColor());
        addActor(rectangle);
    }

    public void init(int glWidth, int glHeight) {
        // The background is added before the text, so it sits beneath it.
        initBackground();

        TextActor text = new TextActor(null);
        text.setDesiredSize(-2, -2);
        text.setGravity(Gravity.CENTER);
        text.setText("SDK SPLASH, CHANGE IT");
        addActor(text);
    }

}

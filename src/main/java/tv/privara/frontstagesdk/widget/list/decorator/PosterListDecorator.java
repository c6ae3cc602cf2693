/*
 * Draws two horizontal lines in the active color, one just above the actor's bounds and one just
 * below, both centered on the actor and drawn from a single RectangleShape. The decorator takes
 * part in layout, ignores touches, and measures itself two line heights tall. Its line width
 * starts at the measured width and can be animated by updateFocusWidth, which act keeps advancing.
 */
package tv.privara.frontstagesdk.widget.list.decorator;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.animations.SizeTo;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.RectangleShape;

public class PosterListDecorator extends Actor {

    public static final int FOCUS_HEIGHT = MiscHelper.getIntPixelDimen(R.dimen.image_double_focus_line_size);

    private RectangleShape mFocusLine;

    public PosterListDecorator(String name) {
        super(name);
        setShouldBeInLayoutProcess(true);
        touchable = false;
        mFocusLine = new RectangleShape(null);
        mFocusLine.setColor(MiscHelper.colorFrom(R.color.active_color));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setSize(resolveSize(0, widthMeasureSpec), resolveSize(FOCUS_HEIGHT * 2, heightMeasureSpec));
        mFocusLine.setSize(getMeasuredWidth(), FOCUS_HEIGHT);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        final float alpha = color.a * parentAlpha;
        // The one shape is drawn twice, first starting at the top edge and then ending at the
        // bottom edge. Example: centerX 200 and width 101 give 101 / 2 = 50.5, cast to 50, so x =
        // 150.
        mFocusLine.setPosition(getCenterX() - (int) (mFocusLine.width / 2), getBottom() + getMeasuredHeight());
        mFocusLine.draw(batch, alpha);
        mFocusLine.setPosition(getCenterX() - (int) (mFocusLine.width / 2), getBottom() - FOCUS_HEIGHT);
        mFocusLine.draw(batch, alpha);

        batch.flush();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Passing delta on is what advances the SizeTo action started in updateFocusWidth.
        mFocusLine.act(delta);
    }

    public void updateFocusWidth(int width) {
        mFocusLine.clearActions();
        mFocusLine.action(SizeTo.$(width, mFocusLine.getMeasuredHeight(), TabListDecorator.FOCUS_CHANGING_DURATION));
    }
}

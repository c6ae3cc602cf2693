/*
 * Draws a full-width base line with a shorter active-color focus line sitting on top of it,
 * centered. Measuring sizes the base line to the resolved width and sets the focus line's width to
 * zero. updateFocusWidth then animates the focus line to a new width, and act drives that
 * animation each frame. The decorator is HEIGHT tall, the two line heights stacked.
 */
package tv.privara.frontstagesdk.widget.list.decorator;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.animations.SizeTo;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.RectangleShape;

public class TabListDecorator extends Actor {

    private static final int FOCUS_HEIGHT = MiscHelper.getIntPixelDimen(R.dimen.tab_title_decorator_focus_line_size);
    private static final int LINE_HEIGHT = MiscHelper.getIntPixelDimen(R.dimen.tab_title_decorator_line_size);
    public static final int HEIGHT = FOCUS_HEIGHT + LINE_HEIGHT;
    /**
     * PosterListDecorator also uses this, so both decorators animate focus width over the same
     * duration.
     */
    public static final float FOCUS_CHANGING_DURATION = MiscHelper.getTimeoutInSecs(R.integer.flick_scroll_pane_border_animation_duration);

    private RectangleShape mFocusLine;
    private RectangleShape mListLine;

    public TabListDecorator(String name) {
        super(name);
        setShouldBeInLayoutProcess(true);
        mFocusLine = new RectangleShape(null);
        mFocusLine.setColor(MiscHelper.colorFrom(R.color.active_color));
        mListLine = new RectangleShape(null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = resolveSize(0, widthMeasureSpec);
        final int height = TabListDecorator.HEIGHT;
        // Any focus width reached before this measure pass is dropped here.
        mFocusLine.setSize(0, FOCUS_HEIGHT);
        mListLine.setSize(width, LINE_HEIGHT);
        setSize(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        mFocusLine.act(delta);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        final float alpha = color.a * parentAlpha;
        mListLine.setPosition(getLeft(), getBottom());
        // x is the list line's left plus half the list line's spare width.
        // Example: list 300, focus 101 gives round(199) / 2 = 99 by integer division. y puts the
        // focus line right on top of the list line.
        mFocusLine.setPosition(
                mListLine.getLeft() + Math.round((mListLine.getMeasuredWidth() - mFocusLine.width)) / 2,
                mListLine.getBottom() + mListLine.getMeasuredHeight());
        mFocusLine.draw(batch, alpha);
        // Drawn after the focus line, and the two do not overlap because the focus line starts at
        // the list line's top.
        mListLine.draw(batch, alpha);
        batch.flush();
    }

    public void updateFocusWidth(int width) {
        mFocusLine.clearActions();
        // Clearing first drops any resize still running, so only the newest target width is
        // animated, and the height stays unchanged.
        mFocusLine.action(SizeTo.$(width, mFocusLine.getMeasuredHeight(), FOCUS_CHANGING_DURATION));
    }
}

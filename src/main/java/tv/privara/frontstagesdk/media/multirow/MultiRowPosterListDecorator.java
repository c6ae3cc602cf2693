/*
 * Draws a focus marker made of two active-color lines, one just below and one just above a poster
 * cell of the set frame size. The cell is positioned as a row index counted from the top of a
 * stack of rows. setFrameSize and setCountAndIndex must be called before drawing, since both
 * offsets come from them.
 */
package tv.privara.frontstagesdk.media.multirow;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.RectangleShape;

public class MultiRowPosterListDecorator extends Actor {
    public static final int FOCUS_HEIGHT = MiscHelper.getIntPixelDimen(R.dimen.image_double_focus_line_size);
    public static final float FOCUS_CHANGING_DURATION = MiscHelper.getTimeoutInSecs(R.integer.flick_scroll_pane_border_animation_duration);

    private RectangleShape mFocusLine;
    private int mInternalWidth = 0;
    private int mInternalHeight = 0;
    private int mDivider = 0;
    private int mInternalX = 0;
    private int mInternalY = 0;

    public MultiRowPosterListDecorator(String name) {
        super(name);
        setShouldBeInLayoutProcess(true);
        touchable = false;

        mFocusLine = new RectangleShape(null);
        mFocusLine.setColor(MiscHelper.colorFrom(R.color.active_color));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mFocusLine.setSize(mInternalWidth, FOCUS_HEIGHT);
        setSize(resolveSize(0, widthMeasureSpec), resolveSize(FOCUS_HEIGHT * 2, heightMeasureSpec)); // hardcoded for focus height
    }

    /**
     * Cell width and height plus the gap between stacked cells.
     */
    public void setFrameSize(int widh90, int height90, int internalDivider) {
        mInternalWidth = widh90;
        mInternalHeight = height90;
        mDivider = internalDivider;
    }

    public void setCountAndIndex(int count, int index) {
        // Offset of row index from the bottom, which reduces to (count - index - 1) * (height +
        // divider). Example: height 100, divider 10, count 3 and index 0 give 320 - 100 = 220.
        int inversIndex = (count * (mInternalHeight + mDivider) - mDivider) - ((index + 1) * (mInternalHeight + mDivider) - mDivider);
        mInternalY = inversIndex;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The focus line is not a child actor, so it only advances when the delta is forwarded
        // here.
        mFocusLine.act(delta);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        float alpha = color.a * parentAlpha;
        // Centers the focus line horizontally within the measured width.
        int dx = Math.round(getMeasuredWidth() - mFocusLine.width) / 2;
        int x = getLeft() + mInternalX + dx;
        int y = getBottom() + mInternalY;

        // The lower line sits just under the cell's bottom edge; the second line is drawn at the
        // cell's top edge.
        mFocusLine.setPosition(x, y - FOCUS_HEIGHT);
        mFocusLine.draw(batch, alpha);

        mFocusLine.setPosition(x, y + mInternalHeight);
        mFocusLine.draw(batch, alpha);

        batch.flush();
    }
}

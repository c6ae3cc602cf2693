package tv.privara.frontstagesdk.widget;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/** {@link com.badlogic.gdx.scenes.scene2d.Group Group} that lays out its
 * children in a single row or column. */
public class LinearGroup extends Group {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * When set, layout centres children across the main axis rather than aligning a text baseline.
     */
    private boolean mBaseLineAligned = false;

    private int mDividerSize = 0;
    private int mOrientation = HORIZONTAL;

    /**
     * Creates LinearGroup with given name.
     * 
     * @param name LinearGroup name.
     */
    public LinearGroup(String name) {
        super(name);

        // children are positioned directly, so no group transform is used
        this.transform = false;

        this.setShouldBeInLayoutProcess(true);
    }

    /**
     * Every add and remove requests layout, because the measured size depends on the children.
     */
    @Override
    public void addActor(Actor actor) {
        super.addActor(actor);

        requestLayout();
    }

    @Override
    public void addActorAt(int index, Actor actor) {
        super.addActorAt(index, actor);

        requestLayout();
    }

    @Override
    public void addActorBefore(Actor actorBefore, Actor actor) {
        super.addActorBefore(actorBefore, actor);

        requestLayout();
    }

    @Override
    public void addActorAfter(Actor actorAfter, Actor actor) {
        super.addActorAfter(actorAfter, actor);

        requestLayout();
    }

    @Override
    public void removeActor(Actor actor) {
        super.removeActor(actor);
        
        requestLayout();
    }

    @Override
    public void removeActorRecursive(Actor actor) {
        super.removeActorRecursive(actor);

        requestLayout();
    }

    /**
     * @return orientation, In horizontal mode, all the child views line up left
     *         to right in a horizontal row. In vertical mode, all the child
     *         views line up top to bottom in a vertical column. The default
     *         orientation is horizontal.
     */
    public int getOrientation() {
        return mOrientation;
    }

    /**
     * Set the orientation, In horizontal mode, all the child views line up left
     * to right in a horizontal row. In vertical mode, all the child views line
     * up top to bottom in a vertical column. The default orientation is
     * horizontal.
     * 
     * @param orientation {@link #HORIZONTAL} or {@link #VERTICAL}.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        
        requestLayout();
    }

    /**
     * @return divider size in pixels.
     */
    public int getDividerSize() {
        return mDividerSize;
    }

    /**
     * Set divider size in pixels
     * 
     * @param size divider size in pixels.
     */
    public void setDividerSize(int size) {
        // Neither setter requests layout. The new value applies on the next measure and layout
        // pass.
        mDividerSize = size;
    }

    /**
     * @return Indicates whether widgets contained within this layout are
     *         aligned on their baseline or not.
     */
    public boolean isBaseLineAligned() {
        return mBaseLineAligned;
    }

    /**
     * Defines whether widgets contained within this layout are base-line aligned
     * or not.
     * 
     * @param baselineAligned Pass true to align children on their baseline, false
     *            otherwise.
     */
    public void setBaseLineAligned(boolean baselineAligned) {
        mBaseLineAligned = baselineAligned;
    }

    /**
     * Children with visibility 2 are skipped. A nonzero right margin throws. Each child adds its
     * width, its left margin and one divider, and the trailing divider is removed when sizing.
     * Example: three 50-wide children with divider 10 give 170.
     */
    protected void measureHorizontal(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        int totalWidth = 0;
        int maxHeight = 0;

        Actor child;
        for (int i = 0; i < count; i++) {
            child = children.get(i);
            // The visible field is synced for every child, including those skipped next.
            child.visible = child.isVisible();
            if (child.getVisibility() == 2) continue;

            final int rightMargin = child.getRightMargin();
            if (rightMargin != 0) {
                throw new IllegalArgumentException(
                        "Margins is not yet supported in LinearGroup, use divider");
            }

            // Each child is measured against the group's full spec. No used space is deducted.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

            totalWidth += child.getMeasuredWidth() + mDividerSize + child.getLeftMargin();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }

        setSize(resolveSize(totalWidth - mDividerSize, widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }

    protected void layoutHorizontal(int width, int height) {
        final int count = getChildCount();
        int left = 0;
        int top;

        Actor child;
        for (int i = 0; i < count; i++) {
            child = children.get(i);
            if (child.getVisibility() == 2) continue;

            child.layoutingMeasured();

            // Y grows upward, so the bottom margin is the offset. Example with centring: group
            // height 100 and child height 40 give 30 plus the bottom margin minus the top margin.
            top = child.getBottomMargin();
            if (mBaseLineAligned)
                top = Math.round((height - child.getMeasuredHeight()) * 0.5f)
                        + child.getBottomMargin() - child.getTopMargin();

            left += child.getLeftMargin();
            child.setPosition(left, top);

            // Together with the left margin above, advances by the same amount measureHorizontal
            // added, so the positions match the measured width.
            left += child.getMeasuredWidth() + mDividerSize;
        }
    }

    protected void measureVertical(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        int totalHeight = 0;
        int maxWidth = 0;

        Actor child;
        for (int i = 0; i < count; i++) {
            child = children.get(i);
            child.visible = child.isVisible();
            if (child.getVisibility() == 2) continue;

            final int bottomMargin = child.getBottomMargin();
            if (bottomMargin != 0) {
                throw new IllegalArgumentException(
                        "Bottom margin is not yet supported in LinearGroup");
            }

            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

            totalHeight += child.getMeasuredHeight() + mDividerSize + child.getTopMargin();
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
        }

        // Removes the divider added after the last child. Children with visibility 2 are skipped,
        // and a nonzero bottom margin throws.
        totalHeight -= mDividerSize;

        setSize(resolveSize(maxWidth, widthMeasureSpec), resolveSize(totalHeight, heightMeasureSpec));
    }

    protected void layoutVertical(int width, int height) {
        final int count = getChildCount();
        int left;
        // Starts at the top edge and moves down, because y grows upward.
        int top = height;
        boolean first = true;

        Actor child;
        for (int i = 0; i < count; i++) {
            child = children.get(i);
            if (child.getVisibility() == 2) continue;

            child.layoutingMeasured();

            left = child.getLeftMargin();
            if (mBaseLineAligned)
                left = Math.round((width - child.getMeasuredWidth()) * 0.5f)
                        + child.getLeftMargin() - child.getRightMargin();

            top -= child.getMeasuredHeight() + child.getTopMargin();
            // Only the first visible child has no divider above it, even when child 0 is
            // skipped. Example: height 100, children 30 and 20 high, divider 5
            // place them at 70 and 45.
            if (!first) top -= mDividerSize;
            first = false;

            child.setPosition(left, top);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mOrientation == HORIZONTAL) {
            measureHorizontal(widthMeasureSpec, heightMeasureSpec);
        } else {
            measureVertical(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onLayout(int width, int height) {
        if (mOrientation == HORIZONTAL) {
            layoutHorizontal(width, height);
        } else {
            layoutVertical(width, height);
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }
}

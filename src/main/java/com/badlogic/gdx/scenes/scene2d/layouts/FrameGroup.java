/*
 * Stacks child actors over one another and sizes itself to the largest child plus its margins.
 * Every add or remove of a child calls requestLayout, so the next pass measures again. onMeasure
 * measures the children whose visibility is not 2, resolves its own size against the incoming
 * specs, and measures match-parent children a second time against that size. onLayout places
 * children by their gravity only after setLayoutWithGravity(true) has been called; otherwise
 * positioning is left entirely to the superclass.
 */
package com.badlogic.gdx.scenes.scene2d.layouts;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.ArrayList;

public class FrameGroup extends Group {

    /**
     * Scratch list that is refilled on every onMeasure, holding the children that need the second,
     * match-parent measurement pass.
     */
    private final ArrayList<Actor> mMatchParentChildren = new ArrayList<Actor>(1);

    /**
     * Off by default, so onLayout adds nothing to the superclass layout until
     * setLayoutWithGravity(true) is called.
     */
    private boolean mLayoutWithGravity = false;
    private static final int DEFAULT_CHILD_GRAVITY = Gravity.BOTTOM | Gravity.LEFT;

    public FrameGroup(String name) {
        super(name);

        transform = false;

        setShouldBeInLayoutProcess(true);
    }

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

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maxWidth = 0;
        int maxHeight = 0;

        // A second pass is needed only when at least one axis was not given an exact size. In that
        // case the final size is not known until every child has been measured.
        final boolean measureMatchParentChildren =
        !(ActorMeasureSpec.getMode(widthMeasureSpec)  == ActorMeasureSpec.EXACTLY &&
          ActorMeasureSpec.getMode(heightMeasureSpec) == ActorMeasureSpec.EXACTLY);
        mMatchParentChildren.clear();

        int childCount = getChildCount();
        for(int i = 0; i < childCount; i++) {
            Actor child = children.get(i);
            // Refreshes the visible field from isVisible before the visibility test below.
            child.visible = child.isVisible();
            if (child.getVisibility() != 2) {

                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

                // The group grows to the largest child on each axis with margins included. For
                // example, children 100 wide with 10+10 margins and 150 wide with no margins give
                // a width of 150.
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + child.getLeftMargin() + child.getRightMargin());
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + child.getTopMargin() + child.getBottomMargin());


                // A child is queued if either of its axes asks for MATCH_PARENT, because that axis
                // can only be fixed once this group has its own size.
                if (measureMatchParentChildren && (child.getDesiredWidth() == MATCH_PARENT || child.getDesiredHeight() == MATCH_PARENT)) {
                    mMatchParentChildren.add(child);
                }
            }
        }

        // check minimum
        maxHeight = Math.max(maxHeight, getMinimumHeight());
        maxWidth  = Math.max(maxWidth, getMinimumWidth());

        // resolveSize lets the incoming specs cap or override the content size. The minimum width
        // and height have already been applied above.
        setSize(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));


        // measure children with MATCH_PARENT once more
        final int matchParentCount = mMatchParentChildren.size();
        // The re-measure runs only when more than one child was queued, so a single match-parent
        // child keeps its first measurement.
        if(matchParentCount > 1){
            for (int i = 0; i < matchParentCount; i++) {
                final Actor child = mMatchParentChildren.get(i);

                final int childWidthMeasureSpec;
                if(child.getDesiredWidth() == MATCH_PARENT){
                    // A MATCH_PARENT axis gets an exact spec equal to this group's measured size
                    // minus the child's margins. The other axis is derived again from the parent
                    // spec, as in the first pass.
                    final int width = getMeasuredWidth() -
                        child.getLeftMargin() -
                        child.getRightMargin();
                    childWidthMeasureSpec = ActorMeasureSpec.makeMeasureSpec(width, ActorMeasureSpec.EXACTLY);
                } else {
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                                child.getLeftMargin() + child.getRightMargin(),
                                child.getDesiredWidth());
                }
               	    
                final int childHeightMeasureSpec;
                if(child.getDesiredHeight() == MATCH_PARENT){
                	final int height = getMeasuredHeight() -
                	    child.getTopMargin() -
                	    child.getBottomMargin();

                	childHeightMeasureSpec = ActorMeasureSpec.makeMeasureSpec(height, ActorMeasureSpec.EXACTLY);
                } else {
            	    childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
            	        child.getTopMargin() + child.getBottomMargin(),
            	        child.getDesiredHeight());
                }

               	child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    @Override
    public void onLayout(int l, int t) {
        super.onLayout(l, t);

        if (mLayoutWithGravity) {
            for (Actor child : immutableChildren) {
                if (child.getVisibility() != 2) {
                    int layoutWidth = getMeasuredWidth();
                    int layoutHeight = getMeasuredHeight();

                    int childWidth  = child.getMeasuredWidth();
                    int childHeight = child.getMeasuredHeight();

                    // A gravity of -1 means the child set none, so it falls back to bottom-left.
                    int gravity = child.getGravity();
                    if (gravity == -1) {
                        gravity = DEFAULT_CHILD_GRAVITY;
                    }


                    int x, y;
    
                    // Horizontal offsets are measured from the left edge. For example, centering a
                    // 40-wide child with left margin 5 in a 100-wide group gives x = (100-40)/2 +
                    // 5 = 35.
                    switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                        case Gravity.LEFT:
                            x = child.getLeftMargin();
                            break;
                        case Gravity.RIGHT:
                        	x = layoutWidth - childWidth - child.getRightMargin();
                            break;
                        case Gravity.CENTER_HORIZONTAL:
                        	x = (layoutWidth - childWidth) / 2 + child.getLeftMargin() - child.getRightMargin();
                        	break;
                        default:
                            x = child.getLeftMargin();
                            break;
                    }
    
                    // Vertical offsets run up from the bottom edge, so TOP is computed from the
                    // full height. For example, height 200, child 50 and top margin 10 give y =
                    // 140, while BOTTOM is just the bottom margin.
                    switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                        case Gravity.TOP  :
                            y = layoutHeight - childHeight - child.getTopMargin();
                            break;
                        case Gravity.BOTTOM:
                            y = child.getBottomMargin();
                            break;
                        case Gravity.CENTER_VERTICAL:
                        	y = (layoutHeight - childHeight) / 2 - child.getTopMargin() + child.getBottomMargin();
                        	break;
    
                        default:
                            y = child.getBottomMargin();
                            break;
                    }
    
                    child.layoutingMeasured();
                    child.setPosition(x, y);
                }
            }
        }
    }

    public void setLayoutWithGravity(boolean layoutWithGravity) {
        mLayoutWithGravity = layoutWithGravity;
    }
}

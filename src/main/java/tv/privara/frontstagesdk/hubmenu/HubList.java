/*
 * A vertical expandable list that clips its drawing to a band centered vertically, sized from the
 * visible rows. updateHubHeight recomputes the band's height and top after each layout and on
 * every frame of the expand or collapse animation. draw pushes a scissor rectangle for that band
 * around the inherited drawing and ends the clip afterwards.
 */
package tv.privara.frontstagesdk.hubmenu;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.utils.ScissorStack;

import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;

public class HubList extends VerticalExpandableList {

    public static final float HUB_FIRST_EXPANDING_DELAY = 0.3f;

    private static final int COLLAPSED_VISIBLE_COUNT = 6;
    private static final int EXPANDED_VISIBLE_COUNT = 2;

    /**
     * True only while a scissor pushed in draw is still outstanding.
     */
    private boolean mClipped = false;
    /**
     * -1 means no clipping; the value stays unchanged while the active actors are missing.
     */
    private int mHubHeight = -1;
    private int mHubY = -1;
    private Rectangle mHubScissorBounds = new Rectangle();

    public HubList(String name) {
        super(name);

        setFirstExpandingDelay(HUB_FIRST_EXPANDING_DELAY);

        setAnimationListener(new VerticalExpandableList.AnimationListener() {
            @Override public void onAnimation(float progress, int activeIndex) {
                updateHubHeight();
            }

            @Override public void onAnimationFinished(boolean expanded) {
                updateHubHeight();
            }
        });
    }

    @Override
    public void onLayout(int width, int height) {
        super.onLayout(width, height);

        updateHubHeight();
    }

    private void updateHubHeight() {
        Actor collapsedActor = getActiveActor();
        Actor collapsedExpandedActor = getLoupeActiveActor();
        Actor expandedActor = getCurrentExpandedActor();

        if (collapsedActor != null && collapsedExpandedActor != null) {
            int collapsedActorHeight = collapsedActor.getMeasuredHeight();
            int collapsedExpandedActorHeight = collapsedExpandedActor.getMeasuredHeight();
            // The collapsed height is six normal rows plus the active row; for example, rows of
            // 100 and an active row of 150 give 750.
            float collapsedHeight = collapsedActorHeight * COLLAPSED_VISIBLE_COUNT + collapsedExpandedActorHeight;

            if (expandedActor != null) {
                float expandedHeight = expandedActor.getMeasuredHeight() + expandedActor.getBottomMargin() + expandedActor.getTopMargin();
                // Progress is how far the loupe has grown past the active row toward its full
                // expanded height. Example: rows 100, active row 150, expanded height 300 and
                // loupe 300 give progress 0.5 and an expanded list height of 2*100+150+300 = 650,
                // so the band is round(750*0.5+650*0.5) = 700.
                float progress = (float) (getLoupeHeight() - collapsedExpandedActorHeight) / expandedHeight;
                float expandedListHeight = collapsedActorHeight * EXPANDED_VISIBLE_COUNT + collapsedExpandedActorHeight + expandedHeight;
                mHubHeight = Math.round(collapsedHeight * (1 - progress) + expandedListHeight * progress);
            } else
                mHubHeight = (int) collapsedHeight;

            // A band at least as tall as the list needs no clip and is marked -1; otherwise the
            // offset centers it, so a list of 900 and a band of 700 give 100.
            if (mHubHeight >= getMeasuredHeight()) {
                mHubHeight = -1;
            } else {
                mHubY = (int) ((getMeasuredHeight() - mHubHeight) * 0.5f);
            }
        }
    }

    private boolean hubClipBegin(float x, float y, float width, float height) {
        Stage stage = getStage();
        // Refuses to clip with an empty rectangle or when the list is not on a stage, and draw
        // then skips clipEnd.
        if (width <= 0 || height <= 0 || stage == null) return false;
        tempRectangle.set(x, y, width, height);
        ScissorStack.calculateScissors(stage.getCamera(), stage.getSpriteBatch().getTransformMatrix(), tempRectangle, mHubScissorBounds);
        ScissorStack.pushScissors(mHubScissorBounds);
        return true;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (mHubHeight > 0) {
            // Flushes first so sprites batched before the scissor is pushed are not clipped by it.
            batch.flush();
            mClipped = hubClipBegin(0, mHubY, getMeasuredWidth(), mHubHeight);
        }
        super.draw(batch, parentAlpha);
        // The flag is cleared before clipEnd, so the next frame starts unclipped unless clipping
        // is set up again.
        if (mClipped) {
            mClipped = false;
            clipEnd();
        }
    }
}

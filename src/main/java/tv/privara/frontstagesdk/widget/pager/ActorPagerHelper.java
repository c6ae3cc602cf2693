/*
 * Shared constants for ActorPager, plus the invisible placeholder page used while a big range
 * scroll passes over intermediate pages.
 */
package tv.privara.frontstagesdk.widget.pager;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ActorPagerHelper {

    /**
     * Minimum fling speed along the scroll axis for a fling to change page.
     */
    static final int THRESOLD_FLING_VELOCITY = 700;
    static final int PAGER_BIG_RANGE_SCROLL_DURATION = 500;
    
    /**
     * Draws nothing but stays in the layout process, so it takes up a full page slot.
     */
    static class StubActor extends Actor {
        
        StubActor(final String name) {
            super(name);
            setShouldBeInLayoutProcess(true);
        }
        
        @Override
        public void draw(final SpriteBatch batch, final float parentAlpha) {
        }
    }
    
}

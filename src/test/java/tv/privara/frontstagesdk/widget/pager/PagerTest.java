/*
 * Drives horizontal and vertical ActorPagers on an 800x480 Stage with a touch drag and a key
 * press, and checks which page is active once scrolling is idle. show installs an adapter over
 * three full-size actors, recording each one it creates in pages so the tests can read their
 * positions. settle advances the Robolectric clock and the stage together, then asserts the scroll
 * state is idle.
 */
package tv.privara.frontstagesdk.widget.pager;

import android.view.KeyEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import tv.privara.frontstagesdk.widget.list.AbsList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PagerTest {

    private final Stage stage = new Stage(800, 480, false);
    /**
     * A fixed-size list over three null slots: the adapter fills slots by position, and
     * getItemCount stays 3.
     */
    private final List<Actor> pages = Arrays.asList(new Actor[3]);

    /** Three full-size pages on the stage, laid out by the stage's next act. */
    private void show(ActorPager pager) {
        pager.setDesiredSize(-1, -1);
        pager.setAdapter(new ActorPagerAdapter() {
            @Override
            public Actor getActor(int position, Actor recycled) {
                // An actor is created only when none is recycled, so pages holds the actor first
                // made for each position.
                if (recycled == null) {
                    recycled = new Actor(null);
                    recycled.setDesiredSize(-1, -1);
                    pages.set(position, recycled);
                }
                return recycled;
            }

            @Override
            public int getItemCount() {
                return pages.size();
            }

            @Override
            public String getPageTitle(int position) {
                return "page " + position;
            }
        });
        stage.addActor(pager);
        stage.act(0);
    }

    /** 16 ms frames until the pager's scroll has ended. */
    private void settle(ActorPager pager) {
        // 120 frames of 16 ms give 1.92 s of both clock and stage time for the scroll to end.
        for (int frame = 0; frame < 120; frame++)
            nextFrame();
        assertEquals(AbsList.IDLE_SCROLL_STATE, pager.getScrollState());
    }

    private void nextFrame() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        stage.act(0.016f);
    }

    @Test
    public void aQuickShortDragToTheLeftFlingsToTheNextPage() {
        HorizontalActorPager pager = new HorizontalActorPager(null);
        show(pager);

        // The finger goes down at x 500 and moves to 450, 400, 350 and 300, 16 ms apart: 200 px in
        // 64 ms, about 3 px per ms.
        stage.touchDown(500, 240, 0, 0);
        for (int x = 450; x >= 300; x -= 50) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            stage.touchDragged(x, 240, 0);
        }
        // The pages follow the finger while it drags.
        assertTrue(pages.get(0).x < 0);
        stage.touchUp(300, 240, 0, 0);
        // The drag covered a quarter of a page, so only its speed turns the page.
        settle(pager);

        assertEquals(1, pager.getActiveIndex());
        assertSame(pages.get(1), pager.getActiveActor());
        // A delta of 0 requires the active page to end exactly at the left edge.
        assertEquals(0, pages.get(1).x, 0);
    }

    @Test
    public void theDownKeyTurnsAVerticalPagerToTheNextPage() {
        VerticalActorPager pager = new VerticalActorPager(null);
        show(pager);

        // keyDown returns true when the pager handled the key.
        assertTrue(pager.keyDown(KeyEvent.KEYCODE_DPAD_DOWN, 0));
        settle(pager);

        assertEquals(1, pager.getActiveIndex());
        assertSame(pages.get(1), pager.getActiveActor());
        assertEquals(0, pages.get(1).y, 0);
    }
}

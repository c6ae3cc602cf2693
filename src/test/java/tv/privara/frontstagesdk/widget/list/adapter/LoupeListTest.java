/*
 * Puts a VerticalExpandableList of three text items on an 800x480 Stage, presses the down key and
 * runs 60 frames so the move can end. It then releases the center key and checks that the click
 * listener received one event: clicked, position 1, main text PAYMENT.
 */
package tv.privara.frontstagesdk.widget.list.adapter;

import android.app.Application;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.privara.frontstagesdk.util.BitmapFonts;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoupeListTest {

    @Test
    public void theDownKeyMovesTheSelectionAndEnterReportsTheChosenItem() {
        Application app = RuntimeEnvironment.getApplication();
        // Every path asked of Gdx.files resolves to a FileHandle over the app's assets, set before
        // the fonts are loaded.
        Gdx.files = path -> new FileHandle(app.getAssets(), path);
        BitmapFonts.getInstance().load(app.getResources());

        Stage stage = new Stage(800, 480, false);
        VerticalExpandableList list = new VerticalExpandableList(null);
        list.setDesiredSize(-1, -1);
        list.setAdapter(new StringLoupeListAdapter(Arrays.asList("COSTS", "PAYMENT", "EXIT")));
        final List<String> chosen = new ArrayList<>();
        list.setExpandableItemClickListener(new VerticalExpandableList.ExpandableItemClickListener() {
            @Override
            public boolean onExpandableItemClickListener(AbsList absList, ExpandableLoupeListAdapter expandableAdapter, boolean clicked, int position, Actor mainActor, Actor loupeActor) {
                // Records clicked, position and the main actor's text as one string, so the whole
                // event is compared in one assertion.
                chosen.add(clicked + " " + position + " " + ((TextActor) mainActor).getText());
                return true;
            }
        });
        stage.addActor(list);
        // act(0) lets the stage lay the list out before any key reaches it.
        stage.act(0);

        list.keyDown(KeyEvent.KEYCODE_DPAD_DOWN, 0);
        // 60 frames of 16 ms is 960 ms; the system clock and the act delta advance together so
        // both measures of time agree.
        for (int frame = 0; frame < 60; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            stage.act(0.016f);
        }
        assertEquals(1, list.getActiveIndex());
        list.keyUp(KeyEvent.KEYCODE_DPAD_CENTER);

        assertEquals(Arrays.asList("true 1 PAYMENT"), chosen);
    }
}

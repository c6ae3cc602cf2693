package tv.privara.frontstagesdk.channel.management;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.AppOnStage;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;

/** A row reached with DOWN expands with its strip of numbers, and OK there renumbers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class ChannelNumbersTest {

    private AppOnStage app;

    @Before
    public void setUp() throws Exception {
        app = AppOnStage.loggedIn();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void aRowReachedWithDownExpandsAndTakesTheNumberChosenInItsStrip() {
        ChannelsListScreen screen = app.open(GLListener.getScreenFactory().createNumbersScreenIntent(app.gl), ChannelsListScreen.class);
        VerticalExpandableList list = app.onGl(() -> app.shown(screen, VerticalExpandableList.class).get(0));
        app.waitFor("the first row expanded", () -> list.getActiveIndex() == 0 && list.getCurrentExpandedActor() != null);

        // DOWN to News 24 (2): its row expands with the strip, whose active logo is its own.
        app.step("key DPAD_DOWN");
        app.waitFor("the second row expanded", () -> list.getActiveIndex() == 1 && list.getCurrentExpandedActor() != null);
        // The strip's next logo is Kids (3): OK gives News 24 its number.
        app.step("key DPAD_RIGHT");
        app.step("key ENTER");
        app.waitFor("News 24 numbered 3 on the server", () -> app.mw("getChannelList").matches("(?s).*\\{\"id\":2,[^}]*\"number\":3[,}].*"));
    }
}

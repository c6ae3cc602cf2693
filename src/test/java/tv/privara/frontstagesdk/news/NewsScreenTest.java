package tv.privara.frontstagesdk.news;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.AppOnStage;
import tv.privara.frontstagesdk.GLListener;

/** The news screen lists the server's news, and one item opens with its text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class NewsScreenTest {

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
    public void theServersNewsAreListedAndTheNewestOpensWithItsText() {
        app.open(GLListener.getScreenFactory().createNewsScreenIntent(), NewsScreen.class);
        // The data file's two common news items, the newest first.
        app.waitFor("the news", () -> app.drawn("NEW CHANNEL") != null && app.drawn("MAINTENANCE") != null);

        app.step("key ENTER");
        app.waitFor("the item's text", () -> app.gl.getCurrentScreen() instanceof NewsDescriptionScreen
                && app.shownTexts(app.gl.getCurrentScreen()).contains("Sport is now available as a package."));
    }
}

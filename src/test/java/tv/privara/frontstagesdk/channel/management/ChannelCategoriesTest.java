/*
 * Logs in, opens the favourites channel list and marks two channels with OK, then waits until the
 * local server's channel list shows both. It then opens the categories screen and checks the tab
 * labels and counts on screen.
 */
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
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.TextHelper;

/** Two channels marked favourite make the categories' Favourites tab, beside the All tab of every channel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class ChannelCategoriesTest {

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
    public void theFavouritesTabHoldsTheTwoChannelsMarkedAndTheAllTabEveryChannel() {
        app.open(GLListener.getScreenFactory().createFavoritesIntent(app.gl), ChannelsListScreen.class);
        // OK takes the first-time hint away; then OK marks News 24 (2) and Kids (3).
        app.waitFor("the hint", () -> app.drawn(TextHelper.getUpperCaseString(R.string.favorites_hint_header)) != null);
        app.step("key ENTER");
        // Two passes, for channels 2 and 3: each moves down one row and presses OK.
        for (int channel = 2; channel <= 3; channel++) {
            app.step("key DPAD_DOWN");
            app.step("key ENTER");
        }
        // A limit of -1 keeps trailing empty parts, so two matches always give three parts, even
        // when the reply ends with the marker.
        app.waitFor("two favourites on the server", () -> app.mw("getChannelList").split("\"isFavorite\":1", -1).length == 3);

        app.open(GLListener.getScreenFactory().createChannelCategoriesScreenIntent(), ChannelCategoriesScreen.class);
        app.waitFor("the Favourites tab with its two channels", () -> app.drawn("FAVOURITES") != null && app.drawn("(2)") != null);
        app.step("key DPAD_RIGHT");
        // RIGHT moves from the Favourites tab to the All tab, whose count is five.
        app.waitFor("the All tab with the five", () -> app.drawn("ALL") != null && app.drawn("(5)") != null);
    }
}

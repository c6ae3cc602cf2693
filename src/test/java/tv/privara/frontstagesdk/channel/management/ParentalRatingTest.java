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

/** Behind the owner's PIN, a channel gets an age rating that the server keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class ParentalRatingTest {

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
    public void aChannelsRatingIsSetBehindThePin() {
        app.open(GLListener.getScreenFactory().createParentalRatingScreenIntent(app.gl), ChannelsListScreen.class);
        // The first PIN prompt of the app suggests changing the default PIN.
        app.waitFor("the PIN prompt", () -> app.drawn(TextHelper.getUpperCaseString(R.string.pin_update)) != null);
        for (String digit : "1234".split(""))
            app.step("key " + digit);

        // OK takes the hint away, then OK opens the levels of the first channel, First (unrated).
        app.waitFor("the hint", () -> app.drawn(TextHelper.getUpperCaseString(R.string.pr_screen_first_time_hint_header)) != null);
        app.step("key ENTER");
        app.step("key ENTER");
        app.waitFor("the levels", () -> app.gl.getCurrentScreen() instanceof SelectParentalRatingScreen);
        // From "No rating": 6+, 12+, then 16+.
        for (int step = 0; step < 3; step++)
            app.step("key DPAD_DOWN");
        app.step("key ENTER");
        app.waitFor("channel 1 rated 16+ on the server", () -> app.mw("getChannelList").matches("(?s).*\\{\"id\":1,[^}]*\"prLevel\":16[,}].*"));
    }

    @Test
    public void afterChangingThePinTheNextEntryIsCheckedAsAPin() {
        ChannelsListScreen screen = app.open(GLListener.getScreenFactory().createParentalRatingScreenIntent(app.gl), ChannelsListScreen.class);
        app.waitFor("the PIN prompt", () -> app.drawn(TextHelper.getUpperCaseString(R.string.pin_update)) != null);
        // RIGHT takes the offer; the new PIN 5678, twice, passes the prompt.
        app.step("key DPAD_RIGHT");
        for (String digit : "56785678".split(""))
            app.step("key " + digit);
        app.waitFor("the hint", () -> app.drawn(TextHelper.getUpperCaseString(R.string.pr_screen_first_time_hint_header)) != null);
        app.step("key ENTER");

        // Back from a screen opened over it, it asks for the PIN again, and a wrong one is refused.
        app.open(GLListener.getScreenFactory().createChannelCategoriesScreenIntent(), ChannelCategoriesScreen.class);
        app.step("key BACK");
        app.waitFor("the screen back", () -> app.gl.getCurrentScreen() == screen);
        for (String digit : "0000".split(""))
            app.step("key " + digit);
        app.waitFor("the wrong PIN refused", () -> app.drawn(TextHelper.getUpperCaseString(R.string.error_incorrect_pin)) != null);
    }
}

/*
 * Closes the guide and tunes to channel 5 with its number key, then waits for the PIN prompt. A
 * wrong PIN must be refused with nothing from channel 5 playing. The right PIN must then bring
 * playback of channel 5's live path. Playback is judged from the player controller's state and
 * URL.
 */
package tv.privara.frontstagesdk.watching;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.AppOnStage;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.TextHelper;

import static org.junit.Assert.assertFalse;

/** A channel above the household's rating plays only after the PIN: a wrong one is refused, the owner's lets it play. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class ParentalPinTest {

    private AppOnStage app;

    @Before
    public void setUp() throws Exception {
        app = AppOnStage.loggedIn();
    }

    @After
    public void tearDown() {
        app.close();
    }

    private boolean playing(String path) {
        PlayerController player = ((WatchingControllerImpl) app.gl.getWatchingController()).getPlayerController();
        // String.valueOf turns a null URL into "null", so before a URL is set the check is false
        // instead of throwing.
        return player.isPlaybackPlaying() && String.valueOf(player.getUrl()).contains(path);
    }

    @Test
    public void theRatedChannelPlaysOnlyAfterTheOwnersPin() {
        app.closeTheGuide();
        // Channel 5 of the data file is rated 16+.
        app.step("key 5");
        app.waitFor("the PIN prompt", () -> app.drawn(TextHelper.getUpperCaseString(R.string.pin_update)) != null);

        // split("") yields one string per character, so each digit goes as its own key event.
        for (String digit : "0000".split(""))
            app.step("key " + digit);
        app.waitFor("the wrong PIN refused", () -> app.drawn(TextHelper.getUpperCaseString(R.string.error_incorrect_pin)) != null);
        // Read on the GL thread through app.onGl.
        assertFalse(app.onGl(() -> playing("/hls/live/5/")));

        for (String digit : "1234".split(""))
            app.step("key " + digit);
        app.waitFor("channel 5 playing", () -> playing("/hls/live/5/"));
    }
}

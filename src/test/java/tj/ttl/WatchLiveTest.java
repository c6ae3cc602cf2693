package tj.ttl;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.privara.frontstagesdk.help.guide.GuideScreen;
import tv.privara.frontstagesdk.watching.PlayerController;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;

/** The job's short test: after the login and the first-start guide a live channel plays, from its playlist on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class WatchLiveTest {
	private final Start app = new Start();

	@Before
	public void setUp() throws Exception {
		app.setUp();
		app.launch();
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	@Test
	public void aLiveChannelReachesPlaying() {
		app.logIn("1001", "1234");
		assertTrue(app.waitFor(() -> app.onRenderThread(() -> app.currentScreen() instanceof GuideScreen), 20000));
		app.step("key BACK"); // the first-start guide closes, and the first channel starts
		PlayerController player = ((WatchingControllerImpl) app.glListener().getWatchingController()).getPlayerController();
		assertTrue(app.waitFor(() -> player.isPlaybackPlaying() && String.valueOf(player.getUrl()).contains("/hls/live/"), 20000));
	}
}

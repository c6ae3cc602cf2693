package tj.ttl;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.privara.frontstagesdk.watching.PlayerController;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;

/** After the login and the first-start guide a live channel plays, from its playlist on the server. */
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
		app.closeTheGuide(); // the first channel starts then
		PlayerController player = ((WatchingControllerImpl) app.glListener().getWatchingController()).getPlayerController();
		assertTrue(app.waitFor(() -> player.isPlaybackPlaying() && String.valueOf(player.getUrl()).contains("/hls/live/"), 20000));
	}
}

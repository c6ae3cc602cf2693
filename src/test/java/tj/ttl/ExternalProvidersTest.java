package tj.ttl;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.media.common.ContentAssetScreen;
import tv.privara.frontstagesdk.watching.PlayerController;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;

/**
 * An external provider's item, from its catalogue (opened as its hub item opens it), plays the
 * stream that the provider's own calls to the local server give for the item's content id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ExternalProvidersTest {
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
	public void anIviItemAndAMegogoItemPlayWhatTheirProvidersGive() {
		app.logIn("1001", "1234");
		app.closeTheGuide();
		// IVI: the session, the timestamp and the signed content call; the best of the files plays
		assertPlays("IVI", "SILVER LAKE", "/hls/vod/531/master.m3u8?format=MP4-HD720");
		// Megogo: the signed video call gives the stream only after the user's sign-in
		assertPlays("MEGOGO", "PAPER PLANES", "/hls/vod/532/master.m3u8");
	}

	private void assertPlays(String serviceKey, String item, String stream) {
		app.onRenderThread(() -> {
			app.glListener().startScreen(GLListener.getScreenFactory().createContentCategoriesScreenIntent(serviceKey, null));
			return null;
		});
		assertTrue(app.waitFor(() -> app.find(item) != null, 20000));
		app.step("key ENTER");
		assertTrue(app.waitFor(() -> app.onRenderThread(() -> app.currentScreen() instanceof ContentAssetScreen), 20000));
		app.step("wait 1000");
		app.step("key ENTER"); // the poster: WATCH
		PlayerController player = ((WatchingControllerImpl) app.glListener().getWatchingController()).getPlayerController();
		assertTrue(app.waitFor(() -> player.isPlaybackPlaying() && String.valueOf(player.getUrl()).endsWith(stream), 20000));
	}
}

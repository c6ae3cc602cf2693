/*
 * Runs the whole app under Robolectric as a set-top box on a 1280x720 landscape screen. It logs in
 * as user 1001, closes the first-start guide, then feeds the search key and the spoken word
 * "world" as script steps. It waits up to 20 seconds for the search result screen showing WORLD
 * REPORT.
 */
package tj.ttl;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.privara.frontstagesdk.search.results.SearchResultScreen;

/** On a set-top box the remote's search key listens, and what was said is searched for. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@LazyApplication(LazyLoad.ON)
public class VoiceSearchTest {
	private final Start app = new Start();

	@Before
	public void setUp() throws Exception {
		app.stb = true;
		app.setUp();
		app.launch();
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	@Test
	public void searchKeyThenSpeechShowsTheResults() {
		app.logIn("1001", "1234");
		app.closeTheGuide();
		app.step("key SEARCH");
		app.step("voice world");
		// The screen type is read on the render thread. Both checks must hold in the same poll
		// before the 20000 ms timeout ends.
		assertTrue(app.waitFor(() -> app.onRenderThread(() -> app.currentScreen() instanceof SearchResultScreen)
				&& app.find("WORLD REPORT") != null, 20000));
	}
}

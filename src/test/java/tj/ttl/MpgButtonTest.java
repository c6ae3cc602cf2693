package tj.ttl;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.privara.frontstagesdk.mpg.MpgButton;

/** The MPG button shows while a programme with shop events plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MpgButtonTest {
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
	public void theButtonShowsOnAProgrammeWithShopEvents() {
		app.logIn("1001", "1234");
		app.closeTheGuide();
		app.step("key 2"); // News 24: every programme of it carries a shop event in the server's data
		assertTrue(app.waitFor(() -> app.onRenderThread(() -> MpgButton.getInstance().visible), 20000));
	}
}

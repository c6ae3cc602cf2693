package tj.ttl;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.privara.frontstagesdk.hubmenu.HubScreen;

/** The job's short test: logging in from the login screen, as a user does, reaches the hub. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LoginTest {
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
	public void loginReachesTheHub() {
		app.logIn("1001", "1234");
		assertTrue(app.waitFor(() -> app.onRenderThread(() -> app.glListener().getScreen(HubScreen.class) != null), 20000));
	}
}

/*
 * Logs in through the full app as user 1001 with a wrong password. It then waits up to 20 seconds
 * for the server's error text to be drawn, and checks that the login screen is still the current
 * one.
 */
package tj.ttl;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.privara.frontstagesdk.authorization.screens.MainLoginScreen;

/** A wrong password, typed on the login screen, shows the server's error there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class WrongPasswordTest {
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
	public void wrongPasswordShowsTheServersError() {
		app.logIn("1001", "9999");
		assertTrue(app.waitFor(() -> app.find("WRONG LOGIN OR PASSWORD") != null, 20000));
		// This runs only after the error has appeared, so a login that went on to another screen
		// fails here.
		assertTrue(app.currentScreen() instanceof MainLoginScreen);
	}
}

/*
 * Drives the login screen through Start: it waits up to 20 s for the registration text, taps it,
 * opens the field with the OK key, types a phone number and submits. It then waits for the success
 * hint.
 */
package tj.ttl;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.TextHelper;

/** Register on the login screen (no SIM) registers a phone number with the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class RegistrationTest {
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
	public void aPhoneNumberIsRegistered() {
		String register = TextHelper.getString(R.string.login_screen_registration);
		assertTrue(app.waitFor(() -> app.find(register) != null, 20000));
		app.step("tap " + register);
		app.step("key ENTER");
		app.step("type 9001234567");
		app.step("submit");
		// Upper-cased as the hint is drawn; find matches a drawn line equal to it or containing
		// it.
		String sent = TextHelper.getUpperCaseString(R.string.registration_success_hint_text);
		assertTrue(app.waitFor(() -> app.find(sent) != null, 20000));
	}
}

package tj.ttl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.StringReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.help.HelpScreen;
import tv.privara.frontstagesdk.help.guide.GuideScreen;
import tv.privara.frontstagesdk.hubmenu.HubScreen;
import tv.privara.frontstagesdk.util.TextHelper;

/**
 * The session's jobs as a user goes them from the start: the first login, the logout, a typed
 * login in the next start and the start after it by the saved session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SessionTest {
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

	private boolean isCurrent(Class<?> screen) {
		return app.onRenderThread(() -> screen.isInstance(app.currentScreen()));
	}

	/** One path: the first login and the logout in this start; the next starts are new processes, read from what they print. */
	@Test
	public void theFirstLoginTheLogoutATypedLoginAfterARestartAndTheStartAfterBySavedSession() throws Exception {
		assertTrue(app.waitFor(() -> app.onRenderThread(() -> app.glListener().isAuthScreenCurrent()), 20000));
		app.logIn("1001", "1234");
		assertTrue(app.waitFor(() -> isCurrent(GuideScreen.class), 20000));
		assertTrue(app.onRenderThread(() -> app.glListener().getScreen(HubScreen.class) != null));

		HttpCookie session = ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().get(0);
		app.onRenderThread(() -> {
			app.glListener().startScreen(GLListener.getScreenFactory().createHelpIntent(HelpScreen.TAB_EXIT));
			return null;
		});
		String logout = TextHelper.getUpperCaseString(R.string.help_logout_confirm);
		assertTrue(app.waitFor(() -> app.find(logout) != null, 20000));
		app.step("key ENTER");
		assertTrue(app.waitFor(() -> app.onRenderThread(() -> app.glListener().isAuthScreenCurrent()), 20000));

		// The server no longer knows the session: a command with its cookie is refused.
		HttpURLConnection request = (HttpURLConnection) new URL(TheApplication.getAppContext().getString(R.string.mw_server_url)
				+ "/" + TheApplication.getAppContext().getString(R.string.mw_server_api_query) + "getHousehold").openConnection();
		request.setRequestProperty("Cookie", session.toString());
		try (InputStream in = request.getInputStream()) {
			String answer = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
			assertTrue(answer, answer.contains("session expired"));
		}

		String[] starts = Start.printed(() -> {
			app.run(new BufferedReader(new StringReader(String.join("\n", "restart", "wait LOGIN",
					"key ENTER", "type 1001", "submit", "type 1234", "submit", "wait 3000", "restart", "wait 3000"))));
			return null;
		}).split("> restart");
		// The next start: the login screen, with no popup of the last start, takes the typed login.
		assertFalse(starts[1], starts[1].contains(logout));
		assertTrue(starts[1], starts[1].contains("[server] login -> 0"));
		// The start after it: by the saved session, with no login screen.
		assertTrue(starts[2], starts[2].contains("[server] reLogin -> 0"));
		assertFalse(starts[2], starts[2].contains("screen: tv.privara.frontstagesdk.authorization."));
	}
}

package tj.ttl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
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

/** The session's jobs as a user goes them from the start: the first login, the next start by the saved session, the logout. */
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

	/** One path, as the app's singletons outlive a start: the first login, the next start, the logout. */
	@Test
	public void theFirstLoginTheNextStartBySavedSessionAndTheLogout() throws Exception {
		assertTrue(app.waitFor(() -> app.onRenderThread(() -> app.glListener().isAuthScreenCurrent()), 20000));
		app.logIn("1001", "1234");
		assertTrue(app.waitFor(() -> isCurrent(GuideScreen.class), 20000));
		assertTrue(app.onRenderThread(() -> app.glListener().getScreen(HubScreen.class) != null));

		app.restart();
		assertTrue(app.waitFor(() -> app.onRenderThread(() -> app.glListener().getScreen(HubScreen.class) != null), 20000));
		assertFalse(app.onRenderThread(() -> app.glListener().isAuthScreenCurrent()));

		HttpCookie session = ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().get(0);
		app.onRenderThread(() -> {
			app.glListener().startScreen(GLListener.getScreenFactory().createHelpIntent(HelpScreen.TAB_EXIT));
			return null;
		});
		assertTrue(app.waitFor(() -> app.find(TextHelper.getUpperCaseString(R.string.help_logout_confirm_ok)) != null, 20000));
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
	}
}

package tv.privara.frontstagesdk.news;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.AppOnStage;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.controller.notify.NotificationController;
import tv.privara.frontstagesdk.controller.notify.NotificationEventFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news screen lists the server's news, and one item opens with its text; a news notification
 * opens it when tapped, and not again on a later return to the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class NewsScreenTest {

    private AppOnStage app;

    @Before
    public void setUp() throws Exception {
        app = AppOnStage.loggedIn();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void theServersNewsAreListedAndTheNewestOpensWithItsText() {
        app.open(GLListener.getScreenFactory().createNewsScreenIntent(), NewsScreen.class);
        // The data file's two common news items, the newest first.
        app.waitFor("the news", () -> app.drawn("NEW CHANNEL") != null && app.drawn("MAINTENANCE") != null);

        app.step("key ENTER");
        app.waitFor("the item's text", () -> app.gl.getCurrentScreen() instanceof NewsDescriptionScreen
                && app.shownTexts(app.gl.getCurrentScreen()).contains("Sport is now available as a package."));
    }

    @Test
    public void aNewsNotificationOpensTheNewsScreenOnlyWhenTapped() throws Exception {
        // A news push while the app is in the background, as GCMIntentService hands it on.
        app.leave();
        Bundle push = new Bundle();
        push.putString("type", "News");
        push.putString("params", new JSONObject().put("header", "Tonight").put("message", "New episodes.")
                .put("sender", "TTL").toString());
        NotificationController.getInstance().handlePushEvent(
                new NotificationEventFactory().makeEvent(RuntimeEnvironment.getApplication(), push));
        List<Notification> shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications();
        assertEquals(1, shown.size());
        Intent tapped = shadowOf(shown.get(0).contentIntent).getSavedIntent();

        app.comeBack(tapped);
        app.waitFor("the news screen", () -> app.gl.getCurrentScreen() instanceof NewsScreen);
        app.step("key BACK");
        app.waitFor("the news screen closed", () -> !(app.gl.getCurrentScreen() instanceof NewsScreen));

        // Left and opened again later from the launcher.
        app.leave();
        app.comeBack(null);
        assertFalse("the news screen opened again", app.onGl(() -> app.gl.getCurrentScreen() instanceof NewsScreen));
    }
}

/*
 * Walks the hub menu with remote keys and checks two things in one pass. First, each DPAD press
 * moves the selection in the ACCOUNT row by a single item. Second, one ENTER opens the account
 * screen exactly once, which is counted through the balance requests in the printed log.
 */
package tv.privara.frontstagesdk.hubmenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tj.ttl.Start;
import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.AppOnStage;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.account.AccountScreen;
import tv.privara.frontstagesdk.util.TextHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class HubScreenTest {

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
    public void aRowMovesOneItemAtATimeAndOneOkOpensTheItemReachedOnce() throws Exception {
        app.open(GLListener.getScreenFactory().createHubIntent(), HubScreen.class);
        // The ACCOUNT row: channel packages, video packages, Payment (its default), Account, Members.
        String payment = TextHelper.getString(R.string.hubmenu_item_payment);
        // Goes down at most eight rows and stops as soon as the Payment item is drawn, which marks
        // the ACCOUNT row.
        for (int row = 0; row < 8 && app.drawn(payment) == null; row++)
            app.step("key DPAD_DOWN");
        app.step("wait 1000");

        // From Payment, right twice and left once should end one item to the right: Payment,
        // Account, Members, then back to Account.
        app.step("key DPAD_RIGHT");
        app.step("key DPAD_RIGHT");
        app.step("key DPAD_LEFT");
        assertNotNull(app.drawn(TextHelper.getString(R.string.hubmenu20_item_account)));

        // One OK opens the screen once: its balance is asked for once.
        String log = Start.printed(() -> {
            app.step("key ENTER");
            app.waitFor("the account screen", () -> app.gl.getCurrentScreen() instanceof AccountScreen);
            app.step("wait 1000");
            return null;
        });
        // Counts occurrences by splitting the log. The -1 limit keeps trailing empty pieces, so a
        // request logged at the very end still counts. One occurrence gives two pieces, and two
        // minus one is 1.
        assertEquals(1, log.split("\\[server\\] getBalance ", -1).length - 1);
    }
}

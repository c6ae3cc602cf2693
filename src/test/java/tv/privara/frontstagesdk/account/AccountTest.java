/*
 * Runs the whole app on a 960x540 landscape screen, logged in through AppOnStage, with a fresh app
 * for each test that is closed after it. The tests open the account and costs screens by their
 * intents. They then wait, with checks on the GL thread, until the expected texts lie on the
 * stage: the household info with its balance, the balance after coming back from a screen that
 * covered the account screen before the balance came, and one month's order row.
 */
package tv.privara.frontstagesdk.account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.AppOnStage;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.TextHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class, qualifiers = "w960dp-h540dp-land")
public class AccountTest {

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
    public void theAccountScreenShowsTheHouseholdAndItsBalance() {
        AccountScreen screen = app.open(GLListener.getScreenFactory().createAccountScreenIntent(), AccountScreen.class);
        String info = TextHelper.getHouseholdAccountInfo(TheApplication.getAuthManager().getUser(), true);
        // The local server's balance for the data file's household.
        String balance = TextHelper.getPriceWithCurrency(50.0);

        app.waitFor("the account and the balance", () -> app.shownTexts(screen).containsAll(Arrays.asList(info, balance)));
    }

    @Test
    public void theBalanceShowsWhenTheScreenIsLeftBeforeItArrivesAndShownAgain() {
        // While the app's cookie store is held, its requests wait (a slow network): the costs
        // screen covers the account screen before the balance arrives.
        CookieStore cookies = ((CookieManager) CookieHandler.getDefault()).getCookieStore();
        // The wait for the costs screen must stay inside this block. Leaving it earlier would let
        // the balance arrive while the account screen is still current, and the case under test
        // would never happen.
        synchronized (cookies) {
            // Both screens start one after the other in a single task on the GL thread, so the
            // costs screen is opened straight over the account screen.
            app.onGl(() -> {
                app.gl.startScreen(GLListener.getScreenFactory().createAccountScreenIntent());
                app.gl.startScreen(GLListener.getScreenFactory().createCostsScreenIntent());
                return null;
            });
            app.waitFor("the costs screen", () -> app.gl.getCurrentScreen() instanceof CostsScreen);
        }

        // The lock is released by now, so the balance can arrive once BACK brings the account
        // screen back.
        app.step("key BACK");
        String balance = TextHelper.getPriceWithCurrency(50.0);
        app.waitFor("the balance", () -> app.gl.getCurrentScreen() instanceof AccountScreen
                && app.shownTexts(app.gl.getCurrentScreen()).contains(balance));
    }

    @Test
    public void theDetailsOfAMonthListItsOrdersWithDateAndAmount() {
        CostsScreen screen = app.open(GLListener.getScreenFactory().createCostsScreenIntent(), CostsScreen.class);
        app.waitFor("the month tabs", () -> screen.getCurrentTab() instanceof CostsTab);

        // What the screen's "details" popup does when confirmed.
        app.onGl(() -> {
            ((CostsTab) screen.getCurrentTab()).showDetails();
            return null;
        });

        // The data file's one order of this month: Basic, 5.0, on the first of the month.
        List<String> row = Arrays.asList(String.format("01.%02d", LocalDate.now().getMonthValue()), "BASIC",
                TextHelper.getPriceWithCurrency(5.0));
        // This joins the texts of every on-stage costs item in drawing order and needs exactly the
        // one row. For March, that is "01.03", "BASIC" and the price for 5.0. A second order or an
        // extra column breaks the equality.
        app.waitFor("the order on screen", () -> {
            List<String> shown = new ArrayList<>();
            for (CostsListItem item : app.shown(screen, CostsListItem.class))
                shown.addAll(app.shownTexts(item));
            return shown.equals(row);
        });
    }
}

package tv.privara.frontstagesdk.account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.AppOnStage;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.costs.OrderListByMonthCache;
import tv.privara.frontstagesdk.cache.costs.OrderByYearCache;
import tv.privara.frontstagesdk.model.DetailOrderModel;
import tv.privara.frontstagesdk.model.OrderByYearModel;
import tv.privara.frontstagesdk.util.TextHelper;

import static org.junit.Assert.assertFalse;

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
    public void theDetailsOfAMonthListItsOrdersByService() {
        CostsScreen screen = app.open(GLListener.getScreenFactory().createCostsScreenIntent(), CostsScreen.class);
        app.waitFor("the month tabs", () -> screen.getCurrentTab() instanceof CostsTab);

        // What the screen's "details" popup does when confirmed.
        app.onGl(() -> {
            ((CostsTab) screen.getCurrentTab()).showDetails();
            return null;
        });

        // The same month's orders, fetched into a cache of the test's own.
        int month = app.onGl(() -> {
            List<OrderByYearModel> months = OrderByYearCache.INSTANCE.getValue();
            return months.get(months.size() - 1).month;
        });
        OrderListByMonthCache orders = OrderListByMonthCache.forMonth(month);
        orders.update();
        app.waitFor("the orders", () -> orders.getValue() != null);
        List<String> names = new ArrayList<>();
        for (Object order : (List<?>) orders.getValue())
            names.add(((DetailOrderModel) order).serviceName.toUpperCase());
        assertFalse(names.isEmpty());

        app.waitFor("the orders on screen", () -> {
            List<String> shown = new ArrayList<>();
            for (CostsListItem item : app.shown(screen, CostsListItem.class))
                shown.addAll(app.shownTexts(item));
            return shown.equals(names);
        });
    }
}

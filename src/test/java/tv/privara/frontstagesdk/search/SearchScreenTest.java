/*
 * Drives the search screen through AppOnStage step commands: enter the word "world", submit it,
 * wait for the results screen to draw a known title, back out of the search, then reopen it on the
 * recent-searches tab. The second half depends on the first having stored the word, so the steps
 * must run in this order.
 */
package tv.privara.frontstagesdk.search;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.AppOnStage;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.search.results.SearchResultScreen;
import tv.privara.frontstagesdk.util.TextHelper;

/** A word searched for shows the server's results, and the search opened again lists the word among the recent searches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class SearchScreenTest {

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
    public void theWordSearchedForShowsItsResultsAndComesBackInTheHistory() {
        app.open(GLListener.getScreenFactory().createSearchScreenIntent(), SearchScreen.class);
        app.step("key ENTER");
        app.step("type world");
        app.step("submit");
        // The data file's programme World Report.
        app.waitFor("the results", () -> app.gl.getCurrentScreen() instanceof SearchResultScreen && app.drawn("WORLD REPORT") != null);
        // Two BACK presses: the wait that follows holds only once neither the results screen nor
        // the search screen is current.
        app.step("key BACK");
        app.step("key BACK");
        app.waitFor("the search closed", () -> !(app.gl.getCurrentScreen() instanceof SearchScreen
                || app.gl.getCurrentScreen() instanceof SearchResultScreen));

        SearchScreen screen = app.open(GLListener.getScreenFactory().createSearchScreenIntent(), SearchScreen.class);
        // The tab is tapped by its upper-cased label, the form in which the screen draws it.
        app.step("tap " + TextHelper.getUpperCaseString(R.string.search_method_last));
        // The word was typed in lower case but is looked for upper-cased, as it is drawn.
        app.waitFor("the word among the recent searches", () -> app.shownTexts(screen.getCurrentTab()).contains("WORLD"));
    }
}

/*
 * Each test opens ContentAssetScreen through the screen factory's asset intent and compares what
 * it draws with what app.mw returns from the local server for the same film or service. The
 * subscription test depends on order. It first unsubscribes the Movie Club through the
 * subscription screen, then subscribes it again from the offer that appears. Each of these steps
 * is confirmed with the PIN and checked on the server before the next key is sent.
 */
package tv.privara.frontstagesdk.media.common;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.AppOnStage;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.media.common.subscription.VodSubscriptionScreen;
import tv.privara.frontstagesdk.util.TextHelper;

/** A film's details on its asset screen, and its SVOD service unsubscribed and subscribed from there, against the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class ContentAssetScreenTest {

    private AppOnStage app;

    @Before
    public void setUp() throws Exception {
        app = AppOnStage.loggedIn();
    }

    @After
    public void tearDown() {
        app.close();
    }

    private ContentAssetScreen open(long movieId) {
        return app.open(GLListener.getScreenFactory().createAssetScreenIntent(movieId, true, true), ContentAssetScreen.class);
    }

    @Test
    public void theDetailsOfTwoMoviesAreTheServers() throws Exception {
        // The Long Road and Harbour Lights of the data file.
        for (long id : new long[] {501, 502}) {
            // The expected year and director come from the server's getVodItemInfo reply. The
            // director is upper-cased with Locale.ROOT so that it matches the drawn text whatever
            // the default locale is.
            JSONObject movie = new JSONObject(app.mw("getVodItemInfo&vodId=" + id)).getJSONObject("result");
            String year = movie.getString("year"), director = movie.getString("director").toUpperCase(Locale.ROOT);
            ContentAssetScreen screen = open(id);
            app.waitFor(year + " and " + director, () -> app.drawn(year) != null && app.drawn(director) != null);

            app.step("key DPAD_RIGHT");
            // optString yields an empty string when the movie has no description field.
            app.waitFor("the description", () -> app.shownTexts(screen.getCurrentTab()).contains(movie.optString("description")));
            // BACK closes the screen, and the loop waits for that, so the next film's screen opens
            // on its own rather than over this one.
            app.step("key BACK");
            app.waitFor("the screen closed", () -> !(app.gl.getCurrentScreen() instanceof ContentAssetScreen));
        }
    }

    /** Whether the server holds the Movie Club (service 40) subscribed. */
    private boolean clubSubscribed() {
        // (?s) lets . cross line breaks, and [^}]* keeps the isSubscribed match inside the object
        // that holds id 40, so another service's flag cannot satisfy it.
        return app.mw("getServiceList").matches("(?s).*\"id\":40,[^}]*\"isSubscribed\":1.*");
    }

    private void pin() {
        // split("") yields one string per digit, and each digit is pressed as its own key.
        for (String digit : "1234".split(""))
            app.step("key " + digit);
    }

    @Test
    public void theMoviesServiceIsUnsubscribedAndSubscribedAgainBehindThePin() {
        // Mountain Story of the data file, in the Movie Club that the household has subscribed.
        open(511);
        app.waitFor("the asset, subscribed", () -> app.drawn(TextHelper.getUpperCaseString(R.string.vod_method_show)) != null);
        app.step("key DPAD_LEFT");
        app.waitFor("the offer to unsubscribe", () -> app.drawn(TextHelper.getUpperCaseString(R.string.vod_unsign)) != null);
        app.step("key ENTER");
        app.waitFor("the subscription screen", () -> app.gl.getCurrentScreen() instanceof VodSubscriptionScreen);

        // ENTER on the subscription screen leads to the PIN entry; the server is checked only
        // after all four digits.
        app.step("key ENTER");
        pin();
        app.waitFor("the service unsubscribed on the server", () -> !clubSubscribed());

        app.waitFor("the offer to subscribe", () -> app.drawn(TextHelper.getUpperCaseString(R.string.vod_method_rent_serial)) != null);
        app.step("key ENTER");
        pin();
        app.waitFor("the service subscribed on the server", this::clubSubscribed);
    }
}

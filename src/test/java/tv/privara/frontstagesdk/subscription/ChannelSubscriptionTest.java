/*
 * Opens the subscription screen for channel 4 and goes through the app flow. ENTER asks for the
 * PIN; a wrong PIN must leave the channel unsubscribed, the right one subscribes it, and a second
 * ENTER and PIN unsubscribe it. Subscription state is read from ChannelsCache, and each waitFor
 * polls until the reloaded channel list carries the new isSubscribed value.
 */
package tv.privara.frontstagesdk.subscription;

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
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.util.TextHelper;

import static org.junit.Assert.assertEquals;

/** A channel package subscribed and unsubscribed behind the PIN; each change brings the channel list again (the partial relogin). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class ChannelSubscriptionTest {

    private AppOnStage app;

    @Before
    public void setUp() throws Exception {
        app = AppOnStage.loggedIn();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** On the GL thread: channel 4, of the data file's unsubscribed Sport package. */
    private static ChannelModel sport() {
        // Looks the channel up again on each call, so a polled check sees the channel object from
        // the newest list rather than one held from before.
        return ChannelsCache.getInstance().getChannelByNumberOrNearest(4);
    }

    private void pin(String digits) {
        // Each digit goes as its own key event, followed by a one-second wait step.
        for (char digit : digits.toCharArray())
            app.step("key " + digit);
        app.step("wait 1000");
    }

    @Test
    public void thePackageIsSubscribedAndUnsubscribedBehindThePin() {
        ChannelModel sport = app.onGl(ChannelSubscriptionTest::sport);
        // Starts unsubscribed: isSubscribed is an int flag that reads 0 here and 1 once
        // subscribed.
        assertEquals(0, sport.isSubscribed);
        app.open(GLListener.getScreenFactory().createChannelSubscriptionScreenIntent(sport), ChannelSubscriptionScreen.class);
        app.waitFor("the package's offer", () -> app.drawn(TextHelper.getUpperCaseString(R.string.service_subscribe)) != null);

        app.step("key ENTER");
        pin("9999");
        app.waitFor("the wrong PIN refused", () -> app.drawn(TextHelper.getUpperCaseString(R.string.error_incorrect_pin)) != null);
        // The refused PIN must leave the flag at 0.
        assertEquals(0, (int) app.onGl(() -> sport().isSubscribed));

        pin("1234");
        app.waitFor("the channel subscribed in the new channel list", () -> sport().isSubscribed == 1);

        // Once subscribed, the screen offers to unsubscribe, and that goes through the same ENTER
        // and PIN steps.
        app.waitFor("the offer to unsubscribe", () -> app.drawn(TextHelper.getUpperCaseString(R.string.service_unsubscribe)) != null);
        app.step("key ENTER");
        pin("1234");
        app.waitFor("the channel unsubscribed in the new channel list", () -> sport().isSubscribed == 0);
    }
}

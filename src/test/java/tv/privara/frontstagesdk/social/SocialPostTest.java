/*
 * Shares posts through SocialNetworkManager and checks the last line logged under each share
 * dialog's tag. Two tests build the post directly from a share configurator. The third drives the
 * whole app from the playing programme to its SHARE tab. awaitShare runs the main looper until the
 * PostCallback reports, and passes any VK login started for a result on to onActivityResult, since
 * the share waits on that login's result.
 */
package tv.privara.frontstagesdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.vk.sdk.VKServiceActivity;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.AppOnStage;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.media.tabs.VodShareMethodConfigurator;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.program.methods.ProgramMethodsScreen;
import tv.privara.frontstagesdk.program.methods.ProgramShareMethodConfigurator;
import tv.privara.frontstagesdk.tabs.ShareTab;
import tv.privara.frontstagesdk.util.TextHelper;

/**
 * Posts built as ShareTab builds them, from the program and VOD share configurators, and shared
 * through SocialNetworkManager to the SDK stand-ins, which log what they share; and one shared as the
 * user does, from the SHARE tab of the whole app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class)
public class SocialPostTest {

    private Activity mActivity;
    private SocialNetworkManager mManager;
    /**
     * Stays null until the callback runs; awaitShare loops while it is null, so a reported failure
     * (false) also ends the wait and then fails the check.
     */
    private final AtomicReference<Boolean> mSuccess = new AtomicReference<>();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mManager = new SocialNetworkManager(mActivity);
    }

    private SocialNetwork.PostCallback callback() {
        // Only the success flag is kept; the type and network arguments are ignored.
        return (type, network, success) -> mSuccess.set(success);
    }

    /** Runs the main looper until the share ends, passing a VK login's result on as SnowflakeActivity does. */
    private void awaitShare() throws Exception {
        // The wait is capped at 10 seconds of wall time and ends early once a result is set.
        for (long end = System.currentTimeMillis() + 10000; mSuccess.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult login = shadowOf(mActivity).getNextStartedActivityForResult();
            if (login != null) {
                // Builds the VK service activity from the login intent and runs it to setup, then
                // hands its result code and intent to the UI helper, as the host activity would.
                ShadowActivity result = shadowOf(Robolectric.buildActivity(VKServiceActivity.class, login.intent).setup().get());
                mManager.getSocialUIHelper().onActivityResult(login.requestCode, result.getResultCode(), result.getResultIntent());
            }
            Thread.sleep(10);
        }
        // A timeout leaves the flag null, which fails this check too.
        assertEquals(Boolean.TRUE, mSuccess.get());
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Takes the newest entry; a tag with no logs throws here.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void futureProgramIsSharedToFacebookAsWantsToWatch() throws Exception {
        // startTime is one hour ahead and endTime two hours ahead, so the programme is in the
        // future; isFuture() is passed to FacebookPost, and the log must then show the
        // video.wants_to_watch action.
        long now = System.currentTimeMillis();
        ProgramModel program = new ProgramModel(new JSONObject().put("id", 7).put("name", "Cup final")
                .put("description", "The last match").put("startTime", now + 3600000).put("endTime", now + 7200000), true);
        ShareTab.Configurator configurator = new ProgramShareMethodConfigurator(program,
                new ChannelModel(new JSONObject().put("id", 1).put("name", "Sport")));

        mManager.shareToFb(new FacebookPost(configurator.getContentName(), configurator.getContentDescription(),
                configurator.getPosterUrlToShare(ShareTab.FB), configurator.isFuture()), callback());
        awaitShare();

        String shared = lastLog("ShareDialog");
        assertTrue(shared, shared.contains("video.wants_to_watch"));
        assertTrue(shared, shared.contains("og:title=Cup final") && shared.contains("og:description=The last match"));
    }

    /** OK on the programme playing, its SHARE tab, VK: the start answers VK's sign-in and the post goes out. */
    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void aProgrammeIsSharedToVkFromItsShareTab() throws Exception {
        AppOnStage app = AppOnStage.loggedIn();
        try {
            app.closeTheGuide();
            app.step("key BACK"); // the hub: to the channel playing
            // Waits until no screen is open and nothing was drawn in the last frame, leaving only
            // the channel's video.
            app.waitFor("the channel alone", () -> app.gl.getCurrentScreen() == null && BitmapFont.getTextsDrawnLastFrame().isEmpty());
            app.step("key ENTER");
            app.waitFor("the programme's methods", () -> app.gl.getCurrentScreen() instanceof ProgramMethodsScreen);
            // At most eight DPAD_RIGHT presses, checking on the GL thread before each one whether
            // the current tab is the ShareTab; if it is never reached, ENTER goes elsewhere and
            // the wait for the post times out.
            for (int i = 0; i < 8 && !app.onGl(() -> ((ProgramMethodsScreen) app.gl.getCurrentScreen()).getCurrentTab() instanceof ShareTab); i++)
                app.step("key DPAD_RIGHT");
            app.step("key ENTER"); // VK, the first
            app.waitFor("the post", () -> !ShadowLog.getLogsForTag("VKShareDialog").isEmpty());
        } finally {
            app.close();
        }
        // The line must hold a non-empty quoted text and an image given as width x height jpg.
        assertTrue(lastLog("VKShareDialog"), lastLog("VKShareDialog").matches("share text \".+\", images: \\d+x\\d+ jpg"));
    }

    @Test
    public void movieIsSharedToVkWithItsMessage() throws Exception {
        ShareTab.Configurator configurator = new VodShareMethodConfigurator(
                new VODItemModel(new JSONObject().put("id", 9).put("name", "Heat").put("type", "FILM")));

        mManager.shareToVk(new VKPost(configurator.getPosterUrlToShare(ShareTab.VK), configurator.getMessageToShare()), callback());
        awaitShare();

        // The expected message is built from the same format resource, with the movie name and the
        // app name, so the check follows the string resources.
        String message = TextHelper.getFmtString(R.string.share_watch_movie, "Heat", TextHelper.getString(R.string.app_name));
        assertTrue(lastLog("VKShareDialog"), lastLog("VKShareDialog").startsWith("share text \"" + message + "\""));
    }
}

/*
 * Starts TtlActivity against a LoopbackMw server and waits for the channel list to load. It then
 * stores one live viewing through BsEvent and BsDbProvider and reads it back as a media report.
 * The report's JSON must hold the household id, the channel, the network type, the playlist and
 * both times. After removeEvents with that report, no report is left. Teardown resets the login
 * caches, runs the activity down, and stops the server last.
 */
package tv.privara.frontstagesdk.controller.analytic;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import tj.ttl.TtlActivity;
import tv.privara.frontstagesdk.cache.Cache;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.watching.LoopbackMw;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.bshelper.PlaybackState;
import tv.privara.frontstagesdk.watching.content.refactoring.tvcontent.ChannelContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = tj.ttl.TtlApplication.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class BsMediaReportBuilderTest {

    private LoopbackMw mw;
    private ActivityController<TtlActivity> activity;

    @Before
    public void setUp() throws Exception {
        mw = new LoopbackMw();
        mw.configureApp();
        activity = Robolectric.buildActivity(TtlActivity.class).setup();
        assertTrue("app started", LoopbackMw.await(() -> activity.get().getGLListener().getWatchingController() != null));
    }

    @After
    public void tearDown() {
        Cache.getInstance().resetCachedOnLogout();
        activity.pause().stop().destroy();
        mw.stop();
    }

    @Test
    public void storedLiveViewingComesBackAsOneReportAndIsRemovedOnceSent() throws Exception {
        LoopbackMw.onGdxThread(() -> ChannelsCache.getInstance().update());
        ChannelModel[] channel = new ChannelModel[1];
        // Each poll reads the channel on the gdx thread into a one-element array, because a lambda
        // cannot assign a local variable. The wait ends once the channel is non-null.
        assertTrue("channel list", LoopbackMw.await(() -> {
            LoopbackMw.onGdxThread(() -> channel[0] = ChannelsCache.getInstance().getChannel(LoopbackMw.CHANNEL_ID));
            return channel[0] != null;
        }));

        // A live channel's playback, started and stopped, as the event thread stores it.
        WatchingControllerImpl watching = (WatchingControllerImpl) activity.get().getGLListener().getWatchingController();
        PlaybackState state = new PlaybackState();
        // Start and stop run in one task on the gdx thread, leaving a finished viewing whose start
        // and end times both appear in the report.
        LoopbackMw.onGdxThread(() -> {
            ChannelContent content = new ChannelContent(watching, channel[0]);
            state.onStart(watching.getPlayerController(), channel[0].playlist, content);
            state.onStop(watching.getPlayerController());
        });
        BsEvent event = new BsEvent();
        event.mUid = 11;
        event.mTid = 12;
        BsDbProvider store = new BsDbProvider();
        // The state, set into the event with uid 11, is written as the one stored media event. The
        // uid comes back below as "hh".
        store.writeMedia(event.set(state));

        // 24 << 10 is 24576. Both reads pass the same arguments, so the later null compares
        // directly with this one report.
        List<BsReport> reports = store.getMediaReport(24 << 10, true);
        assertEquals(1, reports.size());
        // The report's bytes are decoded as UTF-8 JSON, and the first entry of its "live" array is
        // the stored viewing.
        JSONObject report = new JSONObject(new String(reports.get(0).getBytes(), "UTF-8"));
        assertEquals(11, report.getLong("hh"));
        JSONObject live = report.getJSONArray("live").getJSONObject(0);
        assertEquals(LoopbackMw.CHANNEL_ID, live.getLong("ch"));
        assertEquals("OTT", live.getString("networkType"));
        assertEquals(channel[0].playlist, live.getString("src"));
        assertTrue(live.has("sTime") && live.has("eTime"));
        assertFalse(reports.get(0).getIds().isEmpty());

        // Once the report's events are removed, the same query returns null rather than an empty
        // list.
        store.removeEvents(reports.get(0));
        assertNull(store.getMediaReport(24 << 10, true));
    }
}

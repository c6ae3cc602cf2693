/*
 * Starts the app's activity under Robolectric against a LoopbackMw that answers its requests,
 * loads a program list with one finished and one current program, and plays the finished one. The
 * test then checks that the player gets the URL answered for getPvrLink. It also checks that the
 * request's liveOffset equals the time from the program's start to the play call, less 2000 ms.
 */
package tv.privara.frontstagesdk.watching;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tj.ttl.TtlActivity;
import tv.privara.frontstagesdk.cache.Cache;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.cache.epg.EpgCache;
import tv.privara.frontstagesdk.model.ProgramModel;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = tj.ttl.TtlApplication.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class WatchingControllerImplTest {

    private LoopbackMw mw;
    private ActivityController<TtlActivity> activity;

    @Before
    public void setUp() throws Exception {
        mw = new LoopbackMw();
        mw.configureApp();
        activity = Robolectric.buildActivity(TtlActivity.class).setup();
        // Polls until the GL listener exposes a watching controller; the test fails if await gives
        // up first.
        assertTrue("app started", LoopbackMw.await(() -> watching() != null));
    }

    @After
    public void tearDown() {
        // The app's caches are process-wide; drop them as a logout does.
        Cache.getInstance().resetCachedOnLogout();
        activity.pause().stop().destroy();
        mw.stop();
    }

    @Test
    public void pastProgramAsksForItsPvrLinkFromItsStart() throws Exception {
        long now = System.currentTimeMillis();
        // start is three hours ago, so program 41 runs from start to start + 1 h (it ended two
        // hours ago), and program 42 from then until an hour from now.
        long start = now - 3 * 3600000L;
        mw.answer("getProgramList", "[{\"id\":41,\"channelId\":7,\"name\":\"Past\",\"startTime\":" + start
                + ",\"endTime\":" + (start + 3600000L) + "},{\"id\":42,\"channelId\":7,\"name\":\"Now\","
                + "\"startTime\":" + (start + 3600000L) + ",\"endTime\":" + (now + 3600000L) + "}]");
        mw.answer("getPvrLink", "\"" + mw.url("/pvr/41/master.m3u8") + "\"");
        // The cache update runs on the GDX thread, and the EPG is polled the same way until
        // program 41 can be found in it.
        LoopbackMw.onGdxThread(() -> ChannelsCache.getInstance().update());
        // A one-element array lets the lambda hand its result out, since locals captured by a
        // lambda must be effectively final.
        ProgramModel[] past = new ProgramModel[1];
        assertTrue("epg", LoopbackMw.await(() -> {
            LoopbackMw.onGdxThread(() -> past[0] = EpgCache.getInstance().getProgramById(LoopbackMw.CHANNEL_ID, 41));
            return past[0] != null;
        }));

        // before and after bracket the play call, so the offset computed inside it must fall
        // between their distances from start.
        long before = System.currentTimeMillis();
        LoopbackMw.onGdxThread(() -> watching().playProgram(past[0], false));
        long after = System.currentTimeMillis();

        PlayerController player = watching().getPlayerController();
        assertTrue("pvr link played", LoopbackMw.await(() -> mw.url("/pvr/41/master.m3u8").equals(player.getUrl())));
        String query = pvrLinkQuery();
        // A finished program is asked for up to now, less the 2 s the request keeps from the edge.
        assertTrue(query, query.startsWith("cmd=getPvrLink&programId=41&liveOffset="));
        long liveOffset = Long.parseLong(query.substring(query.lastIndexOf('=') + 1));
        // For example, a play call exactly 3 h after start gives 10800000 - 2000 = 10798000 ms.
        assertTrue(query, before - start - 2000 <= liveOffset && liveOffset <= after - start - 2000);
    }

    /**
     * Returns the first query mw recorded for getPvrLink; the fallback string makes the startsWith
     * assertion fail with a readable message.
     */
    private String pvrLinkQuery() {
        for (String query : mw.queries) {
            if (query.startsWith("cmd=getPvrLink")) {
                return query;
            }
        }
        return "no getPvrLink";
    }

    private WatchingControllerImpl watching() {
        return (WatchingControllerImpl) activity.get().getGLListener().getWatchingController();
    }
}

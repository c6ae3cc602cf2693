/*
 * Opens the near screen and checks the card of the channel being watched against EpgCache; when
 * nothing plays, the first cached channel is used. The test first waits until the cache has a
 * programme on air and its name is drawn. It then compares the card's NearTimeline with that
 * programme's times on the GL thread.
 */
package tv.privara.frontstagesdk.near;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.AppOnStage;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.cache.epg.EpgCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class, qualifiers = "w960dp-h540dp-land")
public class NearScreenTest {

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
    public void theCardOfTheWatchedChannelShowsItsProgramOnAirWithItsElapsedPart() {
        final NearScreen screen = app.open(GLListener.getScreenFactory().createNearScreenIntent(), NearScreen.class);
        final ChannelModel channel = app.onGl(() -> {
            ChannelModel watched = app.gl.getCurrentContent().getChannel();
            return watched != null ? watched : ChannelsCache.getInstance().get().get(0);
        });

        // The card loads the channel's EPG through EpgCache; the program on air comes from there.
        app.waitFor("the program on air", () -> {
            // Null until the card's load has filled the cache, so waitFor retries both checks.
            ProgramModel now = EpgCache.getInstance().getNowProgram(channel.id);
            return now != null && app.shownTexts(screen).contains(now.getName());
        });
        app.onGl(() -> {
            ProgramModel now = EpgCache.getInstance().getNowProgram(channel.id);
            NearTimeline timeline = app.shown(screen, NearTimeline.class).get(0);
            // The duration must equal end minus start within 1; for example, a start of 1000 and
            // an end of 4600 give 3600. A progress strictly between 0 and that duration shows the
            // programme is part-way through.
            assertEquals(now.endTime - now.startTime, timeline.getDuration(), 1);
            assertTrue(timeline.getProgress() > 0 && timeline.getProgress() < timeline.getDuration());
            return null;
        });
    }

}

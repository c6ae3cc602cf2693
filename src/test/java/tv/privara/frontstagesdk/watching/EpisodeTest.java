/*
 * Loads series 521 through VodCache, checks that its VOD service reports it as subscribed, and
 * fetches episode 1. It then asks the watching controller to play that episode and waits until the
 * player is playing that episode's HLS URL. Cache and controller calls run on the GL thread
 * through app.onGl. Their results come back into a shared array, which waitFor polls from the test
 * thread.
 */
package tv.privara.frontstagesdk.watching;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.AppOnStage;
import tv.privara.frontstagesdk.SharedPrefs;
import tv.privara.frontstagesdk.cache.vod.VodCache;
import tv.privara.frontstagesdk.cache.vod.VodServices;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;

import static org.junit.Assert.assertTrue;

/** An episode of a series the household's club covers plays from the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class EpisodeTest {
    /**
     * The series id passed to getFullAsset.
     */
    private static final long COASTLINE = 521;

    private AppOnStage app;

    @Before
    public void setUp() throws Exception {
        // A device where the app has run before: no first-start guide holds playback back.
        SharedPrefs.resetFirstLaunchApp();
        app = AppOnStage.loggedIn();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void theFirstEpisodeOfASubscribedSeriesPlays() {
        // Slot 0 holds the series and slot 1 the episode; each stays null until its receiver
        // writes it.
        Object[] got = new Object[2];
        app.onGl(() -> {
            VodCache.getInstance().getFullAsset(COASTLINE, false, into(got, 0));
            return null;
        });
        app.waitFor("the series", () -> got[0] != null);
        VODItemModel series = (VODItemModel) got[0];
        // What the asset screen's subscription strategy asks before it plays.
        assertTrue(app.onGl(() -> VodServices.getInstance().getVodService(series).isSubscribed()));
        app.onGl(() -> {
            VodCache.getInstance().getEpisode(series, 1, into(got, 1));
            return null;
        });
        app.waitFor("the first episode", () -> got[1] != null);

        app.onGl(() -> {
            app.gl.getWatchingController().playSeries(series, (Series) got[1], true);
            return null;
        });

        // The cast reaches the player controller, which is read once before polling.
        PlayerController player = ((WatchingControllerImpl) app.gl.getWatchingController()).getPlayerController();
        // Polls until playback is on and the URL ends with the first episode's master playlist
        // path.
        app.waitFor("the episode playing", () -> player.isPlaybackPlaying()
                && player.getUrl().endsWith("/hls/episode/521101/master.m3u8"));
    }

    /**
     * Builds a receiver that writes its result into the given slot; onError throws an
     * AssertionError carrying the error instead of writing the slot.
     */
    private static <T> VodCache.ResultReceiver<T> into(Object[] got, int index) {
        return new VodCache.ResultReceiver<T>() {
            @Override
            public void onReceive(T result) {
                got[index] = result;
            }

            @Override
            public void onError(ExceptionWithErrorCode error) {
                throw new AssertionError(error);
            }
        };
    }
}

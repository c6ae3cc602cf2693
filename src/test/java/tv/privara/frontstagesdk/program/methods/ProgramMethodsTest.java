/*
 * Reads EPG and recording data through the app's caches and the local server. It opens
 * ProgramMethodsScreen or a transition screen for a chosen programme, drives it with keys, and
 * checks the outcome both on screen and through app.mw. The epg helper feeds most tests: it asks
 * EpgCache for a channel's EPG, waits for the callback, and the tests then pick programmes
 * relative to the one on air. The last test instead tunes channel 2 and follows playback from live
 * to archive through the PlayerController's URL.
 */
package tv.privara.frontstagesdk.program.methods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.AppOnStage;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.cache.epg.Epg;
import tv.privara.frontstagesdk.cache.epg.EpgCache;
import tv.privara.frontstagesdk.cache.orders.PvrCache;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.PvrOrderModel;
import tv.privara.frontstagesdk.program.ProgramTransitionScreen;
import tv.privara.frontstagesdk.screens.QuickChannelInputScreen;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.watching.PlayerController;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.ui.transition.AbstractTransitionScreen;
import tv.privara.frontstagesdk.widget.ImageButton;

import static org.junit.Assert.assertTrue;

/** A programme's details, its reminder, its recording and its start-over button, from its methods screen, and the screen after a played one, against the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class ProgramMethodsTest {

    private AppOnStage app;

    @Before
    public void setUp() throws Exception {
        app = AppOnStage.loggedIn();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** The EPG of the channel with the number, as EpgCache loads it. */
    private Epg epg(int number) {
        // An AtomicReference is used because the callback may set the EPG from a thread other than
        // the one waiting. onError leaves it null, so a failed load ends with the wait timing out.
        AtomicReference<Epg> epg = new AtomicReference<>();
        // getChannelByNumberOrNearest still yields a channel near the number when no channel has
        // that exact number.
        app.onGl(() -> EpgCache.getInstance().getEpgForChannelId(ChannelsCache.getInstance().getChannelByNumberOrNearest(number).id,
                new EpgCache.EpgCallback<Epg>() {
                    @Override
                    public void onReceive(long channelId, EpgCache.EpgPart part, Epg received) {
                        epg.set(received);
                    }

                    @Override
                    public void onError(long channelId, ExceptionWithErrorCode e) {
                    }
                }));
        app.waitFor("the EPG of channel " + number, () -> epg.get() != null);
        return epg.get();
    }

    private ProgramMethodsScreen open(ProgramModel program) {
        return app.open(GLListener.getScreenFactory().createProgramScreenIntent(program), ProgramMethodsScreen.class);
    }

    /** Steps through the tabs, left then right, to the one of the type. */
    private void toTab(ProgramMethodsScreen screen, Class<?> tab) {
        // Up to twelve steps: six to the left, then six to the right, which bring the selection
        // back past its start and on to the tabs on the right. The loop stops as soon as the tab
        // is current.
        for (int i = 0; i < 12 && !app.onGl(() -> tab.isInstance(screen.getCurrentTab())); i++)
            app.step(i < 6 ? "key DPAD_LEFT" : "key DPAD_RIGHT");
        app.waitFor(tab.getSimpleName(), () -> tab.isInstance(screen.getCurrentTab()));
    }

    private String serverProgram(ProgramModel program) {
        return app.mw("getProgramListByIds&ids=" + program.id);
    }

    @Test
    public void theDetailsOfTwoComingProgrammesShowTheirDescriptions() {
        Epg first = epg(1), second = epg(2);
        // For each of channels 1 and 2, the programme after the one on air.
        for (ProgramModel program : new ProgramModel[] {first.getNextProgram(first.getNowProgram()),
                second.getNextProgram(second.getNowProgram())}) {
            // The greedy leading .* takes the last description field on the line, and a reply
            // without one is left whole.
            String description = serverProgram(program).replaceAll(".*\"description\":\"([^\"]*)\".*", "$1");
            ProgramMethodsScreen screen = open(program);
            toTab(screen, ProgramDescriptionMethod.class);
            app.waitFor(description, () -> app.shownTexts(screen).contains(description));
            app.step("key BACK");
            app.waitFor("the screen closed", () -> !(app.gl.getCurrentScreen() instanceof ProgramMethodsScreen));
        }
    }

    @Test
    public void aReminderIsSetAndRemovedOnTheServer() throws Exception {
        Epg epg = epg(1);
        ProgramModel coming = epg.getNextProgram(epg.getNowProgram());
        ProgramMethodsScreen screen = open(coming);
        toTab(screen, ProgramRemindTab.class);

        app.step("key ENTER");
        // isFavorite in the server's programme data holds the reminder: 1 after the first ENTER, 0
        // after the second.
        app.waitFor("the reminder on the server", () -> serverProgram(coming).contains("\"isFavorite\":1"));
        // A one-second pause between the two presses on the same button.
        app.step("wait 1000");
        app.step("key ENTER");
        app.waitFor("no reminder on the server", () -> serverProgram(coming).contains("\"isFavorite\":0"));
    }

    @Test
    public void aComingProgrammeIsRecordedAndTheRecordingCancelled() throws Exception {
        Epg epg = epg(1);
        ProgramModel coming = epg.getNextProgram(epg.getNowProgram());
        ProgramMethodsScreen screen = open(coming);
        toTab(screen, ProgramRecordTab.class);

        // Matched as a substring of the getPvrList reply.
        String recorded = "\"programId\":" + coming.id;
        app.step("key ENTER");
        app.waitFor("the recording on the server", () -> app.mw("getPvrList").contains(recorded));
        app.step("wait 1000");
        app.step("key ENTER");
        app.waitFor("no recording on the server", () -> !app.mw("getPvrList").contains(recorded));
    }

    @Test
    public void aRecordingCancelledOnTheServerLeavesTheCacheOnItsRefresh() {
        PvrCache cache = PvrCache.getInstance();
        // The lazy (?s).*? picks the first orderId in the reply, so the server must already hold
        // at least one recording; otherwise parseLong gets the whole reply and throws.
        long orderId = Long.parseLong(app.mw("getPvrList").replaceAll("(?s).*?\"orderId\":(\\d+).*", "$1"));
        app.waitFor("the recording in the cache", () -> cache.getPvrOrders().stream().anyMatch(o -> o.orderId == orderId));

        // The recording is cancelled directly on the server, apart from the cache, so only
        // update() can bring the cache in line.
        app.mw("rollbackOrderPvr&orderId=" + orderId);
        // The list held before the refresh; the wait below needs a different list object, so a
        // cache left unchanged by update() cannot pass.
        List<PvrOrderModel> before = app.onGl(cache::getValue);
        app.onGl(() -> {
            cache.update();
            return null;
        });
        app.waitFor("the refreshed cache without the recording", () -> cache.getValue() != before
                && cache.getPvrOrders().stream().noneMatch(o -> o.orderId == orderId));
    }

    @Test
    public void theTransitionAfterAPastProgrammeShowsItsName() {
        Epg epg = epg(1);
        // startTime - 1 lies just before the programme on air starts, so the programme found is
        // the one before it.
        ProgramModel past = epg.getProgramStartBefore(epg.getNowProgram().startTime - 1);
        // Both callbacks do nothing, because the test only reads what the screen draws.
        ProgramTransitionScreen screen = app.open(GLListener.getScreenFactory().createTransitionScreenIntent(past,
                new AbstractTransitionScreen.TransitionCallback() {
                    @Override
                    public void onPlayNext() {
                    }

                    @Override
                    public void onCanceled() {
                    }
                }), ProgramTransitionScreen.class);
        String finished = TextHelper.getString(R.string.program_transition_view_finished);
        // The finished label shows the screen has been filled; the drawn texts are then read once
        // and included in the failure message.
        app.waitFor(finished, () -> app.shownTexts(screen).contains(finished));
        List<String> shown = app.onGl(() -> app.shownTexts(screen));
        assertTrue(past.getName() + " in " + shown, shown.contains(past.getName()));
    }

    @Test
    public void theStartOverButtonGoesWhenTheProgrammeOnAirPlaysFromItsArchive() {
        app.closeTheGuide();
        // Digit 2 goes through the quick channel input, so the wait also requires that input to be
        // gone before the methods screen is opened.
        app.step("key 2");
        PlayerController player = ((WatchingControllerImpl) app.gl.getWatchingController()).getPlayerController();
        // String.valueOf turns a null URL into "null", so the poll simply fails instead of
        // throwing.
        app.waitFor("channel 2 live, the number input closed", () -> player.isPlaybackPlaying()
                && String.valueOf(player.getUrl()).contains("/hls/live/2/") && !(app.gl.getCurrentScreen() instanceof QuickChannelInputScreen));
        // What INFO opens over the picture: the programme on air, at its WATCH tab.
        ProgramMethodsScreen screen = open(null);
        // The start-over button must be drawn before rewinding, so its later absence shows that
        // the rewind removed it.
        app.waitFor("the WATCH tab with the start-over button", () -> screen.getCurrentTab() instanceof ProgramPlayerMethod && startOverShown());

        app.step("wait 2000"); // the time line takes the position on air
        app.step("key MEDIA_REWIND");
        // The archive is recognised by /hls/program/ in the URL, where live playback had
        // /hls/live/2/.
        app.waitFor("the archive playing", () -> player.isPlaybackPlaying() && String.valueOf(player.getUrl()).contains("/hls/program/"));
        app.waitFor("no start-over button", () -> !startOverShown());
    }

    private boolean startOverShown() {
        // Looks only at the ImageButtons on the current screen and identifies the start-over
        // button by its so_btn drawable.
        return app.shown(app.gl.getCurrentScreen(), ImageButton.class).stream().anyMatch(b -> b.getResource() == R.drawable.so_btn);
    }
}

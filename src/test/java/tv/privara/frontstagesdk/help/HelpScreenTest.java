/*
 * Drives the help screen of a logged-in app through AppOnStage, with one test per tab. Each test
 * opens the screen straight at a tab through the screen factory's help intent and waits until that
 * tab's class is current. It then polls what the tab draws against values read from the app's own
 * managers and string resources. Key and tap steps go through app.step, while direct calls on the
 * screen and its widgets are wrapped in app.onGl. Every test gets a fresh login in setUp, which
 * tearDown closes.
 */
package tv.privara.frontstagesdk.help;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.AppOnStage;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.help.guide.GuideScreen;
import tv.privara.frontstagesdk.help.tabs.ContactsTab;
import tv.privara.frontstagesdk.help.tabs.FollowMeTab;
import tv.privara.frontstagesdk.help.tabs.InfoTab;
import tv.privara.frontstagesdk.help.tabs.LanguageTab;
import tv.privara.frontstagesdk.help.tabs.ManualTab;
import tv.privara.frontstagesdk.help.tabs.NotificationTab;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.list.AbsList;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class, qualifiers = "w960dp-h540dp-land")
public class HelpScreenTest {

    private AppOnStage app;

    @Before
    public void setUp() throws Exception {
        app = AppOnStage.loggedIn();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Returns only once the tab of the given class is current, so callers can read
     * screen.getCurrentTab() without getting the previous tab. The tab index must be the
     * HelpScreen constant that matches tabClass, or the wait fails.
     */
    private HelpScreen openHelp(int tab, Class<?> tabClass) {
        HelpScreen screen = app.open(GLListener.getScreenFactory().createHelpIntent(tab), HelpScreen.class);
        app.waitFor(tabClass.getSimpleName(), () -> tabClass.isInstance(screen.getCurrentTab()));
        return screen;
    }

    /**
     * Matches substrings, not whole strings, because the contract and the version may be drawn
     * inside longer labels; an empty list gives false.
     */
    private static boolean anyContains(List<String> texts, String part) {
        for (String text : texts) {
            if (text.contains(part))
                return true;
        }
        return false;
    }

    @Test
    public void theInfoTabShowsTheHouseholdsContractAndTheAppVersion() {
        HelpScreen screen = openHelp(HelpScreen.TAB_INFO, InfoTab.class);
        String contract = TheApplication.getAuthManager().getUser().getContract();

        app.waitFor("the contract and version", () -> {
            List<String> texts = app.shownTexts(screen.getCurrentTab());
            // Both values must show up in the same poll of the tab's texts.
            return anyContains(texts, contract) && anyContains(texts, MiscHelper.getAppVerAndEpoch(null));
        });
    }

    @Test
    public void aTapOnATabsTitleSwitchesToThatTab() {
        HelpScreen screen = openHelp(HelpScreen.TAB_INFO, InfoTab.class);
        // A one-second pause lets the tab titles be drawn before the tap looks one up by its
        // upper-case text.
        app.step("wait 1000");

        // The title two tabs to the right, partly beyond the screen's edge.
        app.step("tap " + TextHelper.getUpperCaseString(R.string.notifications_settings));
        app.waitFor("the notifications tab", () -> screen.getCurrentTab() instanceof NotificationTab);
    }

    @Test
    public void theLanguageTabListsTheSupportedLanguagesWithTheCurrentOneChecked() {
        HelpScreen screen = openHelp(HelpScreen.TAB_LANGUAGE, LanguageTab.class);

        // shownChoices marks the checked row with a trailing " +", so the expected list is English
        // checked, then Russian unchecked, in that order and with no other rows.
        app.waitFor("both languages, English checked", () -> app.shownChoices(screen.getCurrentTab()).equals(Arrays.asList(
                TextHelper.getLanguageName(new Locale("en")) + " +", TextHelper.getLanguageName(new Locale("ru")))));
    }

    /** Moves the language list's active row to index with the key and chooses it with OK, as the remote does. */
    private void choose(HelpScreen screen, int key, int index) {
        // The list is fetched on the GL thread before the key is sent, so the wait below polls
        // that same list object.
        AbsList list = app.onGl(() -> app.shown(screen.getCurrentTab(), AbsList.class).get(0));
        // The arrow is sent as a key-down only and OK as a key-up only; OK goes out only after the
        // wait confirms that the wanted row is active.
        app.onGl(() -> screen.keyDown(key, 0));
        app.waitFor("row " + index + " active", () -> list.getActiveIndex() == index);
        app.onGl(() -> screen.keyUp(KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void choosingRussianRedrawsTheTabTitlesFromTheRussianStringsAndEnglishBringsThemBack() {
        HelpScreen screen = openHelp(HelpScreen.TAB_LANGUAGE, LanguageTab.class);

        // Row 1 is Russian, in the list order the language test checks; the titles are then
        // matched as whole upper-case strings drawn on the redrawn screen.
        choose(screen, KeyEvent.KEYCODE_DPAD_DOWN, 1);
        app.waitFor("the Russian titles", () -> app.shownTexts(screen).containsAll(Arrays.asList("ИНФОРМАЦИЯ", "ЯЗЫК")));

        choose(screen, KeyEvent.KEYCODE_DPAD_UP, 0);
        app.waitFor("the English titles", () -> app.shownTexts(screen).containsAll(Arrays.asList("INFORMATION", "LANGUAGE")));
    }

    @Test
    public void okOnTheManualTabOpensTheGuide() {
        // The first-start guide may lie under the help screen.
        AbstractScreen under = app.onGl(() -> app.gl.getCurrentScreen());
        openHelp(HelpScreen.TAB_TUTORIAL, ManualTab.class);
        app.waitFor("the manual's offer", () -> app.drawn(TextHelper.getUpperCaseString(R.string.help_show_manual)) != null);

        app.step("key ENTER");
        app.waitFor("a new guide", () -> app.gl.getCurrentScreen() instanceof GuideScreen && app.gl.getCurrentScreen() != under);
    }

    @Test
    public void theContactsTabShowsTheOperatorsContacts() {
        HelpScreen screen = openHelp(HelpScreen.TAB_CONTACTS, ContactsTab.class);

        app.waitFor("the contacts", () -> app.shownTexts(screen.getCurrentTab())
                .contains(TextHelper.getString(R.string.help_contacts_text)));
    }

    @Test
    public void theFollowMeTabListsTheBoxFoundOnTheNetworkAndTheManualEntry() {
        // The network's broadcast address becomes 127.0.0.1, where the local server's box answers.
        DhcpInfo loopback = new DhcpInfo();
        // The values are set on Robolectric's shadow WifiManager before the tab is opened, so they
        // are in place when the tab looks for boxes.
        loopback.ipAddress = 0x0100007F;
        loopback.netmask = 0xFFFFFFFF;
        shadowOf((WifiManager) TheApplication.getApp().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(loopback);

        HelpScreen screen = openHelp(HelpScreen.TAB_FOLLOWME, FollowMeTab.class);

        // An exact list: the found box's label, then the manual-address entry, and nothing else.
        app.waitFor("the box and the manual entry", () -> app.shownTexts(screen.getCurrentTab()).equals(Arrays.asList(
                "LOCALSERVER STB 127.0.0.1", TextHelper.getUpperCaseString(R.string.followme_manual_address))));
    }
}

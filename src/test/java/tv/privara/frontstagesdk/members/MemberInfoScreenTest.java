/*
 * Edits household members from MemberInfoScreen as the owner and checks each change on the local
 * server through app.mw. A second test checks that a viewer without admin rights is offered only
 * the member's own rating. Pages are opened with MemberInfoScreen.createIntent and walked to a tab
 * by class with DPAD_RIGHT. Changes are committed through confirm, which taps the popup and waits
 * for the page to close, so each openTab in the first test starts from a closed page.
 */
package tv.privara.frontstagesdk.members;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.AppOnStage;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.MembersCache;
import tv.privara.frontstagesdk.members.tabs.BudgetTab;
import tv.privara.frontstagesdk.members.tabs.PinTab;
import tv.privara.frontstagesdk.members.tabs.SimpleAgeTab;
import tv.privara.frontstagesdk.members.tabs.SimpleTab;
import tv.privara.frontstagesdk.model.Member;
import tv.privara.frontstagesdk.util.TextHelper;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class, qualifiers = "w960dp-h540dp-land")
public class MemberInfoScreenTest {

    private AppOnStage app;

    @Before
    public void setUp() throws Exception {
        app = AppOnStage.loggedIn();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** A member other than the main one, from the cache the login filled. */
    private Member otherMember() {
        // Waiting for more than one member ensures that a non-main one exists in the cache before
        // it is searched on the GL thread.
        app.waitFor("the members", () -> MembersCache.getInstance().getMembers().size() > 1);
        return app.onGl(() -> {
            for (Member member : MembersCache.getInstance().getMembers()) {
                if (!member.isMain())
                    return member;
            }
            return null;
        });
    }

    /** Opens the member's page as the owner does and steps right to the tab. */
    private MemberInfoScreen openTab(Member member, Class<?> tab) {
        // The second test opens the same page with this second flag set to false.
        MemberInfoScreen screen = app.open(MemberInfoScreen.createIntent(member, true, false, null), MemberInfoScreen.class);
        toTab(screen, tab);
        return screen;
    }

    private void toTab(MemberInfoScreen screen, Class<?> tab) {
        // Presses at most five times, checking the tab on the GL thread before each press; the
        // wait afterwards fails the test if the tab was never reached.
        for (int i = 0; i < 5 && !app.onGl(() -> tab.isInstance(screen.getCurrentTab())); i++)
            app.step("key DPAD_RIGHT");
        app.waitFor(tab.getSimpleName(), () -> tab.isInstance(screen.getCurrentTab()));
    }

    /** Confirms the changes with the popup's click, which closes the member's page. */
    private void confirm() {
        // The popup's label is the upper-case string followed by ">"; the same text is used both
        // to wait for the popup and to tap it.
        String confirm = TextHelper.getUpperCaseString(R.string.members_confirm_changes) + ">";
        app.waitFor("the confirmation", () -> app.drawn(confirm) != null);
        app.step("wait 1000");
        app.step("tap " + confirm);
        app.waitFor("the page closed", () -> !(app.gl.getCurrentScreen() instanceof MemberInfoScreen));
    }

    @Test
    public void theOwnerChangesAMembersPinAndBudgetAndDeletesAnotherOnTheServer() {
        Member teen = otherMember();
        openTab(teen, PinTab.class);
        app.step("key ENTER");
        app.step("type 5555");
        // The new PIN is typed twice, and each entry is opened with ENTER.
        app.step("key ENTER");
        app.step("type 5555");
        confirm();
        app.waitFor("the new PIN on the server", () -> app.mw("getMemberList").contains("\"pin\":\"5555\""));

        // The budget field shows the member's amount (5 in the data file); a 0 typed after it makes 50.
        openTab(teen, BudgetTab.class);
        app.step("tap 5");
        app.step("type 0");
        app.step("submit");
        confirm();
        app.waitFor("the new budget on the server", () -> app.mw("getMemberList").contains("\"spendingLimit\":50.0"));

        // Index 2, the third member in the cache's order, read on the GL thread.
        Member kid = app.onGl(() -> MembersCache.getInstance().getMembers().get(2));
        openTab(kid, SimpleTab.class);
        confirm();
        // The trailing comma stops the match from hitting a longer id that begins with the same
        // digits.
        app.waitFor("the member gone from the server", () -> !app.mw("getMemberList").contains("\"id\":" + kid.id + ","));
    }

    @Test
    public void withoutAdminRightsTheAgeTabOffersOnlyTheMembersOwnRating() {
        Member member = otherMember();
        MemberInfoScreen screen = app.open(MemberInfoScreen.createIntent(member, false, false, null), MemberInfoScreen.class);

        // The age tab follows the name tab.
        assertTrue(app.onGl(() -> screen.keyDown(KeyEvent.KEYCODE_DPAD_RIGHT, 0)));

        // A one-element list: the name of the member's parent level with the " +" checked mark,
        // and no other rating.
        app.waitFor("the member's rating as the one, checked, row", () -> screen.getCurrentTab() instanceof SimpleAgeTab
                && app.shownChoices(screen.getCurrentTab()).equals(Collections.singletonList(
                        TextHelper.getMemberPrLevel(member.getParentLevel()) + " +")));
    }
}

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
import tv.privara.frontstagesdk.cache.MembersCache;
import tv.privara.frontstagesdk.members.tabs.SimpleAgeTab;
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
        app.waitFor("the members", () -> MembersCache.getInstance().getMembers().size() > 1);
        return app.onGl(() -> {
            for (Member member : MembersCache.getInstance().getMembers()) {
                if (!member.isMain())
                    return member;
            }
            return null;
        });
    }

    @Test
    public void withoutAdminRightsTheAgeTabOffersOnlyTheMembersOwnRating() {
        Member member = otherMember();
        MemberInfoScreen screen = app.open(MemberInfoScreen.createIntent(member, false, false, null), MemberInfoScreen.class);

        // The age tab follows the name tab.
        assertTrue(app.onGl(() -> screen.keyDown(KeyEvent.KEYCODE_DPAD_RIGHT, 0)));

        app.waitFor("the member's rating as the one, checked, row", () -> screen.getCurrentTab() instanceof SimpleAgeTab
                && app.shownChoices(screen.getCurrentTab()).equals(Collections.singletonList(
                        TextHelper.getMemberPrLevel(member.getParentLevel()) + " +")));
    }
}

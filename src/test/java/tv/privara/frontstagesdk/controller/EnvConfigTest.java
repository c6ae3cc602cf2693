package tv.privara.frontstagesdk.controller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.AppOnStage;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.MembersCache;
import tv.privara.frontstagesdk.model.Member;
import tv.privara.frontstagesdk.util.TextHelper;

/**
 * The login's environment config names the push gateway (the local server
 * serves it at that path only), the app's token goes there, and the server's pushes reach the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class EnvConfigTest {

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
    public void theConfigsGatewayHasTheTokenSoAPushReachesTheApp() {
        Member member = app.onGl(() -> MembersCache.getInstance().getMembers().get(1));
        // The household's member saved unchanged by another of its devices: the server pushes the change.
        app.mw("editMember&memberId=" + member.id + "&name=" + member.name + "&pin=" + member.pin
                + "&spendingLimit=" + member.spendingLimit + "&prLevel=" + member.getParentLevel());
        app.waitFor("the app's notice of the change",
                () -> app.drawn(TextHelper.getString(R.string.notify_user_status_changed_text)) != null);
    }
}

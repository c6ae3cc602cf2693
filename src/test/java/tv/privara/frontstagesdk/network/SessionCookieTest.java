/*
 * Runs a local HTTP server in the middleware's place. A login query answers with a SID cookie, and
 * any other query succeeds only if that cookie comes back. The test logs in through
 * RequestService, replaces the cookie manager with a new PersistentCookieStore, and then sends
 * reLogin expecting the session reply. For that reply to come back, the new store must supply the
 * cookie kept from the login.
 */
package tv.privara.frontstagesdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.auth.Creds;
import tv.privara.frontstagesdk.requests.LoginRequest;
import tv.privara.frontstagesdk.requests.ReloginRequest;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.requests.service.RequestService;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.cookies.PersistentCookieStore;

/**
 * The session cookie set by login is kept in preferences, so a cookie store made anew, as at the
 * next start of the app, still sends it with reLogin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class)
public class SessionCookieTest {

    private HttpServer mServer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address; the real port is read
        // back through getAddress when the config is set.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            String reply;
            // With mw_query set to "api?cmd=" the command opens the raw query, so only a login
            // request starts with "cmd=login&".
            if (exchange.getRequestURI().getRawQuery().startsWith("cmd=login&")) {
                exchange.getResponseHeaders().add("Set-Cookie", "SID=s42; Path=/");
                reply = "{\"errorCode\":0,\"result\":\"logged in\"}";
            } else {
                // get returns one string per Cookie header, and contains compares whole values, so
                // only a header that is exactly "SID=s42" counts. A missing header gives null and
                // the error reply.
                List<String> cookies = exchange.getRequestHeaders().get("Cookie");
                reply = cookies != null && cookies.contains("SID=s42")
                        ? "{\"errorCode\":0,\"result\":\"session s42\"}"
                        : "{\"errorCode\":1,\"result\":\"no session\"}";
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The body length is sent with the headers before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        TheApplication.getConfigManager().setupConfig(new JSONObject()
                .put("mw_scheme", "http").put("mw_host", "127.0.0.1")
                .put("mw_port", mServer.getAddress().getPort()).put("mw_query", "api?cmd="));
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for open exchanges.
        mServer.stop(0);
    }

    @Test
    public void sessionCookieIsKeptAcrossANewCookieStore() throws Exception {
        assertEquals("logged in", run(new LoginRequest(new Creds("anna", "secret"))));

        // What TheApplication.onCreate does at the next start.
        ConnectionManager.setupCookieManager(new PersistentCookieStore(TheApplication.getAppContext()));

        assertTrue(ConnectionManager.isSessionCookiesExist());
        assertEquals("session s42", run(new ReloginRequest()));
    }

    private Object run(BaseRequest<?> request) throws Exception {
        // A latch and a one-slot array carry the result out of the anonymous callback, which
        // cannot assign to a local variable.
        final CountDownLatch done = new CountDownLatch(1);
        final Object[] outcome = new Object[1];
        RequestService.getInstance().addRequest(request, new RequestResultReceiver() {
            @Override
            public void onRequestFinished(BaseRequest<?> r, String id, Object result, long arg1, int arg2) {
                outcome[0] = result;
                done.countDown();
            }

            @Override
            public void onRequestError(BaseRequest<?> r, String id, ExceptionWithErrorCode e, long arg1, int arg2) {
                outcome[0] = e;
                done.countDown();
            }
        }, this);
        // Waits twenty seconds at most. It returns the finished result, or the
        // ExceptionWithErrorCode on an error, so a failed request fails the equality checks
        // instead of throwing.
        assertTrue("no reply in time", done.await(20, TimeUnit.SECONDS));
        return outcome[0];
    }
}

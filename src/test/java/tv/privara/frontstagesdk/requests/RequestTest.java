/*
 * Checks that RequestManager requests travel over HTTP to a loopback server and that the JSON
 * envelope it answers with ends in the receiver's success or error callback. setUp starts the
 * server and points the config manager's middleware settings at it. Each test sets mReply before
 * sending its request, and the handler records the raw query so the command name can be checked.
 * The Receiver latch holds the test thread until one callback arrives, because the request ends on
 * another thread.
 */
package tv.privara.frontstagesdk.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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
import tv.privara.frontstagesdk.model.Household;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;

/**
 * Requests sent through RequestManager to a loopback server that answers with the MW envelope.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class)
public class RequestTest {

	private HttpServer mServer;
	/**
	 * Volatile because the test thread writes mReply and the server's handler thread reads it, and
	 * mQuery goes the other way.
	 */
	private volatile String mReply;
	private volatile String mQuery;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and the real port is read back from
		// getAddress() when the config is built.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", exchange -> {
			mQuery = exchange.getRequestURI().getRawQuery();
			// The reply is read on each request, so a test must set mReply before it sends
			// anything.
			byte[] body = mReply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		mServer.start();
		// Scheme, host, port and query are joined into the request URL, so a getHousehold call
		// arrives with the raw query "cmd=getHousehold", as the first test checks.
		TheApplication.getConfigManager().setupConfig(new JSONObject()
				.put("mw_scheme", "http").put("mw_host", "127.0.0.1")
				.put("mw_port", mServer.getAddress().getPort()).put("mw_query", "api?cmd="));
	}

	@After
	public void tearDown() {
		// stop(0) closes the server at once, without waiting for open exchanges.
		mServer.stop(0);
	}

	@Test
	public void householdIsParsedFromTheResult() throws Exception {
		mReply = "{\"errorCode\":0,\"result\":{\"id\":42,\"username\":\"anna\",\"status\":\"Active\"}}";
		Receiver receiver = new Receiver();

		RequestManager.getHousehold(receiver, this);
		receiver.await();

		assertEquals("cmd=getHousehold", mQuery);
		assertNull(receiver.error);
		Household household = (Household) receiver.result;
		assertEquals(42, household.getId());
		assertEquals("anna", household.getUserName());
		assertTrue(household.isHouseholdActive());
	}

	@Test
	public void errorEnvelopeReachesTheReceiverAsExceptionWithErrorCode() throws Exception {
		// A nonzero errorCode with a message string as its result must give the receiver no
		// result, only an ExceptionWithErrorCode carrying code 2.
		mReply = "{\"errorCode\":2,\"result\":\"mandatory params missed\"}";
		Receiver receiver = new Receiver();

		RequestManager.getBalance(receiver, this);
		receiver.await();

		assertNull(receiver.result);
		assertEquals(2, receiver.error.getErrorCode());
		assertTrue(receiver.error.isServerErrorMandatoryParamsMissed());
	}

	static final class Receiver implements RequestResultReceiver {
		/**
		 * One count, so whichever callback fires first releases await.
		 */
		private final CountDownLatch mDone = new CountDownLatch(1);
		volatile Object result;
		volatile ExceptionWithErrorCode error;

		@Override
		public void onRequestFinished(BaseRequest<?> request, String requestId, Object requestResult, long arg1, int arg2) {
			result = requestResult;
			mDone.countDown();
		}

		@Override
		public void onRequestError(BaseRequest<?> request, String requestId, ExceptionWithErrorCode e, long arg1, int arg2) {
			error = e;
			mDone.countDown();
		}

		void await() throws InterruptedException {
			// Fails the test if neither callback runs within 20 seconds, instead of letting it
			// hang.
			assertTrue("no reply in time", mDone.await(20, TimeUnit.SECONDS));
		}
	}
}

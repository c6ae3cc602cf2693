package localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMBroadcastReceiver;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.GCMIntentService;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;

/**
 * A reminder set through the middleware becomes the server's Remind push as
 * its program is about to start, and that push, delivered as the push service delivers it, is the
 * app's reminder notification (the app is in the background: no activity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class)
public class ReminderPushTest {
	/**
	 * The same string is the GCM token added to the state and the key its pushes are filed under.
	 */
	private static final String DEVICE = "device-1";

	@Test
	public void aReminderPushReachesTheAppsReminderNotification() throws Exception {
		State state = State.load(Paths.get("stubs/server/data.json"), "http://127.0.0.1:8080");
		Mw mw = new Mw(state, "http://127.0.0.1:8080");
		String[] session = {null};
		mw.call("login", params("userName", "demo", "password", "demo"), session, false);
		long now = System.currentTimeMillis();
		State.Program next = state.programs(1, now, now + State.DAY).get(1);
		mw.call("addProgramReminder", params("programId", String.valueOf(next.id), "remindAboutNextOutputs", "false"), session, false);
		state.gcmTokens.add(DEVICE);

		// The windows need lead to be later than now. The first window ends one millisecond short
		// of lead and must give no Remind push.
		long lead = next.startTime - State.REMIND_LEAD;
		state.due(now, lead - 1);
		assertTrue(reminders(state).isEmpty());
		// The next two windows both touch lead. Exactly one push after both shows that the
		// reminder fires at lead and only once.
		state.due(lead - 1, lead);
		state.due(lead, lead + 1);
		List<Map<String, String>> pushes = reminders(state);
		assertEquals(1, pushes.size());

		Application app = RuntimeEnvironment.getApplication();
		// Built as the push service delivers it: the receive action, the configured GCM sender id
		// under from, and each field of the push as a string extra.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("from", TheApplication.getConfigManager().getGcmId());
		pushes.get(0).forEach(message::putExtra);
		new GCMBroadcastReceiver().onReceive(app, message);
		// The receiver only starts the service, so the test takes the started intent and checks
		// that it names GCMIntentService.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// The service hands the intent to onMessage on its own worker thread.
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);

		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// The notification is posted from the service's worker thread, so each round runs the main
		// looper for 20 ms and sleeps 20 ms, for at most 5 s.
		long deadline = System.currentTimeMillis() + 5000;
		while (shadowOf(manager).getAllNotifications().isEmpty() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals(app.getString(R.string.program_remainder), shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		String text = shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertTrue(text, text.startsWith(next.name + " starts") && text.endsWith("on First"));
	}

	/**
	 * Keeps only Remind pushes; a device with no pushes gives an empty list.
	 */
	private static List<Map<String, String>> reminders(State state) {
		List<Map<String, String>> reminders = new ArrayList<>();
		for (Map<String, String> push : state.pushes.getOrDefault(DEVICE, new ArrayList<>()))
			if (push.get("type").equals("Remind"))
				reminders.add(push);
		return reminders;
	}

	/**
	 * Takes key, value, key, value in turn. A later duplicate key overwrites, and an odd count
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> params(String... kv) {
		Map<String, String> p = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		return p;
	}
}

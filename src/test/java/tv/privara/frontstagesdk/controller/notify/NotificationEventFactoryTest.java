/*
 * Builds push payloads as Bundles with a sender, a type and JSON params, and passes them through
 * NotificationEventFactory. It checks the event class chosen for each type, then hands the event
 * to the NotificationController singleton. Finally it reads the title and text of the single
 * notification held by Robolectric's NotificationManager shadow. The tests cover one type each: a
 * reminder, news, user changes, a channel subscription and a VOD subscription.
 */
package tv.privara.frontstagesdk.controller.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.ChannelServicesCache;
import tv.privara.frontstagesdk.controller.notify.events.ChannelSubscriptionEvent;
import tv.privara.frontstagesdk.controller.notify.events.NewsNotificationEvent;
import tv.privara.frontstagesdk.controller.notify.events.ReminderEvent;
import tv.privara.frontstagesdk.controller.notify.events.UserChangesEvent;
import tv.privara.frontstagesdk.controller.notify.events.VodSubscriptionEvent;
import tv.privara.frontstagesdk.model.ServiceModel;

/**
 * Push payloads as GCMIntentService hands them on: each kind becomes its event, and
 * NotificationController shows its notification in the shade (the app has no activity, so it
 * counts as in the background).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class)
public class NotificationEventFactoryTest {

	/**
	 * The Robolectric application builds the events, holds the posted notifications, and resolves
	 * the expected strings.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	/** Pushes the payload and returns the shade notification's title and text. */
	private String[] push(String type, JSONObject params, Class<?> eventClass) {
		Bundle data = new Bundle();
		data.putString("from", "sender");
		data.putString("type", type);
		data.putString("params", params.toString());
		NotificationEvent event = new NotificationEventFactory().makeEvent(mApp, data);
		assertEquals(eventClass, event.getClass());

		NotificationController.getInstance().handlePushEvent(event);

		// Exactly one notification must exist. Robolectric gives each test a fresh application, so
		// notifications from earlier tests are not counted.
		List<android.app.Notification> shown = shadowOf(mApp.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, shown.size());
		Bundle extras = shown.get(0).extras;
		// String.valueOf turns a missing title or text into the string "null", so a missing extra
		// fails the comparison instead of throwing.
		return new String[] { String.valueOf(extras.getCharSequence(android.app.Notification.EXTRA_TITLE)),
				String.valueOf(extras.getCharSequence(android.app.Notification.EXTRA_TEXT)) };
	}

	@Test
	public void reminder() throws Exception {
		// The start time is an hour from now, so the text is checked only at its start and end,
		// around the time-dependent middle.
		String[] shown = push("REMIND", new JSONObject().put("cid", 3).put("pid", 30).put("programName", "Evening news")
				.put("channelName", "One").put("startTime", System.currentTimeMillis() + 3600000), ReminderEvent.class);
		assertEquals(mApp.getString(R.string.program_remainder), shown[0]);
		assertTrue(shown[1], shown[1].startsWith("Evening news starts") && shown[1].endsWith("on One"));
	}

	@Test
	public void news() throws Exception {
		// News takes its title and text straight from the header and message params.
		String[] shown = push("news", new JSONObject().put("header", "Maintenance").put("message", "Tonight at 2")
				.put("sender", "Operator"), NewsNotificationEvent.class);
		assertEquals("Maintenance", shown[0]);
		assertEquals("Tonight at 2", shown[1]);
	}

	@Test
	public void userChanges() {
		// An empty params object is enough for this type, and both expected strings come from
		// resources.
		String[] shown = push("UserChanges", new JSONObject(), UserChangesEvent.class);
		assertEquals(mApp.getString(R.string.notify_user_status_changed_title), shown[0]);
		assertEquals(mApp.getString(R.string.notify_user_status_changed_text), shown[1]);
	}

	@Test
	public void channelSubscription() throws Exception {
		// as after login: the channel packages are known
		ChannelServicesCache.getInstance().setServiceList(Collections.singletonList(
				new ServiceModel(new JSONObject().put("id", 5).put("name", "Sport").put("sign", "SPORT"))));
		// Id 5 matches the Sport package cached above, and ADDED selects the short subscribed
		// text.
		String[] shown = push("ChannelSubscription", new JSONObject().put("id", 5).put("action", "ADDED"),
				ChannelSubscriptionEvent.class);
		assertEquals(mApp.getString(R.string.notify_subscription_title), shown[0]);
		assertEquals(mApp.getString(R.string.notify_channel_subscribed_short_text), shown[1]);
	}

	@Test
	public void vodSubscription() throws Exception {
		// Nothing is cached for VOD id 7 here, and REMOVED selects the short unsubscribed text.
		String[] shown = push("VodSubscription", new JSONObject().put("id", 7).put("action", "REMOVED"),
				VodSubscriptionEvent.class);
		assertEquals(mApp.getString(R.string.notify_subscription_title), shown[0]);
		assertEquals(mApp.getString(R.string.notify_vod_unsubscribed_short_text), shown[1]);
	}
}

package tj.ttl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.FallbackEventHandler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.DrawnText;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Stream;

import localserver.LocalServer;
import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.help.guide.GuideScreen;
import tv.privara.frontstagesdk.SnowflakeActivity;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;
import tv.privara.frontstagesdk.widget.popupcontrols.PopupControlsManager;

/**
 * The start: the app's own Application and launcher activity under Robolectric, with the local
 * server running, driven by a user's input from the script file named by -Dstart.script, or from
 * standard input if absent or "-" (surefire's forked JVM does not read it: run with -DforkCount=0
 * -Drobolectric.usePreinstrumentedJars=false). One step a line:
 * <pre>
 * key NAME      a key by its KeyEvent name without KEYCODE_ (ENTER, DPAD_DOWN, BACK...), down and up
 * tap TEXT      a tap at the centre of TEXT as drawn in the last frame
 * tap X Y       a tap at X Y in the renderer's pixels (y up from the bottom, as printed)
 * type TEXT     TEXT committed by the soft keyboard into the focused field
 * submit        the soft keyboard's action key (next, done...)
 * wait MS       MS milliseconds pass
 * wait TEXT     time passes until TEXT is drawn (at most 30 s)
 * restart       the app's process ends and a new one starts it with the same app data (its
 *               preferences, files and databases; the local server keeps its state)
 * voice TEXT    the app's pending speech-recognizer activity answers with TEXT
 * # ...         a comment
 * </pre>
 * After each step it prints the current screen, any popup, the texts drawn in the last frame at
 * their top-left corners, and the activities the app started and the SMS it sent since the last
 * step. It asserts nothing, but fails if the app throws.
 * <p>Meanwhile it does the rest of Android's part: keys go through the window and its fallback
 * handler; the app's shown SurfaceViews but the GL view get their surfaces; the services the app
 * starts run; its own activities that it starts for a result run and their results go back to it;
 * the remote-control app (rc_app_id) is installed; what the local server pushes to the app's
 * registration id reaches it through the
 * GCM stand-in; the app's log is kept in target/logcat.txt for the logcat stand-in (stubs/logcat).
 * With -Dstart.stb=true the host is a TV box (the leanback feature) from before the app starts;
 * with -Dstart.sim=true it has a SIM (ready), else none.
 * <p>Other tests (SessionTest, AppOnStage) drive the app through its public members, from setUp to tearDown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@LazyApplication(LazyLoad.ON)
public class Start {
	/** Time a step is given to take effect before the screen is printed. */
	private static final long SETTLE_MS = 700;
	private static final long WAIT_TEXT_MS = 30000;

	/** A TV box: set before setUp, in a test class whose application is lazy (as this one's). */
	public boolean stb = Boolean.getBoolean("start.stb");
	/** A phone with a SIM (ready), else none: set before setUp. */
	public boolean sim = Boolean.getBoolean("start.sim");

	private LocalServer server;
	private ActivityController<TtlActivity> controller;
	private volatile Throwable appError;
	private Thread.UncaughtExceptionHandler previousHandler;
	private PrintStream previousLog;
	/** The SurfaceViews that have their surface. */
	private final Set<SurfaceView> surfaces = Collections.newSetFromMap(new IdentityHashMap<>());
	/** The running services by class name, and the id of the last start of each. */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final Map<String, Integer> lastStartIds = new HashMap<>();
	private final List<String> smsSent = new ArrayList<>();
	private long nextPushCheck;
	/** The app's own activities started for a result, with the intent that started each, until they finish. */
	private final Map<ActivityController<? extends Activity>, Intent> startedForResult = new HashMap<>();
	/** The soft keyboard's connection to the field it shows for, null while it is hidden. */
	private InputConnection keyboard;
	private EditorInfo keyboardInfo;

	@Test
	public void start() throws Exception {
		String script = System.getProperty("start.script", "-");
		InputStream in = script.equals("-") ? System.in : new FileInputStream(script);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			launch();
			print();
			run(reader);
		}
	}

	/** Runs the script's steps, each printed with what follows it; a restart hands the rest to the next start. */
	public void run(BufferedReader script) throws Exception {
		for (String line; (line = script.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			System.out.println("> " + line);
			if (line.equals("restart")) {
				restart(script);
				return;
			}
			step(line);
			print();
		}
	}

	/** A next start (see restart), run from standard input. */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Before
	public void setUp() throws Exception {
		String data = System.getProperty("start.data");
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			if (appError == null)
				appError = e;
			e.printStackTrace();
		});
		// Before anything asks for the application, whose onCreate looks for it. The system's
		// feature list is shared by every package manager, which do not exist yet.
		if (stb)
			new ShadowPackageManager().setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
		// logcat -v threadtime: date, time, process and thread ids ahead of the level and tag.
		ShadowLog.setTimeSupplier(() -> String.format("%1$tm-%1$td %1$tT.%1$tL %2$5d %3$5d", System.currentTimeMillis(),
				android.os.Process.myPid(), android.os.Process.myTid()));
		previousLog = ShadowLog.stream;
		ShadowLog.stream = new PrintStream(new FileOutputStream("target/logcat.txt", data != null), true, "UTF-8");
		if (data == null)
			server = LocalServer.start();
		else // the app's data as the last start left it, before the app starts
			copy(Paths.get(data), RuntimeEnvironment.getTempDirectory().createIfNotExists("tj.ttl-dataDir"));
		// UDP discovery broadcasts to ipAddress | ~netmask: 127.0.0.1 and nowhere else.
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0xffffffff;
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setDhcpInfo(dhcp);
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimState(sim ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
		// The remote-control app (res/values rc_app_id) is installed, with its launcher activity.
		String rcApp = RuntimeEnvironment.getApplication().getString(R.string.rc_app_id);
		ComponentName rcLauncher = new ComponentName(rcApp, rcApp + ".MainActivity");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(rcLauncher);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(rcLauncher, launcher);
		if (stb) { // one its user has set up: the window hands the search key on only then
			Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 1);
			Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.TV_USER_SETUP_COMPLETE, 1);
		}
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
		for (ServiceController<? extends Service> service : services.values())
			service.destroy();
		if (server != null)
			server.stop();
		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		if (ShadowLog.stream != previousLog)
			ShadowLog.stream.close();
		ShadowLog.stream = previousLog;
		ShadowLog.setTimeSupplier(null);
	}

	/** Starts the launcher activity, as the launcher would. */
	public void launch() {
		controller = Robolectric.buildActivity(TtlActivity.class).setup();
		shadowOf((InputMethodManager) activity().getSystemService(Context.INPUT_METHOD_SERVICE)).setSoftInputVisibilityHandler(this::showKeyboard);
		pass(SETTLE_MS);
	}

	/** Runs one script line and lets it take effect. */
	public void step(String line) {
		String[] words = line.split("\\s+", 2);
		String arg = words.length > 1 ? words[1] : "";
		switch (words[0]) {
			case "key":
				key(arg);
				break;
			case "tap":
				String[] xy = arg.split("\\s+");
				if (xy.length == 2 && xy[0].matches("-?[\\d.]+") && xy[1].matches("-?[\\d.]+"))
					tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				else
					tap(arg);
				break;
			case "type":
				type(arg);
				break;
			case "submit":
				submit();
				break;
			case "wait":
				if (arg.matches("\\d+"))
					pass(Long.parseLong(arg));
				else if (!waitFor(() -> find(arg) != null, WAIT_TEXT_MS))
					System.out.println("(not drawn within " + WAIT_TEXT_MS + " ms: " + arg + ")");
				return;
			case "voice":
				voice(arg);
				break;
			default:
				throw new IllegalArgumentException("Unknown step: " + line);
		}
		pass(SETTLE_MS);
	}

	/**
	 * A key pressed and released, as the window's view root delivers it: to the views ahead of the
	 * keyboard (pre-IME), to the window (the activity, then the window's own keys), and what that
	 * leaves to the fallback handler (search...). DEL while the soft keyboard is up is its delete
	 * key, which deletes through its connection to the field.
	 */
	public void key(String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		if (code == KeyEvent.KEYCODE_UNKNOWN)
			throw new IllegalArgumentException("Unknown key: " + name);
		if (code == KeyEvent.KEYCODE_DEL && keyboard != null) {
			keyboard.deleteSurroundingText(1, 0);
			return;
		}
		long now = SystemClock.uptimeMillis();
		View window = activity().getWindow().getDecorView();
		FallbackEventHandler fallback = ReflectionHelpers.getField(window.getViewRootImpl(), "mFallbackEventHandler");
		fallback.setView(window); // as the view root's setView does
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent event = new KeyEvent(now, now, action, code, 0);
			if (!window.dispatchKeyEventPreIme(event) && !window.dispatchKeyEvent(event))
				fallback.dispatchKeyEvent(event);
		}
	}

	/** Taps the centre of the part of text on the screen, as drawn in the last frame (see find). */
	public void tap(String text) {
		DrawnText drawn = find(text);
		if (drawn == null)
			throw new IllegalArgumentException("Not on screen: " + text);
		// Measured on the render thread, which sets the fonts' scales as it draws.
		float[] centre = onRenderThread(() -> {
			float scale = drawn.scale / drawn.font.getData().getScaleX();
			float right = Math.min(drawn.x + drawn.font.getBounds(drawn.text, 0, drawn.text.length()).width * scale, Gdx.graphics.getWidth());
			return new float[] {(drawn.x + right) / 2, drawn.y - drawn.font.getCapHeight() * scale / 2};
		});
		tap(centre[0], centre[1]);
	}

	/** Taps at x, y in the renderer's pixels (y up), through the window as the touch screen would. */
	public void tap(float x, float y) {
		float viewY = Gdx.graphics.getHeight() - y;
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, viewY, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, viewY, 0);
		activity().dispatchTouchEvent(down);
		pass(50);
		activity().dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	/** Commits text into the field the soft keyboard shows for, as the keyboard does. */
	public void type(String text) {
		keyboard().commitText(text, 1);
	}

	/** Presses the soft keyboard's action key. */
	public void submit() {
		keyboard().performEditorAction(keyboardInfo.imeOptions & EditorInfo.IME_MASK_ACTION);
	}

	private InputConnection keyboard() {
		if (keyboard == null)
			throw new IllegalStateException("No text field has the keyboard");
		return keyboard;
	}

	/**
	 * As the soft keyboard and the window manager do when the app shows or hides it: shown, the
	 * keyboard binds to the focused field and covers the lower part of the screen, so the window's
	 * visible frame (the display's size here) loses that part; hidden, it lets go and the frame is
	 * whole again. Either way the window is laid out anew.
	 */
	private void showKeyboard(boolean shown) {
		if (controller == null) { // between two starts: no window
			keyboard = null;
			return;
		}
		View window = activity().getWindow().getDecorView();
		View focus = window.findFocus();
		keyboardInfo = new EditorInfo();
		keyboard = shown && focus instanceof EditText ? focus.onCreateInputConnection(keyboardInfo) : null;
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(keyboard != null ? window.getHeight() * 3 / 5 : window.getHeight());
		window.getViewTreeObserver().dispatchOnGlobalLayout();
	}

	/** On the login screen: opens the login field with the remote's OK key, types both fields and submits. */
	public void logIn(String login, String password) {
		if (!waitFor(() -> find("LOGIN") != null, WAIT_TEXT_MS))
			throw new AssertionError("No login screen");
		step("key ENTER");
		step("type " + login);
		step("submit");
		step("type " + password);
		step("submit");
	}

	/**
	 * After the first login: BACK on the first-start guide once it shows, again while it stays (the
	 * first BACK may only hide a soft keyboard that is still up), as a user skips it.
	 */
	public void closeTheGuide() {
		if (!waitFor(() -> onRenderThread(() -> currentScreen() instanceof GuideScreen), WAIT_TEXT_MS))
			throw new AssertionError("No first-start guide");
		for (int tries = 0; tries < 3 && onRenderThread(() -> currentScreen() instanceof GuideScreen); tries++) {
			step("key BACK");
			waitFor(() -> onRenderThread(() -> !(currentScreen() instanceof GuideScreen)), 3000);
		}
		if (onRenderThread(() -> currentScreen() instanceof GuideScreen))
			throw new AssertionError("The first-start guide stays");
	}

	/** The user leaves the app (the home key): its activity is paused and stopped. */
	public void leave() {
		controller.pause().stop();
	}

	/**
	 * The user comes back to the running app: by the launcher, or with the intent of a
	 * notification's content (delivered as a new intent to the single-top activity).
	 */
	public void comeBack(Intent intent) {
		controller.restart();
		if (intent != null)
			controller.newIntent(intent);
		controller.resume();
		pass(SETTLE_MS);
	}

	/**
	 * The next start, as Android makes it: this start's process ends (its activity is finished and
	 * destroyed, its services with it) and a new process starts the launcher activity with the same
	 * app data, so that nothing static of this start remains. The new process is a start of its own
	 * (main) that takes the script's remaining lines and prints here; the local server stays in
	 * this one.
	 */
	public void restart(BufferedReader rest) throws Exception {
		activity().finish();
		controller.pause().stop().destroy();
		controller = null;
		for (ServiceController<? extends Service> service : services.values())
			service.destroy();
		services.clear();
		ReflectionHelpers.callStaticMethod(Class.forName("android.app.QueuedWork"), "waitToFinish"); // preferences written
		List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", classPath(getClass().getClassLoader()), "-Dstart.stb=" + stb, "-Dstart.sim=" + sim,
				"-Dstart.data=" + RuntimeEnvironment.getApplication().getApplicationInfo().dataDir));
		for (String name : System.getProperties().stringPropertyNames())
			if (name.startsWith("robolectric."))
				command.add("-D" + name + "=" + System.getProperty(name));
		command.add(Start.class.getName());
		Process next = new ProcessBuilder(command).redirectErrorStream(true).start();
		Thread output = new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(next.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = out.readLine()) != null; )
					System.out.println(line);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		output.start();
		try (Writer in = new OutputStreamWriter(next.getOutputStream(), StandardCharsets.UTF_8)) {
			for (String line; (line = rest.readLine()) != null; in.flush())
				in.write(line + "\n");
		} catch (IOException e) { // the next start has ended early: its output says why
		}
		output.join();
		if (next.waitFor() != 0)
			throw new AssertionError("The next start failed");
	}

	/** What was printed while the task ran (a next start's output among it), printed as well. */
	public static String printed(Callable<?> task) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				printed.write(b);
			}
		}, true));
		try {
			task.call();
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	/** The class path of the loader and its parents, as given to a new process. */
	private static String classPath(ClassLoader loader) {
		List<String> path = new ArrayList<>();
		for (; loader != null; loader = loader.getParent())
			if (loader instanceof URLClassLoader)
				for (URL url : ((URLClassLoader) loader).getURLs())
					path.add(Paths.get(URI.create(url.toString())).toString());
		return String.join(File.pathSeparator, path);
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file))
					Files.createDirectories(target);
				else
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Answers the app's pending speech-recognizer activity with text as what was said. */
	public void voice(String text) {
		Intent request = null;
		for (IntentForResult started; (started = shadowOf(activity()).getNextStartedActivityForResult()) != null; )
			if (RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(started.intent.getAction()))
				request = started.intent;
		if (request == null)
			throw new IllegalStateException("No speech recognizer was started");
		ArrayList<String> said = new ArrayList<>(Collections.singletonList(text));
		shadowOf(activity()).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
	}

	/**
	 * Lets ms of time pass: the render thread runs freely, the main looper is run alongside, and
	 * the host does its part every 10 ms.
	 */
	public void pass(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
			host();
			check();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
		check();
	}

	/** Lets time pass until the condition holds; false if it does not within ms. */
	public boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			pass(50);
		}
		return true;
	}

	/** Android's part between two turns of the main looper. */
	private void host() {
		if (controller != null) {
			surfaces();
			activitiesForResult();
		}
		Application app = RuntimeEnvironment.getApplication();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
			startService(intent);
		services.entrySet().removeIf(running -> {
			ShadowService service = shadowOf(running.getValue().get());
			boolean stopped = service.isStoppedBySelf() && service.getStopSelfId() == lastStartIds.get(running.getKey());
			if (stopped)
				running.getValue().destroy();
			return stopped;
		});
		String registrationId = GCMRegistrar.getRegistrationId(app);
		if (!registrationId.isEmpty() && System.currentTimeMillis() >= nextPushCheck) {
			nextPushCheck = System.currentTimeMillis() + 200;
			for (Map<String, String> push : pushes(registrationId))
				GCMRegistrar.deliverMessage(app, push);
		}
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (sms != null) {
			smsSent.add(sms.getDestinationAddress() + " \"" + sms.getText() + "\"");
			shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		}
	}

	/** The pushes the local server queued for the registration id, taken as the push service's connection does. */
	private static List<Map<String, String>> pushes(String registrationId) {
		URI mw = URI.create(RuntimeEnvironment.getApplication().getString(tv.privara.frontstagesdk.R.string.mw_server_url));
		try (InputStreamReader in = new InputStreamReader(new URL(mw.getScheme() + "://" + mw.getAuthority() + "/push/device?registrationId="
				+ URLEncoder.encode(registrationId, "UTF-8")).openStream(), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, new TypeToken<List<Map<String, String>>>() {}.getType());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * As Android does with an activity started for a result: one of the app's own (the manifest's)
	 * is created and shown, and once it finishes, its result goes back to the activity that asked
	 * and it is destroyed. An outside activity's request (the speech recognizer's) is left to its step.
	 */
	private void activitiesForResult() {
		Application app = RuntimeEnvironment.getApplication();
		for (IntentForResult started; (started = shadowOf(activity()).peekNextStartedActivityForResult()) != null; ) {
			ResolveInfo own = app.getPackageManager().resolveActivity(started.intent, 0);
			if (own == null || !own.activityInfo.packageName.equals(app.getPackageName()))
				break;
			shadowOf(activity()).getNextStartedActivityForResult();
			try {
				startedForResult.put(Robolectric.buildActivity(Class.forName(own.activityInfo.name).asSubclass(Activity.class), started.intent).setup(), started.intent);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("No such activity: " + own.activityInfo.name, e);
			}
		}
		startedForResult.entrySet().removeIf(running -> {
			Activity started = running.getKey().get();
			boolean finished = started.isFinishing();
			if (finished) {
				shadowOf(activity()).receiveResult(running.getValue(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
				running.getKey().pause().stop().destroy();
			}
			return finished;
		});
	}

	/**
	 * As the window manager does: each attached, shown SurfaceView but the GL view gets its surface
	 * (created, then changed to its size) and loses it once it is no longer shown or attached.
	 */
	private void surfaces() {
		Set<SurfaceView> shown = Collections.newSetFromMap(new IdentityHashMap<>());
		shownSurfaces(activity().getWindow().getDecorView(), shown);
		for (SurfaceView view : new ArrayList<>(surfaces))
			if (!shown.contains(view)) {
				surfaces.remove(view);
				for (SurfaceHolder.Callback callback : callbacks(view))
					callback.surfaceDestroyed(view.getHolder());
			}
		for (SurfaceView view : shown)
			if (surfaces.add(view)) {
				for (SurfaceHolder.Callback callback : callbacks(view))
					callback.surfaceCreated(view.getHolder());
				for (SurfaceHolder.Callback callback : callbacks(view))
					callback.surfaceChanged(view.getHolder(), shadowOf(view).getFakeSurfaceHolder().getRequestedFormat(), view.getWidth(), view.getHeight());
			}
	}

	private static void shownSurfaces(View view, Set<SurfaceView> into) {
		if (view instanceof SurfaceView && !(view instanceof GLSurfaceView) && view.isAttachedToWindow() && view.isShown())
			into.add((SurfaceView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				shownSurfaces(((ViewGroup) view).getChildAt(i), into);
	}

	private static List<SurfaceHolder.Callback> callbacks(SurfaceView view) {
		return new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks());
	}

	/** As Android starts a service: created on its first start, then started with each intent. */
	private void startService(Intent intent) {
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
		ServiceController<? extends Service> service = services.get(name);
		if (service == null) {
			try {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("No such service: " + name, e);
			}
			services.put(name, service);
			lastStartIds.put(name, 0);
		}
		int startId = lastStartIds.merge(name, 1, Integer::sum);
		service.withIntent(intent).startCommand(0, startId);
	}

	private void check() {
		if (appError != null)
			throw new AssertionError("The app threw", appError);
	}

	public SnowflakeActivity activity() {
		return controller.get();
	}

	public GLListener glListener() {
		return activity().getGLListener();
	}

	public AbstractScreen currentScreen() {
		return glListener().getCurrentScreen();
	}

	/**
	 * The first line drawn last frame, with its top-left on the screen, that equals text, else the
	 * first containing it, else null.
	 */
	public DrawnText find(String text) {
		List<DrawnText> texts = new ArrayList<>();
		for (DrawnText drawn : BitmapFont.getTextsDrawnLastFrame())
			if (drawn.x >= 0 && drawn.x < Gdx.graphics.getWidth() && drawn.y >= 0 && drawn.y <= Gdx.graphics.getHeight())
				texts.add(drawn);
		for (DrawnText drawn : texts)
			if (drawn.text.equals(text))
				return drawn;
		for (DrawnText drawn : texts)
			if (drawn.text.contains(text))
				return drawn;
		return null;
	}

	/**
	 * Prints the current screen, the popups and the texts drawn last frame, then the activities
	 * the app started and the SMS it sent since the last print.
	 */
	public void print() {
		System.out.println(describe());
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			System.out.println("started: " + describe(intent));
		for (String sms : smsSent)
			System.out.println("sms: " + sms);
		smsSent.clear();
	}

	/** The intent's action, component, data and extras (an intent among them described in braces). */
	private static String describe(Intent intent) {
		StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getComponent() != null)
			out.append(' ').append(intent.getComponent().flattenToShortString());
		if (intent.getData() != null)
			out.append(' ').append(intent.getData());
		Bundle extras = intent.getExtras();
		for (String key : extras != null ? new TreeSet<>(extras.keySet()) : new TreeSet<String>()) {
			Object value = extras.get(key);
			out.append(' ').append(key).append('=').append(value instanceof Intent ? "{" + describe((Intent) value) + "}"
					: value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value));
		}
		return out.toString();
	}

	/** The current screen, the popups and the texts drawn last frame, read between frames. */
	private String describe() {
		return onRenderThread(() -> {
			StringBuilder out = new StringBuilder();
			AbstractScreen screen = currentScreen();
			out.append("screen: ").append(screen != null ? screen.getClass().getName() : "none").append('\n');
			List<String> popups = new ArrayList<>();
			popups(PopupControlsManager.getInstance().getHost(), popups);
			popups(PopupMessagesController.getInstance().getPopupMessagesViewHost(), popups);
			out.append("popup: ").append(popups.isEmpty() ? "none" : String.join(", ", popups)).append('\n');
			for (DrawnText drawn : BitmapFont.getTextsDrawnLastFrame())
				out.append(String.format("  %.0f,%.0f \"%s\"%n", drawn.x, drawn.y, drawn.text));
			return out.toString();
		});
	}

	/** Reads the app's state (or runs a test's checks) on its render thread, between frames. */
	public <T> T onRenderThread(Supplier<T> read) {
		CompletableFuture<T> result = new CompletableFuture<>();
		activity().postRunnable(() -> {
			try {
				result.complete(read.get());
			} catch (RuntimeException | AssertionError e) {
				result.completeExceptionally(e);
			}
		});
		try {
			return result.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError("The render thread did not answer", e);
		}
	}

	private static void popups(Actor host, List<String> into) {
		if (host instanceof Group)
			for (Actor child : ((Group) host).getActors())
				if (child.visible)
					into.add(child.getClass().getSimpleName());
	}
}

package tj.ttl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.DrawnText;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import localserver.LocalServer;
import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLListener;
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
 * restart       the activity is finished and destroyed, and a new one starts in the same process
 *               (the app's singletons carry over, its saved data too)
 * # ...         a comment
 * </pre>
 * After each step it prints the current screen, any popup, and the texts drawn in the last frame
 * at their top-left corners. It asserts nothing, but fails if the app throws.
 * <p>Other tests (LoginTest, AppOnStage) drive the app through its public members, from setUp to tearDown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Start {
	/** Time a step is given to take effect before the screen is printed. */
	private static final long SETTLE_MS = 700;
	private static final long WAIT_TEXT_MS = 30000;

	private LocalServer server;
	private ActivityController<TtlActivity> controller;
	private volatile Throwable appError;
	private Thread.UncaughtExceptionHandler previousHandler;

	@Test
	public void start() throws Exception {
		String script = System.getProperty("start.script", "-");
		InputStream in = script.equals("-") ? System.in : new FileInputStream(script);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			launch();
			print();
			for (String line; (line = reader.readLine()) != null; ) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				System.out.println("> " + line);
				step(line);
				print();
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			if (appError == null)
				appError = e;
			e.printStackTrace();
		});
		server = LocalServer.start();
		// UDP discovery broadcasts to ipAddress | ~netmask: 127.0.0.1 and nowhere else.
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0xffffffff;
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
		if (server != null)
			server.stop();
		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
	}

	/** Starts the launcher activity, as the launcher would. */
	public void launch() {
		controller = Robolectric.buildActivity(TtlActivity.class).setup();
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
			case "restart":
				restart();
				break;
			default:
				throw new IllegalArgumentException("Unknown step: " + line);
		}
		pass(SETTLE_MS);
	}

	public void key(String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		if (code == KeyEvent.KEYCODE_UNKNOWN)
			throw new IllegalArgumentException("Unknown key: " + name);
		long now = SystemClock.uptimeMillis();
		activity().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
		activity().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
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

	/** Commits text into the focused field as a soft keyboard does. */
	public void type(String text) {
		focusedField().onCreateInputConnection(new EditorInfo()).commitText(text, 1);
	}

	/** Presses the soft keyboard's action key of the focused field. */
	public void submit() {
		EditorInfo info = new EditorInfo();
		focusedField().onCreateInputConnection(info).performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
	}

	/** The field the keyboard types into: the focused EditText of the window. */
	private EditText focusedField() {
		View focus = activity().getWindow().getDecorView().findFocus();
		if (!(focus instanceof EditText))
			throw new IllegalStateException("No text field has the keyboard");
		return (EditText) focus;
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

	/** The next start: the activity is finished and destroyed; a new one starts with the same app data. */
	public void restart() {
		activity().finish();
		controller.pause().stop().destroy();
		controller = null;
		launch();
	}

	/** Lets ms of time pass: the render thread runs freely, the main looper is run alongside. */
	public void pass(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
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

	/** Prints the current screen, the popups and the texts drawn last frame. */
	public void print() {
		System.out.println(describe());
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

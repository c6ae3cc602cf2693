package tv.privara.frontstagesdk;

import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.graphics.g2d.BitmapFont.DrawnText;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.Supplier;

import tj.ttl.Start;
import tv.privara.frontstagesdk.controller.auth.AuthStatus;
import tv.privara.frontstagesdk.widget.CheckableTextView;
import tv.privara.frontstagesdk.widget.TextActor;

import static org.junit.Assert.fail;

/**
 * For tests that run the whole app: the app as Start runs it (the local server, TtlActivity under
 * Robolectric with its GL thread), with the data file's user logged in. Work on the scene runs on
 * the GL thread. While the test waits, time passes as in Start. Needs a landscape screen (the app
 * lays out nothing in portrait).
 */
public final class AppOnStage {
    private static final long TIMEOUT_MS = 20000;
    /** After the login: the first play starts a second after the channel list, and closes the screens then open. */
    private static final long START_FLOW_MS = 2500;

    private final Start mStart = new Start();
    public final GLListener gl;

    private AppOnStage() throws Exception {
        mStart.setUp();
        mStart.launch();
        gl = mStart.glListener();
    }

    /**
     * Started and logged in (by hand, or by the relogin of a user an earlier test left in
     * AuthManager), once the steps the start flow runs after the login are over.
     */
    public static AppOnStage loggedIn() throws Exception {
        AppOnStage app = new AppOnStage();
        try {
            app.waitFor("the login screen or a relogin", () -> app.gl.isAuthScreenCurrent() || isLoggedIn());
            if (!isLoggedIn())
                TheApplication.getAuthManager().login("demo", "demo", app.gl.getPermissionManager());
            app.waitFor("the login", AppOnStage::isLoggedIn);
            app.mStart.pass(START_FLOW_MS);
        } catch (Throwable e) {
            app.close();
            throw e;
        }
        return app;
    }

    private static boolean isLoggedIn() {
        return AuthStatus.isAuthenticated(TheApplication.getAuthManager().getAuthStatus());
    }

    /** Starts the intent's screen and waits until it is the current one. */
    public <T extends AbstractScreen> T open(GLIntent intent, Class<T> screenClass) {
        onGl(() -> {
            gl.startScreen(intent);
            return null;
        });
        waitFor(screenClass.getSimpleName(), () -> screenClass.isInstance(gl.getCurrentScreen()));
        return screenClass.cast(onGl(() -> gl.getCurrentScreen()));
    }

    /** A step of the start's script (key NAME, tap TEXT, wait MS...), taken as the user would. */
    public void step(String line) {
        mStart.step(line);
    }

    /** Closes the first-start guide as a user skips it. */
    public void closeTheGuide() {
        mStart.closeTheGuide();
    }

    /** The user leaves the app (the home key). */
    public void leave() {
        mStart.leave();
    }

    /** The user comes back to the app: by the launcher (null), or by a notification's intent. */
    public void comeBack(Intent intent) {
        mStart.comeBack(intent);
    }

    /** The text as drawn in the last frame, or null. */
    public DrawnText drawn(String text) {
        return mStart.find(text);
    }

    /** A command of the local server's middleware API, sent with the app's session cookie; the answer. */
    public String mw(String command) {
        Context context = TheApplication.getAppContext();
        try (InputStream in = new URL(context.getString(R.string.mw_server_url) + "/"
                + context.getString(R.string.mw_server_api_query) + command).openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the task on the GL thread and returns its result. */
    public <T> T onGl(Supplier<T> task) {
        return mStart.onRenderThread(task);
    }

    /** Checks the condition on the GL thread, frame after frame, until it holds. */
    public void waitFor(String what, Supplier<Boolean> condition) {
        if (!mStart.waitFor(() -> onGl(condition), TIMEOUT_MS))
            fail("timed out waiting for " + what);
    }

    /**
     * On the GL thread: the texts of the visible, laid-out text actors under root that lie on the
     * stage (pages and list rows scrolled off it are left out), in drawing order.
     */
    public List<String> shownTexts(Actor root) {
        List<String> texts = new ArrayList<>();
        for (TextActor actor : shown(root, TextActor.class)) {
            String text = actor.getText();
            if (text != null && !text.isEmpty())
                texts.add(text);
        }
        return texts;
    }

    /** On the GL thread: the titles of the shown rows of a choice list under root, checked ones followed by " +". */
    public List<String> shownChoices(Actor root) {
        List<String> rows = new ArrayList<>();
        for (CheckableTextView row : shown(root, CheckableTextView.class))
            rows.add(((TextActor) row.findActor(CheckableTextView.TITLE_ID)).getText() + (row.isChecked() ? " +" : ""));
        return rows;
    }

    /** On the GL thread: the visible, laid-out actors of the type under root that lie on the stage. */
    public <T extends Actor> List<T> shown(Actor root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, 0, 0, type, found);
        return found;
    }

    private <T extends Actor> void collect(Actor actor, float parentX, float parentY, Class<T> type, List<T> found) {
        if (!actor.visible || !actor.isVisible() || actor.color.a <= 0)
            return;
        float x = parentX + actor.x, y = parentY + actor.y;
        if (type.isInstance(actor) && actor.width > 0 && actor.height > 0 && x >= 0 && y >= 0
                && x + actor.width <= gl.getWidth() && y + actor.height <= gl.getHeight())
            found.add(type.cast(actor));
        if (actor instanceof Group) {
            for (Actor child : new ArrayList<>(((Group) actor).getActors()))
                collect(child, x, y, type, found);
        }
    }

    /** Closes the screens first, so they stop what they started (such as a box search). */
    public void close() {
        try {
            onGl(() -> {
                gl.mStackPages.closeAllScreens();
                return null;
            });
        } finally {
            mStart.tearDown();
        }
    }
}

package tv.privara.frontstagesdk.watching;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import tv.privara.frontstagesdk.SharedPrefs;
import tv.privara.frontstagesdk.TheApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test rig: a middleware and HLS server on 127.0.0.1 (ephemeral port) that answers each MW method
 * with a canned JSON result and records the queries it got, and the steps that point the app at
 * it and let time pass while the app's Gdx thread and the main looper run.
 */
public final class LoopbackMw {
    public static final long CHANNEL_ID = 7;

    private final HttpServer server;
    private final Map<String, String> results = new ConcurrentHashMap<>();
    /** Every MW query received, e.g. "cmd=getPvrLink&programId=5&liveOffset=100". */
    public final List<String> queries = new CopyOnWriteArrayList<>();

    public LoopbackMw() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        results.put("getChannelList", "[{\"id\":" + CHANNEL_ID + ",\"number\":1,\"name\":\"One\","
                + "\"isSubscribed\":1,\"prLevel\":-1,\"isPvrEnabled\":1,\"networkType\":\"OTT\","
                + "\"playlist\":\"" + url("/live/master.m3u8") + "\"}]");
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Sets the JSON put under "result" for a MW method; unset methods answer []. */
    public void answer(String method, String resultJson) {
        results.put(method, resultJson);
    }

    /**
     * The environment bootstrap pointing the middleware at this server, on a device where the
     * app has run before (no start tutorial pending).
     */
    public void configureApp() throws Exception {
        TheApplication.getConfigManager().setupConfig(new JSONObject()
                .put("mw_scheme", "http").put("mw_host", "127.0.0.1")
                .put("mw_port", server.getAddress().getPort()).put("mw_query", "api?cmd="));
        SharedPrefs.resetFirstLaunchApp();
    }

    /** Runs the task on the app's Gdx thread and waits for it (at most 5 s). */
    public static void onGdxThread(Runnable task) {
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            task.run();
            done.countDown();
        });
        try {
            if (!done.await(5, TimeUnit.SECONDS)) {
                throw new AssertionError("Gdx thread did not run the task");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets time pass, running the main looper, until the condition holds; false after 30 s (the
     * app asks for a channel list no sooner than 10 s after the last one).
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return true;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body;
        if (query != null && query.startsWith("cmd=")) {
            queries.add(query);
            String result = results.get(query.substring("cmd=".length()).split("&")[0]);
            body = "{\"errorCode\":0,\"result\":" + (result != null ? result : "[]") + "}";
        } else if (path.endsWith("master.m3u8")) {
            body = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nmedia.m3u8\n";
        } else if (path.endsWith("media.m3u8")) {
            body = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:100\n"
                    + "#EXTINF:6.0,\nseg100.ts\n#EXTINF:6.0,\nseg101.ts\n";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

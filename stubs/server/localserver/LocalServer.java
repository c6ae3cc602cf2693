// Stand-in for the app's servers: middleware, environment config, push gateway, analytics collector, providers, images and HLS.
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The local replacement server: one HTTP server on the address of res/values' mw_server_url
 * (127.0.0.1:8080) for everything the app fetches, plus the set-top box stand-in ({@link Stb}).
 * Its data come from stubs/server/data.json (or -Dlocalserver.data=...), the URLs and ports from
 * res/values (or -Dlocalserver.res=...).
 */
public final class LocalServer {
    private static final String COOKIE = "MWSESSION";
    /** The push gateway's path, as the environment config names it. */
    private static final String GATEWAY = "/push/gateway";
    private static LocalServer running;

    private final Map<String, String> res;
    private final String base;
    private final State state;
    private final Mw mw;
    private final Providers providers;
    private final HttpServer http;
    private final ExecutorService pool;
    private final ScheduledExecutorService clock;
    private final Stb stb;

    private LocalServer() throws IOException {
        res = resources(Paths.get(System.getProperty("localserver.res", "res/values")));
        URI mw = URI.create(res.get("mw_server_url"));
        base = mw.getScheme() + "://" + mw.getAuthority();
        state = State.load(Paths.get(System.getProperty("localserver.data", "stubs/server/data.json")), base);
        this.mw = new Mw(state, base);
        providers = new Providers(state, base, res.get("mgg_signin_url"));
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", mw.getPort()), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        try {
            stb = new Stb(Integer.parseInt(res.get("udp_send_port")), Integer.parseInt(res.get("udp_receive_port")),
                    Integer.parseInt(res.get("tvbox_port")), res.get("tvbox_protocol"), state.household.get("id").getAsLong());
        } catch (IOException e) {
            http.stop(0);
            pool.shutdownNow();
            throw e;
        }
        http.start();
        clock = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "localserver-clock");
            t.setDaemon(true);
            return t;
        });
        long[] last = {System.currentTimeMillis()};
        clock.scheduleAtFixedRate(() -> {
            long now = System.currentTimeMillis();
            synchronized (state) {
                state.due(last[0], now);
            }
            last[0] = now;
        }, 1, 1, TimeUnit.SECONDS);
    }

    /** Starts a fresh server (stopping one this class started before) with the state of the data file. */
    public static synchronized LocalServer start() throws IOException {
        if (running != null) running.stop();
        running = new LocalServer();
        return running;
    }

    public synchronized void stop() {
        http.stop(0);
        pool.shutdownNow();
        clock.shutdownNow();
        stb.close();
        synchronized (LocalServer.class) {
            if (running == this) running = null;
        }
    }

    /** The follow-me commands the set-top box stand-in received, oldest first. */
    public List<String> stbCommands() {
        return stb.commands;
    }

    /**
     * The push payloads sent to the registration id since the last call, oldest first, as the push
     * service would deliver them (the sender id is added on delivery): served at /push/device.
     */
    private List<Map<String, String>> takePushes(String token) {
        synchronized (state) {
            List<Map<String, String>> taken = state.pushes.remove(token);
            return taken != null ? taken : new ArrayList<>();
        }
    }

    public static void main(String[] args) throws Exception {
        LocalServer server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[server] middleware on " + server.base + "/" + server.res.get("mw_server_api_query")
                + ", set-top box on ws://127.0.0.1:" + server.res.get("tvbox_port") + "; Ctrl-C stops");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
            String full = path + (query != null ? "?" + query : "");
            String api = "/" + res.get("mw_server_api_query"), open = "/" + res.get("mw_server_open_api_query");
            if (full.startsWith(api)) {
                api(ex, full.substring(api.length()), false);
            } else if (full.startsWith(open)) {
                api(ex, full.substring(open.length()), true);
            } else if (path.equals(pathOf("env_server_url"))) {
                System.out.println("[server] env config");
                send(ex, 200, "application/json", envelope(0, env()));
            } else if (path.equals(GATEWAY)) {
                gcm(ex);
            } else if (path.equals("/push/device")) { // the push service's connection to the device
                // Each poll hands over and empties the device's queue, where the real push service
                // delivers to the device over its own connection.
                send(ex, 200, "application/json", new Gson().toJson(takePushes(params(query).get("registrationId"))).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/" + res.get("bsa_cdc_api_query"))) {
                bsa(ex);
            } else if (path.startsWith("/hls/")) {
                hls(ex, path.split("/"), params(query));
            } else if (path.equals(pathOf("mgg_video_url")) || path.equals(pathOf("mgg_signin_url"))) {
                send(ex, 200, "application/json", providers.megogo(ex, path.equals(pathOf("mgg_video_url")), params(query)).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(pathOf("ivi_api_url"))) {
                send(ex, 200, "application/json", providers.ivi(params(query), body(ex)).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(pathOf("ivi_logger_url"))) {
                send(ex, providers.iviLog(path.substring(pathOf("ivi_logger_url").length()), body(ex)), "text/plain", new byte[0]);
            } else if (path.matches(".*\\.(png|jpg|jpeg)")) {
                // A .jpg or .jpeg path gets a PNG too, labelled image/png, not a JPEG.
                send(ex, 200, "image/png", png(path));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** A middleware call: rest is "method&k=v&..." as the app glues it to the API URL; a POST body adds form parameters. */
    private void api(HttpExchange ex, String rest, boolean open) throws IOException {
        int amp = rest.indexOf('&');
        String cmd = URLDecoder.decode(amp < 0 ? rest : rest.substring(0, amp), "UTF-8");
        Map<String, String> p = params(amp < 0 ? null : rest.substring(amp + 1));
        if ("POST".equals(ex.getRequestMethod())) p.putAll(params(new String(body(ex), StandardCharsets.UTF_8)));
        String[] session = {cookie(ex, COOKIE)};
        String in = session[0];
        JsonObject out;
        try {
            out = envelope(0, mw.call(cmd, p, session, open));
        } catch (Mw.Fail f) {
            out = envelope(f.code, new com.google.gson.JsonPrimitive(f.getMessage()));
        } catch (NumberFormatException e) {
            out = envelope(Mw.ERR_REQUEST, new com.google.gson.JsonPrimitive("bad number: " + e.getMessage()));
        }
        System.out.println("[server] " + (open ? "open " : "") + cmd + " -> " + out.get("errorCode"));
        if (session[0] != null && !session[0].equals(in)) {
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session[0] + "; Path=/" + (session[0].isEmpty() ? "; Max-Age=0" : ""));
        }
        send(ex, 200, "application/json; charset=utf-8", out);
    }

    /**
     * The environment config: points the app's middleware and push gateway at this server. The
     * gateway is served at the config's path only (res' mw_gcm_gateway_url is the app's fallback).
     */
    private JsonObject env() {
        URI mw = URI.create(res.get("mw_server_url")), gcm = URI.create(res.get("mw_gcm_gateway_url"));
        JsonObject o = new JsonObject();
        o.addProperty("mw_scheme", mw.getScheme());
        o.addProperty("mw_host", mw.getHost());
        o.addProperty("mw_port", mw.getPort());
        o.addProperty("mw_query", res.get("mw_server_api_query"));
        o.addProperty("ns_scheme", gcm.getScheme());
        o.addProperty("ns_host", gcm.getHost());
        o.addProperty("ns_port", gcm.getPort());
        o.addProperty("ns_query", GATEWAY.substring(1));
        o.addProperty("ns_sender_id", res.get("mw_gcm_sender_id"));
        o.addProperty("ns_app_type", res.get("mw_gcm_app_type"));
        return o;
    }

    /** The push-token gateway: POST registers the token, DELETE removes it. */
    private void gcm(HttpExchange ex) throws IOException {
        JsonObject body = JsonParser.parseString(new String(body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        String token = body.get("registrationId").getAsString();
        synchronized (state) {
            if ("DELETE".equals(ex.getRequestMethod())) state.gcmTokens.remove(token);
            else if (!state.gcmTokens.contains(token)) state.gcmTokens.add(token);
        }
        System.out.println("[server] push token " + ex.getRequestMethod() + " " + body);
        send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    /** The analytics collector: a gzip JSON report. */
    private void bsa(HttpExchange ex) throws IOException {
        // The report is only logged; nothing of it is kept.
        byte[] raw = body(ex);
        String enc = ex.getRequestHeaders().getFirst("Content-encoding");
        InputStream in = new java.io.ByteArrayInputStream(raw);
        String json = new String(readAll("gzip".equalsIgnoreCase(enc) ? new GZIPInputStream(in) : in), StandardCharsets.UTF_8);
        JsonObject report = JsonParser.parseString(json).getAsJsonObject();
        StringBuilder watched = new StringBuilder();
        if (report.has("live"))
            for (JsonElement view : report.getAsJsonArray("live"))
                watched.append(" channel ").append(view.getAsJsonObject().get("ch"));
        System.out.println("[server] analytics report from " + report.get("hh") + ", " + json.length() + " chars; live:" + watched);
        send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Tiny HLS: /hls/{kind}/{id}/master.m3u8 names media.m3u8, whose segments are /hls/{kind}/{id}/{n}.ts,
     * and an audio or subtitle rendition {group}-{language}.m3u8 per track of the item, whose segments
     * are {group}-{language}-{n}.ts or .vtt. Live channels never end; programs and recordings end with
     * the program; VOD items have ENDLIST. A live token past its time answers 410, as a tokenised
     * stream does.
     */
    private void hls(HttpExchange ex, String[] part, Map<String, String> p) throws IOException {
        System.out.println("[server] hls GET " + ex.getRequestURI());
        if (part.length != 5) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String kind = part[2], file = part[4];
        long id = Long.parseLong(part[3]), now = System.currentTimeMillis();
        String token = p.get("token");
        if (token != null && now / 1000 > Long.parseLong(token)) {
            send(ex, 410, "text/plain", "token expired".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Every segment, whatever its number or stated duration, is the same 188 bytes.
        if (file.endsWith(".ts")) {
            byte[] ts = new byte[188];
            Arrays.fill(ts, (byte) 0xFF);
            ts[0] = 0x47;
            ts[1] = 0x1F;
            ts[3] = 0x10;
            send(ex, 200, "video/mp2t", ts);
            return;
        }
        // Subtitle segments hold only the WebVTT header, no cues.
        if (file.endsWith(".vtt")) {
            send(ex, 200, "text/vtt", "WEBVTT\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text, query = token != null ? "?token=" + token : "";
        if (file.equals("master.m3u8")) {
            StringBuilder m = new StringBuilder("#EXTM3U\n");
            String groups;
            synchronized (state) {
                State.Channel c = channelOf(kind, id);
                // An episode's id is its series' id * 1000 + its own (State.init).
                State.Vod v = kind.equals("vod") ? state.vod(id) : kind.equals("episode") ? state.vod(id / 1000) : null;
                groups = c != null ? renditions(m, "AUDIO", c.extendedAudioTracks, c.defaultPid, query)
                        + renditions(m, "SUBTITLES", c.extendedSubtitles, c.defaultSubtitlesPid, query)
                        : v != null ? renditions(m, "AUDIO", v.audioTracks, v.defaultAudioPid, query)
                        + renditions(m, "SUBTITLES", v.subtitles, v.defaultSubtitlesPid, query) : "";
            }
            text = m.append("#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360").append(groups)
                    .append("\nmedia.m3u8").append(query).append("\n").toString();
        } else {
            long[] span = span(kind, id);
            if (span == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = file.substring(0, file.length() - ".m3u8".length());
            String prefix = name.equals("media") ? "" : name + "-", suffix = name.startsWith("subtitles-") ? ".vtt" : ".ts";
            boolean live = span[0] < 0;
            long total = live ? 30 : (span[1] - span[0]) / 1000, seg = Math.max(10, (total + 99) / 100);
            long available = live ? 30 : Math.min(total, (now - span[0]) / 1000);
            long first = live ? now / 10_000 - 2 : 0, count = (available + seg - 1) / seg;
            StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seg
                    + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
            for (long n = first; n < first + count; n++) {
                m.append("#EXTINF:").append(seg).append(".0,\n").append(prefix).append(n).append(suffix).append('\n');
            }
            if (!live && available >= total) m.append("#EXT-X-ENDLIST\n");
            text = m.toString();
        }
        send(ex, 200, "application/vnd.apple.mpegurl", text.getBytes(StandardCharsets.UTF_8));
    }

    /** The channel whose tracks a live, program or recording stream carries, or null. */
    private State.Channel channelOf(String kind, long id) {
        switch (kind) {
            case "live":
                return state.channel(id);
            case "program": {
                State.Program pr = state.programById.get(id);
                return pr != null ? state.channel(pr.channelId) : null;
            }
            case "pvr":
                for (State.Pvr o : state.pvrOrders) if (o.orderId == id) return state.channel(o.channelId);
                return null;
            default:
                return null;
        }
    }

    /**
     * An #EXT-X-MEDIA line per track of the item as the app gets them (LANGUAGE is the ISO 639-3 code
     * the app matches its tracks by), in the group named after the type; answers the stream's
     * attribute naming the group, or "" without tracks.
     */
    private static String renditions(StringBuilder m, String type, JsonArray tracks, String defaultPid, String query) {
        if (tracks == null || tracks.size() == 0) return "";
        String group = type.toLowerCase(Locale.ROOT);
        for (JsonElement e : tracks) {
            JsonObject t = e.getAsJsonObject();
            String lang = t.get("iso6393Code").getAsString();
            boolean isDefault = defaultPid != null ? t.has("pid") && defaultPid.equals(t.get("pid").getAsString())
                    : type.equals("AUDIO") && e == tracks.get(0);
            m.append("#EXT-X-MEDIA:TYPE=").append(type).append(",GROUP-ID=\"").append(group).append("\",NAME=\"")
                    .append(t.get("name").getAsString()).append("\",LANGUAGE=\"").append(lang).append("\",DEFAULT=")
                    .append(isDefault ? "YES" : "NO").append(",AUTOSELECT=YES,URI=\"").append(group).append('-').append(lang)
                    .append(".m3u8").append(query).append("\"\n");
        }
        return "," + type + "=\"" + group + "\"";
    }

    /** {start, end} in ms of what a stream shows ({-1, -1} for live; VOD items start at 0), or null if unknown. */
    private long[] span(String kind, long id) {
        synchronized (state) {
            switch (kind) {
                case "live":
                    return state.channel(id) != null ? new long[]{-1, -1} : null;
                case "program": {
                    State.Program pr = state.programById.get(id);
                    return pr != null ? new long[]{pr.startTime, pr.endTime} : null;
                }
                case "pvr":
                    for (State.Pvr o : state.pvrOrders) if (o.orderId == id) return new long[]{o.startTime, o.endTime};
                    return null;
                case "episode": {
                    State.Episode e = state.episode(id);
                    return e != null ? new long[]{0, e.duration * 1000L} : null;
                }
                case "vod":
                case "trailer": {
                    State.Vod v = state.vod(id);
                    long seconds = v == null ? 600 : kind.equals("vod") ? v.duration : v.trailerDuration;
                    return new long[]{0, seconds * 1000};
                }
                default:
                    return null;
            }
        }
    }

    /** A plain placeholder image: one colour per path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), 0x303030 | path.hashCode() & 0xBFBFBF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static JsonObject envelope(int code, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.add("result", result);
        return o;
    }

    /** JSON out, gzipped when the app asks for it. */
    private static void send(HttpExchange ex, int status, String type, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                gz.write(bytes);
            }
            bytes = out.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        send(ex, status, type, bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The request's cookie of the name, or null. */
    static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
        }
        return null;
    }

    /** Form-encoded parameters (k=v&k=v). */
    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> p = new HashMap<>();
        if (query == null) return p;
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        return readAll(ex.getRequestBody());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    /** The path part of a URL resource, e.g. "/env" of env_server_url. */
    private String pathOf(String name) {
        return URI.create(res.get(name)).getPath();
    }

    /** The string and integer values of res/values, by name. */
    private static Map<String, String> resources(Path dir) throws IOException {
        // Each element's raw text is kept, so Android escapes such as \' and references such as
        // @string/name stay unresolved, unlike in the built app's resources.
        Map<String, String> map = new HashMap<>();
        for (String file : new String[]{"strings.xml", "integers.xml"}) {
            try {
                NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(dir.resolve(file).toFile()).getDocumentElement().getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++) {
                    if (nodes.item(i) instanceof Element) {
                        Element e = (Element) nodes.item(i);
                        map.put(e.getAttribute("name"), e.getTextContent());
                    }
                }
            } catch (Exception e) {
                throw new IOException("cannot read " + dir.resolve(file), e);
            }
        }
        return map;
    }
}

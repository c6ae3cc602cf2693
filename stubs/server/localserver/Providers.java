// Stand-in for the external VOD providers' APIs: IVI's API and logger, Megogo's video and sign-in calls.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The providers' APIs, at the paths of res/values' ivi_api_url, ivi_logger_url, mgg_video_url and
 * mgg_signin_url. Their catalogue is the data file's: a provider's item has one of the provider's
 * service signs and the provider's own content ids in srcAssetFile and srcTrailerFile. They check
 * the signs with the partner keys of data.json's "providers" (the local server's own test values):
 * iviSignKey, and megogo's partnerKey, idPrefix, publicKey, privateKey and salt. Callers of the
 * handlers do not hold the state's lock.
 */
final class Providers {
    /** IVI's error codes, as the stand-in numbers them. */
    static final int IVI_ERR_SIGN = 100, IVI_ERR_SESSION = 101, IVI_ERR_CONTENT = 102, IVI_ERR_METHOD = 103;
    private static final String MGG_COOKIE = "MGGSESSION";

    private final State s;
    private final String base, mggCookiePath;
    /** IVI's watch ids: the content id each was given for. */
    private final Map<String, String> watches = new HashMap<>();
    /** Megogo's sessions: the user (isdn) each sign-in started. */
    private final Map<String, String> mggSessions = new HashMap<>();

    Providers(State state, String base, String mggSigninUrl) {
        s = state;
        this.base = base;
        String path = URI.create(mggSigninUrl).getPath();
        mggCookiePath = path.substring(0, Math.max(1, path.lastIndexOf('/')));
    }

    /**
     * IVI's API: a POST of {"params":[...],"method":...}. The timestamp is unsigned; the content
     * calls carry sign = AES-CMAC(iviSignKey, ts + body) and ts in the query, and the user's IVI
     * session (the middleware's getIviSession) unless they ask for a trailer.
     */
    JsonObject ivi(Map<String, String> query, byte[] body) {
        JsonObject call = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String method = call.get("method").getAsString();
        JsonArray params = call.getAsJsonArray("params");
        JsonObject o = new JsonObject();
        synchronized (s) {
            if (method.equals("da.timestamp.get")) {
                o.addProperty("result", String.valueOf(System.currentTimeMillis() / 1000));
            } else if (!cmac(s.providers.get("iviSignKey").getAsString(), query.get("ts"), body).equals(query.get("sign"))) {
                o.add("error", iviError(IVI_ERR_SIGN, "Wrong sign"));
            } else {
                String id = params.get(0).getAsString();
                JsonObject p = params.get(1).getAsJsonObject();
                boolean trailer = method.endsWith("additional_data");
                Object[] item = item("IVI", id);
                if ((p.has("session") || !trailer) && !iviSession(p)) {
                    o.add("error", iviError(IVI_ERR_SESSION, "Session expired"));
                } else if (method.equals("da.content.watched")) {
                    boolean known = id.equals(watches.get(p.get("watchid").getAsString()));
                    if (known) o.addProperty("result", "ok");
                    else o.add("error", iviError(IVI_ERR_CONTENT, "Unknown watch"));
                } else if (!method.startsWith("da.content.get")) {
                    o.add("error", iviError(IVI_ERR_METHOD, "Unknown method " + method));
                } else if (item == null || (boolean) item[1] != trailer) {
                    o.add("error", iviError(IVI_ERR_CONTENT, "No content " + id));
                } else {
                    State.Vod v = (State.Vod) item[0];
                    JsonObject result = new JsonObject();
                    JsonArray files = new JsonArray();
                    for (String format : v.isHD == 1 && !trailer ? new String[]{"MP4-lo", "MP4-HD720"} : new String[]{"MP4-lo"}) {
                        JsonObject f = new JsonObject();
                        f.addProperty("content_format", format);
                        f.addProperty("url", stream(item) + "?format=" + format);
                        files.add(f);
                    }
                    result.add("files", files);
                    String watch = UUID.randomUUID().toString();
                    watches.put(watch, id);
                    result.addProperty("watchid", watch);
                    o.add("result", result);
                }
            }
        }
        System.out.println("[server] ivi " + method + (params.size() > 0 ? " " + params.get(0).getAsString() : "")
                + " -> " + (o.has("error") ? o.get("error") : "ok"));
        return o;
    }

    /** IVI's logger: a watch's events; the app reads no answer. */
    int iviLog(String path, byte[] body) {
        JsonObject event = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        boolean known;
        synchronized (s) {
            known = event.has("watchid") && watches.containsKey(event.get("watchid").getAsString());
        }
        System.out.println("[server] ivi log " + path + (known ? ": " : " (unknown watch): ") + event);
        return known ? 200 : 404;
    }

    /**
     * Megogo's video call (video_id, sign) and sign-in (isdn, partner_key, token, sign), where sign is
     * md5hex(the parameters' "name=value"s + privateKey) + publicKey. The sign-in starts a session (a
     * cookie); the video call answers the stream of the id only within one.
     */
    JsonObject megogo(HttpExchange ex, boolean video, Map<String, String> p) {
        JsonObject o = new JsonObject(), data = new JsonObject();
        String log;
        boolean ok;
        synchronized (s) {
            JsonObject partner = s.providers.getAsJsonObject("megogo");
            String prefix = partner.get("idPrefix").getAsString(), salt = partner.get("salt").getAsString();
            String pnid = partner.get("partnerKey").getAsString(), isdn = p.get("isdn");
            String signed = video ? "video_id=" + p.get("video_id") : "isdn=" + isdn + "partner_key=" + p.get("partner_key") + "token=" + p.get("token");
            ok = (md5(signed + partner.get("privateKey").getAsString()) + partner.get("publicKey").getAsString())
                    .toLowerCase().equals(p.get("sign"));
            if (!ok) {
                log = "wrong sign";
            } else if (video) {
                String user = mggSessions.get(LocalServer.cookie(ex, MGG_COOKIE));
                Object[] item = item("MEGOGO", p.get("video_id"));
                if (item != null && user != null) data.addProperty("src", stream(item));
                log = "video " + p.get("video_id") + (user == null ? ", no session" : item == null ? ", unknown" : " for " + user);
            } else if (!pnid.equals(p.get("partner_key")) || !md5(isdn + pnid + salt).equals(p.get("token"))
                    || !(prefix + s.household.get("id").getAsLong()).toLowerCase().equals(isdn)) {
                ok = false;
                log = "sign-in refused for " + isdn;
            } else {
                String session = UUID.randomUUID().toString();
                mggSessions.put(session, isdn);
                ex.getResponseHeaders().add("Set-Cookie", MGG_COOKIE + "=" + session + "; Path=" + mggCookiePath);
                log = "sign-in " + isdn;
            }
        }
        o.addProperty("result", ok ? "ok" : "error");
        o.add("data", data);
        System.out.println("[server] megogo " + log + " -> " + o.get("result").getAsString());
        return o;
    }

    /** {the item, whether the id is its trailer's} of the provider's own content id, or null. */
    private Object[] item(String provider, String id) {
        for (State.Vod v : s.vod) {
            if (!provider.equals(v.contentProvider)) continue;
            if (id.equals(v.srcAssetFile)) return new Object[]{v, false};
            if (id.equals(v.srcTrailerFile)) return new Object[]{v, true};
        }
        return null;
    }

    /** The local server's stream of the item (or of its trailer). */
    private String stream(Object[] item) {
        return base + "/hls/" + ((boolean) item[1] ? "trailer/" : "vod/") + ((State.Vod) item[0]).id + "/master.m3u8";
    }

    /** Whether the IVI session and user are the middleware's (getIviSession) of a live session. */
    private boolean iviSession(JsonObject p) {
        return p.has("session") && s.sessions.containsKey(p.get("session").getAsString())
                && p.has("iviuid") && p.get("iviuid").getAsLong() == s.household.get("id").getAsLong();
    }

    private static JsonObject iviError(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        return e;
    }

    /** Lowercase hex AES-CMAC of ts followed by the body's bytes. */
    private static String cmac(String hexKey, String ts, byte[] body) {
        byte[] key = new byte[hexKey.length() / 2];
        for (int i = 0; i < key.length; i++) key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
        CMac mac = new CMac(AESEngine.newInstance());
        mac.init(new KeyParameter(key));
        byte[] stamp = String.valueOf(ts).getBytes(StandardCharsets.UTF_8), out = new byte[mac.getMacSize()];
        mac.update(stamp, 0, stamp.length);
        mac.update(body, 0, body.length);
        mac.doFinal(out, 0);
        return hex(out);
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}

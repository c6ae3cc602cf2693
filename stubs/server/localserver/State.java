// Stand-in for the middleware's database: the household, catalogue and EPG the local server answers from.
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Server state: read from data.json (field names as there), completed by {@link #init} and
 * changed by the commands. Callers hold the object's lock while they read or change it.
 * Field names of the nested classes are the JSON keys the app's parsers read.
 */
final class State {
    static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    /** How long before a reminded program starts its Remind push leaves: the app drops a reminder whose start has passed. */
    static final long REMIND_LEAD = 10_000L;

    static final class Account { String userName, password, phone; }

    static final class Member { long id; String name, pin; double spendingLimit = -1; int prLevel = -1; int type; }

    static final class Service {
        long id, serviceGroupId;
        String name, description, sign, defaultSubscriptionFeeType, purchaseType;
        int isSubscribed, allowSubscription, allowUnsubscribe, adultContent;
        Map<String, Double> servicePriceMap;
        List<String> posters;

        /** The price shown for the default fee type, as the app reads it. */
        double price() {
            if (servicePriceMap == null) return 0;
            Double p = servicePriceMap.get(defaultSubscriptionFeeType);
            return p != null ? p : servicePriceMap.getOrDefault("Subscription", 0.0);
        }
    }

    static final class Group { long id; List<Service> services; }

    static final class Category { long id; String name, assetType; int quantity; }

    static final class Channel {
        long id, categoryId;
        int number, isPvrEnabled, isSubscribed, prLevel = -1, isFavorite, isHidden;
        String name, description, srcImgFile, playlist, defaultPid, defaultSubtitlesPid;
        List<Long> idServices = new ArrayList<>();
        JsonArray extendedAudioTracks, extendedSubtitles;
        Long expiredToken;
    }

    /** One entry of a channel's EPG template; the templates repeat to fill the days. */
    static final class Slot { String name, description; int minutes; int prLevel = -1; JsonObject tag; }

    static final class Program {
        long id, channelId, startTime, endTime;
        String name, description, srcImgFile;
        int prLevel, isFavorite;
        Map<String, Double> servicePriceMap;
        transient JsonObject tag;
        /** The Remind push of this program has left. */
        transient boolean reminded;
    }

    static final class Price { long id; int rentalPeriod; double price; String quality; }

    static final class Season { int number; List<String> episodes; }

    static final class Episode {
        long id, lastBookmarkPosition;
        String name, srcAssetFile;
        int number, seasonNumber, duration;
    }

    static final class Vod {
        long id, endVal, lastBookmarkPosition;
        String name, type, country, director, description, srcImgFile, srcAssetFile, srcTrailerFile, defaultAudioPid,
                defaultSubtitlesPid;
        int prLevel = -1, isHD, duration, year, qtySeries, isSubscribed, trailerDuration;
        boolean free;
        List<Long> categoryIds = new ArrayList<>(), serviceIds = new ArrayList<>();
        List<String> mainActorList, purchaseTypes;
        List<Price> pricingMatrixList;
        JsonArray audioTracks, subtitles;
        List<Season> seasons;
        /** An external provider's item: its name, and its own content ids in srcAssetFile and srcTrailerFile. */
        String contentProvider;
        transient List<Episode> episodes = new ArrayList<>();

        boolean isMovie() { return "FILM".equals(type) || "EXTERNAL_VIDEO".equals(type); }
    }

    static final class Pvr {
        long orderId, programId, channelId, startTime, endTime, duration, expiryTime, memberId, price;
        int prLevel, isPaid = 1;
        String name, srcAssetFile, srcImgFile, serviceBkey, programDescription;
    }

    static final class Bookmark { long id, contentId, position; String contentType; }

    static final class RecItem { String contentType; long id, channelId; int offset; }

    /** A recording the household holds from the start: the program at index of the channel's EPG (index 0 starts yesterday). */
    static final class Recording { long channelId; int index; }

    /** A news item: of daysAgo's date, or due minutesAhead after the start (listed and pushed from then on). */
    static final class NewsItem {
        String date, title, text, sender;
        int isIndividual, priority, daysAgo, minutesAhead;
        transient long time;
    }

    static final class Cost { long time; int monthsAgo; String serviceName, memberName; double amount; }

    /** A rental: the VOD order made by orderVod, paid and started by commitOrderVod. */
    static final class Rental { long orderId, vodId, memberId, time; double price; int hours; }

    // From data.json
    List<Account> accounts;
    JsonObject household;
    double balance;
    List<Member> members;
    List<Group> serviceGroups;
    List<Category> channelCategories, vodCategories;
    List<Channel> channels;
    Map<String, Double> programServices;
    Map<String, List<Slot>> epg;
    List<Vod> vod;
    List<RecItem> recommendations;
    List<NewsItem> news;
    List<Cost> costs;
    List<Recording> recordings = new ArrayList<>();
    Map<String, List<String>> searchHistory = new LinkedHashMap<>();
    /** The providers' partner keys, the local server's own test values (see {@link Providers}). */
    JsonObject providers;

    // Built at start and changed at run time
    transient List<Program> programs = new ArrayList<>();
    transient Map<Long, Program> programById = new HashMap<>();
    transient List<Pvr> pvrOrders = new ArrayList<>();
    transient Map<Long, Rental> pendingRentals = new HashMap<>(), rentals = new LinkedHashMap<>();
    transient Map<Long, Bookmark> bookmarks = new HashMap<>();
    transient Map<String, String> sessions = new HashMap<>();
    transient List<String> gcmTokens = new ArrayList<>();
    /** Push payloads (GCM data extras) not yet taken by their device, by registration id. */
    transient Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    transient long nextId = 1_000_000;
    /** The server's own URL, in front of the stream paths. */
    transient String base;

    /** Queues a push of the app's NotificationType with its params (the JSON body its event reads). */
    void push(String type, JsonObject params) {
        Map<String, String> payload = new LinkedHashMap<>();
        payload.put("type", type);
        payload.put("params", params.toString());
        push(payload);
    }

    /**
     * Sends the pushes due by to: a Remind from REMIND_LEAD before each reminded program starts
     * until it does, and a News when a news item's time comes (after from).
     */
    void due(long from, long to) {
        for (Program p : programs) {
            if (p.isFavorite == 1 && !p.reminded && p.startTime - REMIND_LEAD <= to && p.startTime > to) {
                p.reminded = true;
                Channel c = channel(p.channelId);
                JsonObject o = new JsonObject();
                o.addProperty("cid", c.id);
                o.addProperty("pid", p.id);
                o.addProperty("programName", p.name);
                o.addProperty("channelName", c.name);
                o.addProperty("description", p.description);
                o.addProperty("poster", p.srcImgFile);
                o.addProperty("startTime", p.startTime);
                push("Remind", o);
            }
        }
        for (NewsItem n : news) {
            if (n.time > from && n.time <= to) {
                JsonObject o = new JsonObject();
                o.addProperty("header", n.title);
                o.addProperty("message", n.text);
                o.addProperty("sender", n.sender);
                push("News", o);
            }
        }
    }

    /** Queues the payload for every registration id the push gateway holds; the caller holds the lock. */
    void push(Map<String, String> payload) {
        for (String token : gcmTokens)
            pushes.computeIfAbsent(token, t -> new ArrayList<>()).add(payload);
        System.out.println("[server] push " + payload + " to " + gcmTokens.size() + " device(s)");
    }

    /** Reads the data file; base is the server's own URL, put in front of the stream paths. */
    static State load(Path file, String base) throws IOException {
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            State s = new Gson().fromJson(r, State.class);
            s.init(base);
            return s;
        }
    }

    /** Fills in what data.json leaves to the start: EPG from the templates, episodes, dates and image paths. */
    private void init(String base) {
        this.base = base;
        ZonedDateTime today = LocalDate.now().atStartOfDay(ZoneId.systemDefault());
        long from = today.minusDays(1).toInstant().toEpochMilli(), to = today.plusDays(2).toInstant().toEpochMilli();
        for (Channel c : channels) {
            c.srcImgFile = "/img/channel/" + c.id + ".png";
            List<Slot> slots = epg.get(String.valueOf(c.id));
            long id = c.id * 100_000, t = from;
            for (int i = 0; slots != null && t < to; i++) {
                Slot sl = slots.get(i % slots.size());
                Program p = new Program();
                p.id = ++id;
                p.channelId = c.id;
                p.name = sl.name;
                p.description = sl.description;
                p.prLevel = sl.prLevel;
                p.startTime = t;
                p.endTime = t += sl.minutes * MINUTE;
                p.srcImgFile = "/img/program/" + p.id + ".png";
                p.servicePriceMap = c.isPvrEnabled == 1 ? programServices : null;
                p.tag = sl.tag;
                programs.add(p);
                programById.put(p.id, p);
            }
        }
        for (Vod v : vod) {
            v.srcImgFile = "/img/vod/" + v.id + ".png";
            // a provider's item keeps its own content ids (data.json)
            if (v.srcAssetFile == null) v.srcAssetFile = v.isMovie() ? base + "/hls/vod/" + v.id + "/master.m3u8" : null;
            if (v.srcTrailerFile == null) v.srcTrailerFile = v.trailerDuration > 0 ? base + "/hls/trailer/" + v.id + "/master.m3u8" : null;
            for (int s = 0; v.seasons != null && s < v.seasons.size(); s++) {
                Season season = v.seasons.get(s);
                for (int e = 0; e < season.episodes.size(); e++) {
                    Episode ep = new Episode();
                    ep.id = v.id * 1000 + season.number * 100 + e + 1;
                    ep.name = season.episodes.get(e);
                    ep.number = e + 1;
                    ep.seasonNumber = season.number;
                    ep.duration = v.duration;
                    ep.srcAssetFile = base + "/hls/episode/" + ep.id + "/master.m3u8";
                    v.episodes.add(ep);
                }
            }
            v.qtySeries = v.episodes.size();
        }
        for (Recording r : recordings) {
            List<Program> epg = programs(r.channelId, from, to);
            record(epg.get(r.index), mainMember().id, "PVR", 0);
        }
        DateTimeFormatter ddMMyyyy = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        for (NewsItem n : news) {
            ZonedDateTime time = n.minutesAhead > 0 ? ZonedDateTime.now().plusMinutes(n.minutesAhead) : today.minusDays(n.daysAgo);
            n.time = time.toInstant().toEpochMilli();
            n.date = time.format(ddMMyyyy);
        }
        for (Cost c : costs) c.time = today.withDayOfMonth(1).minusMonths(c.monthsAgo).toInstant().toEpochMilli() + HOUR;
    }

    long newId() { return ++nextId; }

    /** A recording order of the program, as orderPvr makes it. */
    Pvr record(Program pr, long memberId, String key, long price) {
        Pvr o = new Pvr();
        o.orderId = newId();
        o.programId = pr.id;
        o.channelId = pr.channelId;
        o.name = pr.name;
        o.prLevel = pr.prLevel;
        o.startTime = pr.startTime;
        o.endTime = pr.endTime;
        o.duration = (pr.endTime - pr.startTime) / 1000;
        o.expiryTime = pr.endTime + 30 * DAY;
        o.srcAssetFile = base + "/hls/pvr/" + o.orderId + "/master.m3u8";
        o.srcImgFile = pr.srcImgFile;
        o.memberId = memberId;
        o.serviceBkey = key;
        o.price = price;
        o.programDescription = pr.description;
        pvrOrders.add(o);
        return o;
    }

    Member member(long id) {
        for (Member m : members) if (m.id == id) return m;
        return null;
    }

    Member mainMember() {
        for (Member m : members) if (m.type == 1) return m;
        return members.isEmpty() ? null : members.get(0);
    }

    Service service(long id) {
        for (Group g : serviceGroups) for (Service s : g.services) if (s.id == id) return s;
        return null;
    }

    Group group(long id) {
        for (Group g : serviceGroups) if (g.id == id) return g;
        return null;
    }

    Channel channel(long id) {
        for (Channel c : channels) if (c.id == id) return c;
        return null;
    }

    Vod vod(long id) {
        for (Vod v : vod) if (v.id == id) return v;
        return null;
    }

    Episode episode(long id) {
        for (Vod v : vod) for (Episode e : v.episodes) if (e.id == id) return e;
        return null;
    }

    /** Programs of one channel that overlap [from, to), in time order. */
    List<Program> programs(long channelId, long from, long to) {
        List<Program> list = new ArrayList<>();
        for (Program p : programs) if (p.channelId == channelId && p.endTime > from && p.startTime < to) list.add(p);
        return list;
    }

    /** The program of the channel running at the given time, or null. */
    Program programAt(long channelId, long time) {
        List<Program> list = programs(channelId, time, time + 1);
        return list.isEmpty() ? null : list.get(0);
    }

    boolean subscribed(List<Long> serviceIds) {
        for (long id : serviceIds) {
            Service s = service(id);
            if (s != null && s.isSubscribed == 1) return true;
        }
        return false;
    }

    /** The first day of next month: the end of a monthly subscription bought now. */
    static long monthEnd() {
        return LocalDate.now().withDayOfMonth(1).plusMonths(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    void charge(String serviceName, Member member, double amount) {
        balance -= amount;
        Cost c = new Cost();
        c.time = System.currentTimeMillis();
        c.serviceName = serviceName;
        c.memberName = member != null ? member.name : "";
        c.amount = amount;
        costs.add(c);
    }
}

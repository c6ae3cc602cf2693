// Stand-in for the app's middleware API: every command the app sends to {API} and {OPEN}, answered from State.
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import localserver.State.*;

/**
 * The middleware commands. A command gets its parameters as the app sends them and returns the
 * JSON for the envelope's "result"; a failure throws {@link Fail} with the envelope's errorCode.
 */
final class Mw {
    /** Error codes, as res/values names them (auth_err_creds_bad, srv_err_mandatory_params_missed, ...). */
    static final int ERR_CREDS = 1, ERR_PARAMS = 2, ERR_REQUEST = 3, ERR_PHONE = 4, ERR_BALANCE = 201, ERR_NOT_FOUND = 404;
    /** The channel categories of every channel and of the favourite ones. */
    static final long ALL = 0, FAVOURITES = -1;

    /** A failed command; code goes to errorCode and the message to result. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Commands the open API serves to trial clients, who have no session. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("getServiceList", "getChannelList",
            "getChannelCategoryList", "getChannelServices", "getProgramList", "getProgramListByIds",
            "getCurrentProgramList", "getProgramEvents", "getMemberList", "getPvrList", "getAllCategoryList",
            "getAllContentShortList", "getVodItemInfo", "getSvodItemInfo", "getSeasonsList", "getSeriesList",
            "getRecommends", "trackRecommends", "search", "getItemInfo"));
    /** Commands of the subscriber API that need no session. */
    private static final Set<String> NO_SESSION = new HashSet<>(Arrays.asList("login", "logout",
            "registerNewHousehold", "requestPasswordChange"));

    private final State s;
    private final String base;
    private final Gson gson = new Gson();

    Mw(State state, String base) {
        s = state;
        this.base = base;
    }

    /**
     * Runs one command. session[0] is the caller's session id (null without a cookie); login puts
     * a new id there, logout an empty one.
     */
    JsonElement call(String cmd, Map<String, String> p, String[] session, boolean open) {
        synchronized (s) {
            if (open) {
                if (!OPEN.contains(cmd)) throw new Fail(ERR_REQUEST, cmd + " is not in the open API");
            } else if (!NO_SESSION.contains(cmd)) {
                if (session[0] == null) throw new Fail(ERR_PARAMS, "no session");
                if (!s.sessions.containsKey(session[0])) throw new Fail(ERR_CREDS, "session expired");
            }
            switch (cmd) {
                // Session and household
                case "login": return login(p, session);
                case "reLogin": return ok();
                case "logout":
                    s.sessions.remove(session[0]);
                    session[0] = "";
                    return ok();
                case "getHousehold": return s.household.deepCopy();
                case "setLanguage":
                    s.household.addProperty("languageCode", str(p, "lang"));
                    return new JsonPrimitive(p.get("lang"));
                case "getBsAnalyticsProperties": {
                    JsonObject o = new JsonObject();
                    // The collector's host: the app puts its own bsa_cdc_api_query path after it.
                    o.addProperty("serverUrl", base);
                    o.addProperty("middlewareId", "localserver");
                    return o;
                }
                case "registerNewHousehold": return register(str(p, "billingExternalId"));
                case "requestPasswordChange": return newPassword(str(p, "billingExternalId"));
                // Services
                case "getServiceList": return gson.toJsonTree(s.serviceGroups);
                case "getChannelServices": return channelServices(open);
                case "addServiceToSubscription": return subscribe(num(p, "serviceId"), true);
                case "removeServiceFromSubscription": return subscribe(num(p, "serviceId"), false);
                // Channels
                case "getChannelList": {
                    JsonArray a = new JsonArray();
                    List<Channel> list = new ArrayList<>(s.channels);
                    list.sort(Comparator.comparingInt(c -> c.number));
                    for (Channel c : list) a.add(channel(c));
                    return a;
                }
                case "getChannelCategoryList": {
                    for (Category c : s.channelCategories) {
                        c.quantity = 0;
                        for (Channel ch : s.channels)
                            if ((c.id == ALL || (c.id == FAVOURITES ? ch.isFavorite == 1 : ch.categoryId == c.id)) && ch.isHidden == 0) c.quantity++;
                    }
                    return gson.toJsonTree(s.channelCategories);
                }
                case "setChannelProperty": {
                    Channel c = channel(num(p, "channelId"));
                    if (p.containsKey("isFavorite")) c.isFavorite = flag(p, "isFavorite") ? 1 : 0;
                    else if (p.containsKey("isHidden")) c.isHidden = flag(p, "isHidden") ? 1 : 0;
                    else throw new Fail(ERR_PARAMS, "missing isFavorite or isHidden");
                    return ok();
                }
                case "setChannelNumber": {
                    Channel c = channel(num(p, "channelId"));
                    int number = (int) num(p, "number");
                    for (Channel other : s.channels) if (other.number == number) other.number = c.number;
                    c.number = number;
                    return ok();
                }
                case "setContentRating":
                    channel(num(p, "contentId")).prLevel = (int) num(p, "contentRatingId");
                    return ok();
                // EPG, reminders, MPG
                case "getProgramList":
                    return programs(s.programs(channel(num(p, "channelId")).id, num(p, "startTime"), num(p, "endTime")),
                            !flag(p, "noDescription"));
                case "getProgramListByIds": {
                    List<Program> list = new ArrayList<>();
                    for (String id : str(p, "ids", "").split(",")) {
                        Program pr = id.isEmpty() ? null : s.programById.get(Long.parseLong(id));
                        if (pr != null) list.add(pr);
                    }
                    return programs(list, !flag(p, "noDescription"));
                }
                case "getCurrentProgramList": return currentPrograms();
                case "getProgramEvents": return programEvents();
                case "addProgramReminder":
                    return reminder(program(num(p, "programId")), true, flag(p, "remindAboutNextOutputs"));
                case "removeProgramReminder":
                    return reminder(program(num(p, "programId")), false, flag(p, "removeAllOutputs"));
                // Recordings, catch-up
                case "getPvrList": return open ? new JsonArray() : gson.toJsonTree(s.pvrOrders);
                case "orderPvr": return orderPvr(program(num(p, "programId")), num(p, "memberId"), str(p, "serviceBkey"));
                case "rollbackOrderPvr": {
                    long orderId = num(p, "orderId");
                    if (!s.pvrOrders.removeIf(o -> o.orderId == orderId)) throw notFound("recording " + orderId);
                    return ok();
                }
                case "getPvrLink": {
                    Program pr = program(num(p, "programId"));
                    if (s.channel(pr.channelId).isPvrEnabled != 1 || pr.startTime > System.currentTimeMillis())
                        throw new Fail(ERR_REQUEST, "no recording of program " + pr.id);
                    return new JsonPrimitive(base + "/hls/program/" + pr.id + "/master.m3u8");
                }
                // VOD
                case "getAllCategoryList": return vodCategories(strings(p.get("serviceBKeys")));
                case "getAllContentShortList": return vodList(p);
                case "getVodItemInfo":
                case "getSvodItemInfo": return vodJson(vod(num(p, "vodId")));
                case "getOrderedVodList": {
                    List<Rental> list = new ArrayList<>(s.rentals.values());
                    list.sort(Comparator.comparingLong((Rental r) -> r.time).reversed());
                    JsonArray a = new JsonArray();
                    for (Rental r : list) if (r.time + r.hours * State.HOUR > System.currentTimeMillis()) a.add(vodJson(s.vod(r.vodId)));
                    return a;
                }
                case "orderVod": return orderVod(vod(num(p, "vodId")), num(p, "memberId"), num(p, "pricingMatrixId"));
                case "commitOrderVod": return commitOrderVod(num(p, "orderId"));
                case "getSeasonsList": {
                    JsonArray a = new JsonArray();
                    Vod v = vod(num(p, "vodId"));
                    for (int i = 0; v.seasons != null && i < v.seasons.size(); i++) {
                        JsonObject o = new JsonObject();
                        o.addProperty("number", v.seasons.get(i).number);
                        a.add(o);
                    }
                    return a;
                }
                case "getSeriesList": return episodes(vod(num(p, "vodId")), p);
                case "getBookmarkList": {
                    Bookmark b = s.bookmarks.get(num(p, "vodId"));
                    JsonArray a = new JsonArray();
                    if (b != null) a.add(gson.toJsonTree(b));
                    return a;
                }
                case "registerSvod":
                    if (s.episode(num(p, "mfId")) == null) throw notFound("episode " + p.get("mfId"));
                    return ok();
                case "addBookmark": {
                    long id = num(p, "contentId");
                    Bookmark b = s.bookmarks.computeIfAbsent(id, k -> new Bookmark());
                    b.id = b.id != 0 ? b.id : s.newId();
                    b.contentId = id;
                    b.position = num(p, "position");
                    b.contentType = p.get("contentType");
                    return gson.toJsonTree(b);
                }
                // Search
                case "search": return search(p, open);
                case "getSearchHistory": return gson.toJsonTree(s.searchHistory);
                // Account, costs
                case "getBalance": return new JsonPrimitive(Math.round(s.balance * 100) / 100.0);
                case "getOrderByYear": return ordersByMonth();
                case "getOrderListByMonth": return ordersOfMonth((int) num(p, "monthNumber"));
                // Members
                case "getMemberList": return open ? new JsonArray() : gson.toJsonTree(s.members);
                case "addMember": {
                    Member m = new Member();
                    m.id = s.newId();
                    editMember(m, p);
                    s.members.add(m);
                    s.push("UserChanges", new JsonObject());
                    return gson.toJsonTree(m);
                }
                case "editMember": {
                    Member m = member(num(p, "memberId"));
                    editMember(m, p);
                    s.push("UserChanges", new JsonObject());
                    return gson.toJsonTree(m);
                }
                case "delMember": {
                    Member m = member(num(p, "memberId"));
                    if (m.type == 1) throw new Fail(ERR_REQUEST, "the main member stays");
                    s.members.remove(m);
                    s.push("UserChanges", new JsonObject());
                    return ok();
                }
                // News, recommendations, providers, diagnostics
                case "getItemInfo": {
                    Service news = s.service(num(p, "serviceId"));
                    if (news == null || !"NEWS".equals(news.sign)) throw notFound("news service " + p.get("serviceId"));
                    JsonArray a = new JsonArray();
                    for (NewsItem n : s.news) if (n.time <= System.currentTimeMillis()) a.add(gson.toJsonTree(n));
                    return a;
                }
                case "getRecommends": return recommendations();
                case "trackRecommends":
                    System.out.println("[server] recommendation " + p.get("recommendationId") + ": " + p.get("event")
                            + (p.containsKey("contentId") ? " on " + p.get("contentId") : ""));
                    return ok();
                case "getIviSession": {
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", s.household.get("id").getAsLong());
                    o.addProperty("session", session[0]);
                    return o;
                }
                case "sendDataByEmail":
                    System.out.println("[server] log mail: " + str(p, "message").replace('\n', ' ') + " ("
                            + str(p, "data", "").length() + " chars of log)");
                    return ok();
                default: throw new Fail(ERR_REQUEST, "unknown command " + cmd);
            }
        }
    }

    private JsonElement login(Map<String, String> p, String[] session) {
        String user = str(p, "userName"), password = str(p, "password");
        for (Account a : s.accounts) {
            if (a.userName.equals(user) && a.password.equals(password)) {
                session[0] = UUID.randomUUID().toString();
                s.sessions.put(session[0], str(p, "macAddress", ""));
                return ok();
            }
        }
        throw new Fail(ERR_CREDS, "wrong login or password");
    }

    /** Registration by phone: the phone becomes a login of the household; the password goes out by "SMS" (the log). */
    private JsonElement register(String phone) {
        for (Account a : s.accounts) if (phone.equals(a.phone)) throw new Fail(ERR_REQUEST, "phone already registered");
        Account a = new Account();
        a.userName = a.phone = phone;
        a.password = String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
        s.accounts.add(a);
        System.out.println("[server] SMS to " + phone + ": login " + a.userName + ", password " + a.password);
        return ok();
    }

    private JsonElement newPassword(String phone) {
        for (Account a : s.accounts) {
            if (phone.equals(a.phone)) {
                a.password = String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
                System.out.println("[server] SMS to " + phone + ": new password " + a.password);
                return ok();
            }
        }
        throw new Fail(ERR_PHONE, "no account with phone " + phone);
    }

    private JsonElement channelServices(boolean open) {
        JsonArray a = new JsonArray();
        for (Service sv : s.group(1).services) {
            JsonObject o = gson.toJsonTree(sv).getAsJsonObject();
            JsonArray channels = new JsonArray();
            for (Channel c : s.channels) if (c.idServices.contains(sv.id)) channels.add(channel(c));
            o.add("channels", channels);
            a.add(o);
        }
        return a;
    }

    /** (Un)subscribes a service; answers the services of its group as they are now. */
    private JsonElement subscribe(long id, boolean on) {
        Service sv = s.service(id);
        if (sv == null) throw notFound("service " + id);
        if (on ? sv.allowSubscription != 1 : sv.allowUnsubscribe != 1) throw new Fail(ERR_REQUEST, "not allowed for " + sv.name);
        if (on && sv.isSubscribed != 1) {
            checkBalance(sv.price(), null);
            s.charge(sv.name, s.mainMember(), sv.price());
        }
        if (sv.isSubscribed != (on ? 1 : 0)) {
            sv.isSubscribed = on ? 1 : 0;
            JsonObject o = new JsonObject();
            o.addProperty("id", sv.id);
            o.addProperty("action", on ? "ADDED" : "REMOVED");
            s.push(sv.serviceGroupId == 1 ? "ChannelSubscription" : "VodSubscription", o);
        }
        return gson.toJsonTree(s.group(sv.serviceGroupId).services);
    }

    private JsonObject channel(Channel c) {
        c.isSubscribed = s.subscribed(c.idServices) ? 1 : 0;
        c.playlist = base + "/hls/live/" + c.id + "/master.m3u8"
                + (c.expiredToken != null ? "?token=" + (System.currentTimeMillis() / 1000 + c.expiredToken) : "");
        return gson.toJsonTree(c).getAsJsonObject();
    }

    private JsonArray programs(List<Program> list, boolean description) {
        JsonArray a = new JsonArray();
        for (Program pr : list) a.add(program(pr, description));
        return a;
    }

    private JsonObject program(Program pr, boolean description) {
        JsonObject o = gson.toJsonTree(pr).getAsJsonObject();
        if (!description) o.remove("description");
        return o;
    }

    private JsonArray currentPrograms() {
        JsonArray a = new JsonArray();
        long now = System.currentTimeMillis();
        for (Channel c : s.channels) {
            Program cur = s.programAt(c.id, now);
            if (cur == null) continue;
            int i = s.programs.indexOf(cur);
            JsonObject o = new JsonObject();
            o.addProperty("channelId", c.id);
            if (i > 0 && s.programs.get(i - 1).channelId == c.id) o.add("prev", program(s.programs.get(i - 1), false));
            o.add("now", program(cur, false));
            if (i + 1 < s.programs.size() && s.programs.get(i + 1).channelId == c.id) o.add("next", program(s.programs.get(i + 1), false));
            a.add(o);
        }
        return a;
    }

    private JsonArray programEvents() {
        JsonArray a = new JsonArray();
        for (Program pr : s.programs) {
            if (pr.tag == null) continue;
            JsonObject tag = pr.tag.deepCopy();
            for (String k : new String[]{"thumbnail", "e-com_url"}) {
                if (tag.has(k) && tag.get(k).getAsString().startsWith("/")) tag.addProperty(k, base + tag.get(k).getAsString());
            }
            JsonObject o = new JsonObject();
            o.addProperty("programId", pr.id);
            o.add("tag", tag);
            a.add(o);
        }
        return a;
    }

    /** Sets or clears a reminder; "all" takes the later outputs (same name, same channel) along. Answers the ids changed. */
    private JsonArray reminder(Program pr, boolean on, boolean all) {
        JsonArray ids = new JsonArray();
        for (Program q : s.programs) {
            boolean same = q == pr || all && q.channelId == pr.channelId && q.name.equals(pr.name)
                    && (on ? q.startTime > pr.startTime : q.isFavorite == 1);
            if (same) {
                q.isFavorite = on ? 1 : 0;
                ids.add((int) q.id);
            }
        }
        return ids;
    }

    private JsonElement orderPvr(Program pr, long memberId, String key) {
        if (pr.endTime <= System.currentTimeMillis()) throw new Fail(ERR_REQUEST, "program " + pr.id + " is over");
        for (Pvr o : s.pvrOrders) if (o.programId == pr.id) return gson.toJsonTree(o);
        Double price = pr.servicePriceMap != null ? pr.servicePriceMap.get(key) : null;
        if (price == null) throw new Fail(ERR_REQUEST, "no " + key + " for program " + pr.id);
        Member m = s.member(memberId);
        checkBalance(price, m);
        if (price > 0) s.charge(pr.name, m, price);
        Pvr o = s.record(pr, memberId, key, Math.round(price));
        return gson.toJsonTree(o);
    }

    /** The VOD's JSON with what the household owns of it now: rental or subscription end, bookmark. */
    private JsonObject vodJson(Vod v) {
        long now = System.currentTimeMillis();
        Rental r = s.rentals.get(v.id);
        v.endVal = r != null && r.time + r.hours * State.HOUR > now ? r.time + r.hours * State.HOUR : 0;
        if (v.isMovie() && isSvod(v) && s.subscribed(v.serviceIds)) v.endVal = State.monthEnd();
        v.isSubscribed = v.isMovie() ? (v.endVal > 0 ? 1 : 0) : (s.subscribed(v.serviceIds) ? 1 : 0);
        Bookmark b = s.bookmarks.get(v.id);
        v.lastBookmarkPosition = b != null ? b.position : 0;
        JsonObject o = gson.toJsonTree(v).getAsJsonObject();
        o.remove("seasons");
        return o;
    }

    private boolean isSvod(Vod v) {
        for (long id : v.serviceIds) {
            Service sv = s.service(id);
            if (sv != null && sv.serviceGroupId == 4) return true;
        }
        return false;
    }

    private boolean inServices(Vod v, Set<String> signs) {
        for (long id : v.serviceIds) {
            Service sv = s.service(id);
            if (sv != null && signs.contains(sv.sign)) return true;
        }
        return false;
    }

    /** Categories holding items of the given services, after the "all" category (id 0). */
    private JsonArray vodCategories(Set<String> signs) {
        List<Vod> items = new ArrayList<>();
        for (Vod v : s.vod) if (signs == null || inServices(v, signs)) items.add(v);
        JsonArray a = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("id", 0);
        all.addProperty("name", "All");
        all.addProperty("quantity", items.size());
        a.add(all);
        for (Category c : s.vodCategories) {
            c.quantity = 0;
            for (Vod v : items) if (v.categoryIds.contains(c.id)) c.quantity++;
            if (c.quantity > 0) a.add(gson.toJsonTree(c));
        }
        return a;
    }

    /** Items of categories and services, from startIndex (inclusive) to endIndex (exclusive); categoryIds=0 alone lists the subscribed SVOD items. */
    private JsonArray vodList(Map<String, String> p) {
        Set<String> signs = strings(p.get("serviceBKeys")), cats = strings(p.get("categoryIds"));
        boolean subscribedOnly = cats != null && cats.contains("0") && signs == null;
        List<Vod> items = new ArrayList<>();
        for (Vod v : s.vod) {
            if (subscribedOnly ? !(isSvod(v) && s.subscribed(v.serviceIds))
                    : signs != null && !inServices(v, signs)
                    || cats != null && !cats.contains("0") && Collections.disjoint(cats, strings(v.categoryIds))) continue;
            items.add(v);
        }
        int from = Math.min((int) num(p, "startIndex", 0), items.size());
        int to = Math.max(from, Math.min((int) num(p, "endIndex", items.size()), items.size()));
        JsonArray a = new JsonArray();
        for (Vod v : items.subList(from, to)) a.add(vodJson(v));
        return a;
    }

    private JsonElement orderVod(Vod v, long memberId, long pricingMatrixId) {
        Member m = member(memberId);
        Price pm = null;
        for (Price x : v.pricingMatrixList != null ? v.pricingMatrixList : Collections.<Price>emptyList()) {
            if (x.id == pricingMatrixId || pricingMatrixId == 0 && pm == null) pm = x;
        }
        if (pm == null && !v.free) throw new Fail(ERR_REQUEST, "no price " + pricingMatrixId + " for " + v.name);
        Rental r = new Rental();
        r.orderId = s.newId();
        r.vodId = v.id;
        r.memberId = m.id;
        r.price = pm != null && !v.free ? pm.price : 0;
        r.hours = pm != null ? pm.rentalPeriod : 48;
        checkBalance(r.price, m);
        s.pendingRentals.put(r.orderId, r);
        return ticket(r, 0);
    }

    private JsonElement commitOrderVod(long orderId) {
        Rental r = s.pendingRentals.get(orderId);
        if (r == null) throw notFound("order " + orderId);
        Member m = s.member(r.memberId);
        checkBalance(r.price, m);
        s.pendingRentals.remove(orderId);
        if (r.price > 0) s.charge(s.vod(r.vodId).name, m, r.price);
        r.time = System.currentTimeMillis();
        s.rentals.put(r.vodId, r);
        return ticket(r, r.time + r.hours * State.HOUR);
    }

    private static JsonObject ticket(Rental r, long endVal) {
        JsonObject o = new JsonObject();
        o.addProperty("orderId", r.orderId);
        o.addProperty("vodId", r.vodId);
        o.addProperty("price", r.price);
        o.addProperty("endVal", endVal);
        return o;
    }

    /** Not enough balance, or over the member's budget: both are the spending-limit error. */
    private void checkBalance(double price, Member m) {
        if (price > s.balance) throw new Fail(ERR_BALANCE, "not enough balance");
        if (m != null && m.spendingLimit >= 0 && price > m.spendingLimit) throw new Fail(ERR_BALANCE, "over the budget of " + m.name);
    }

    /** Episodes at positions startIndex..endIndex (1-based, inclusive), or all. */
    private JsonArray episodes(Vod v, Map<String, String> p) {
        int from = (int) num(p, "startIndex", 1), to = (int) num(p, "endIndex", v.episodes.size());
        JsonArray a = new JsonArray();
        for (int i = Math.max(from, 1); i <= Math.min(to, v.episodes.size()); i++) {
            Episode e = v.episodes.get(i - 1);
            Bookmark b = s.bookmarks.get(e.id);
            e.lastBookmarkPosition = b != null && flag(p, "includeBookmarks") ? b.position : 0;
            a.add(gson.toJsonTree(e));
        }
        return a;
    }

    private JsonArray search(Map<String, String> p, boolean open) {
        String q = str(p, "searchString"), lq = q.toLowerCase(Locale.ROOT);
        int group = (int) num(p, "serviceGroupId");
        if (flag(p, "saveRequestInHistory") && !open) {
            List<String> history = s.searchHistory.computeIfAbsent(String.valueOf(group), k -> new ArrayList<>());
            history.remove(q);
            history.add(0, q);
        }
        long now = System.currentTimeMillis();
        JsonArray result = new JsonArray();
        for (int g = 1; g <= 4; g++) {
            if (group != 0 && group != g) continue;
            JsonArray items = new JsonArray();
            if (g == 1) {
                for (Channel c : s.channels) if (c.name.toLowerCase(Locale.ROOT).contains(lq)) items.add(channel(c));
            } else if (g == 2) {
                for (Program pr : s.programs) {
                    if (pr.endTime > now && items.size() < 20 && pr.name.toLowerCase(Locale.ROOT).contains(lq)) items.add(program(pr, false));
                }
            } else {
                for (Vod v : s.vod) if (v.isMovie() == (g == 3) && v.name.toLowerCase(Locale.ROOT).contains(lq)) items.add(vodJson(v));
            }
            if (items.size() == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("serviceGroupId", g);
            o.addProperty("quantity", items.size());
            o.add("arrayOfObjects", items);
            result.add(o);
        }
        return result;
    }

    private static ZonedDateTime monthStart(int monthsAgo) {
        return LocalDate.now().withDayOfMonth(1).minusMonths(monthsAgo).atStartOfDay(ZoneId.systemDefault());
    }

    private List<Cost> costs(ZonedDateTime month) {
        long from = month.toInstant().toEpochMilli(), to = month.plusMonths(1).toInstant().toEpochMilli();
        List<Cost> list = new ArrayList<>();
        for (Cost c : s.costs) if (c.time >= from && c.time < to) list.add(c);
        return list;
    }

    /** Spending of the last twelve months that have any, oldest first, always ending with this month. */
    private JsonArray ordersByMonth() {
        JsonArray a = new JsonArray();
        for (int i = 11; i >= 0; i--) {
            double sum = 0;
            for (Cost c : costs(monthStart(i))) sum += c.amount;
            if (sum == 0 && i > 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("month", monthStart(i).getMonthValue());
            o.addProperty("amount", Math.round(sum * 100) / 100.0);
            a.add(o);
        }
        return a;
    }

    /** The orders of the latest month with that number (1-12). */
    private JsonElement ordersOfMonth(int month) {
        for (int i = 0; i < 12; i++) if (monthStart(i).getMonthValue() == month) return gson.toJsonTree(costs(monthStart(i)));
        throw new Fail(ERR_REQUEST, "no month " + month);
    }

    private void editMember(Member m, Map<String, String> p) {
        m.name = str(p, "name");
        m.pin = str(p, "pin");
        m.spendingLimit = Double.parseDouble(str(p, "spendingLimit"));
        m.prLevel = (int) num(p, "prLevel");
        m.type = m.type != 0 ? m.type : 2;
    }

    /** The recommendations; their id changes whenever the recommended items do, as the app's cache expects. */
    private JsonObject recommendations() {
        JsonArray items = new JsonArray();
        long now = System.currentTimeMillis();
        for (RecItem r : s.recommendations) {
            JsonObject o = new JsonObject();
            o.addProperty("contentType", r.contentType);
            if ("ASSET".equals(r.contentType)) {
                Vod v = vod(r.id);
                o.addProperty("id", v.id);
                o.addProperty("name", v.name);
                o.addProperty("srcImgFile", v.srcImgFile);
                o.addProperty("assetType", v.type);
                o.addProperty("mediaQuality", v.isHD == 1 ? "HD" : "SD");
                o.addProperty("duration", v.duration);
            } else {
                Program cur = s.programAt(r.channelId, now);
                int i = cur != null ? s.programs.indexOf(cur) + r.offset : -1;
                if (i < 0 || i >= s.programs.size() || s.programs.get(i).channelId != r.channelId) continue;
                Program pr = s.programs.get(i);
                o.addProperty("id", pr.id);
                o.addProperty("name", pr.name);
                o.addProperty("srcImgFile", pr.srcImgFile);
                o.addProperty("duration", (pr.endTime - pr.startTime) / 1000);
                o.addProperty("channelId", pr.channelId);
                o.addProperty("channelName", s.channel(pr.channelId).name);
            }
            items.add(o);
        }
        JsonObject model = new JsonObject();
        model.addProperty("id", "rec-" + Integer.toHexString(items.toString().hashCode()));
        model.add("recommendations", items);
        return model;
    }

    private Channel channel(long id) {
        Channel c = s.channel(id);
        if (c == null) throw notFound("channel " + id);
        return c;
    }

    private Program program(long id) {
        Program pr = s.programById.get(id);
        if (pr == null) throw notFound("program " + id);
        return pr;
    }

    private Vod vod(long id) {
        Vod v = s.vod(id);
        if (v == null) throw notFound("item " + id);
        return v;
    }

    private Member member(long id) {
        Member m = s.member(id);
        if (m == null) throw notFound("member " + id);
        return m;
    }

    private static Fail notFound(String what) {
        return new Fail(ERR_NOT_FOUND, what + " not found");
    }

    private static JsonPrimitive ok() {
        return new JsonPrimitive("ok");
    }

    /** A mandatory parameter. */
    private static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.isEmpty()) throw new Fail(ERR_PARAMS, "missing " + k);
        return v;
    }

    private static String str(Map<String, String> p, String k, String fallback) {
        return p.getOrDefault(k, fallback);
    }

    private static long num(Map<String, String> p, String k) {
        try {
            return Long.parseLong(str(p, k));
        } catch (NumberFormatException e) {
            throw new Fail(ERR_REQUEST, "bad " + k);
        }
    }

    private static long num(Map<String, String> p, String k, long fallback) {
        return p.containsKey(k) ? num(p, k) : fallback;
    }

    private static boolean flag(Map<String, String> p, String k) {
        return "true".equals(p.get(k));
    }

    /** A comma-separated parameter as a set, or null when absent. */
    private static Set<String> strings(String list) {
        return list == null || list.isEmpty() ? null : new HashSet<>(Arrays.asList(list.split(",")));
    }

    private static Set<String> strings(List<Long> ids) {
        Set<String> set = new HashSet<>();
        for (long id : ids) set.add(String.valueOf(id));
        return set;
    }
}

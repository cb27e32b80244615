package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static stubserver.J.a;
import static stubserver.J.b;
import static stubserver.J.i;
import static stubserver.J.o;
import static stubserver.J.ob;
import static stubserver.J.s;
import static stubserver.J.strings;

/**
 * Part of the cloud server replacement: the data read from the JSON files of stubs/server/data
 * (see its README) and the server's state (sessions, activation codes, views, PIN unlocks,
 * comments, ratings), with the builders that turn data items into the JSON the app parses.
 * A new Store is made at start and at each StubServer.reset().
 */
final class Store {
    static final class Session {
        String token, unique, userId, hardwareId, profileId;
    }

    static final class Code {
        String key, hardwareId, userId, token;
        long created;
    }

    final JsonObject instance, settings, hosts;
    final Map<String, JsonObject> medias = new LinkedHashMap<>();   // "videos/1" -> item
    final Map<String, JsonObject> channels = new LinkedHashMap<>(); // "1" -> channel
    final List<JsonObject> categories, users, customFields, comments;
    final byte[] videoTs, audioTs;

    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Code> codes = new LinkedHashMap<>();
    final Map<String, Map<String, Long>> activeDevices = new HashMap<>(); // user -> unique_token -> last view
    final Map<String, Long> positions = new HashMap<>();   // "user|videos/1" -> seconds
    final Set<String> completed = new HashSet<>();         // "user|videos/1"
    final Map<String, Integer> viewCounts = new HashMap<>();
    final Map<String, Long> parentalUntil = new HashMap<>(); // session token or "anonymous" -> epoch ms
    final Map<String, String> ratings = new HashMap<>();     // "user|key" -> rating
    final Map<String, String> pushDevices = new HashMap<>(); // device token -> user
    final Map<String, JsonObject> quizResults = new HashMap<>();
    final List<String> receipts = new ArrayList<>();
    int nextId = 1000;

    Store(Path dir) throws IOException {
        JsonObject inst = read(dir, "instance.json");
        instance = ob(inst, "instance_info");
        if (Boolean.getBoolean("stub.hdhomerun")) instance.addProperty("app_hdhomerun_enabled", true);
        settings = ob(inst, "settings");
        if (Boolean.getBoolean("stub.update"))
            for (String type : ob(settings, "latest_build").keySet()) {
                JsonObject build = ob(ob(settings, "latest_build"), type);
                build.addProperty("version", i(build, "version", 0) + 1);
            }
        JsonObject cat = read(dir, "catalog.json");
        categories = J.list(a(cat, "categories"));
        comments = J.list(a(cat, "comments"));
        for (JsonObject m : J.list(a(cat, "medias"))) medias.put(collection(s(m, "type")) + "/" + s(m, "id"), m);
        for (JsonObject c : J.list(a(read(dir, "channels.json"), "channels"))) channels.put(s(c, "id"), c);
        JsonObject us = read(dir, "users.json");
        users = J.list(a(us, "users"));
        customFields = J.list(a(us, "custom_fields"));
        hosts = read(dir, "hosts.json");
        videoTs = Files.readAllBytes(dir.resolve("media/sample.ts"));
        audioTs = Files.readAllBytes(dir.resolve("media/sample-audio.ts"));
    }

    private static JsonObject read(Path dir, String name) throws IOException {
        return J.GSON.fromJson(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8), JsonObject.class);
    }

    int setting(String k, int def) {
        return i(settings, k, def);
    }

    /** Collection (URL segment) of a type, as HttpRequester.requestCollection maps it. */
    static String collection(String type) {
        switch (type) {
            case "category": return "categories";
            case "quiz": return "quizzes";
            case "home": case "guide": return type;
            default: return type + "s";
        }
    }

    // ---- time ----

    /** Times as the app parses them: "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in this JVM's zone, which info.json announces. */
    static String fmt(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).format(new Date(ms));
    }

    static String timeAgo(String isoUtc) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            long d = (System.currentTimeMillis() - f.parse(isoUtc).getTime()) / 86_400_000L;
            return d < 1 ? "today" : d < 30 ? d + " days" : d < 365 ? d / 30 + " months" : d / 365 + " years";
        } catch (Exception e) {
            return "";
        }
    }

    // ---- sessions, users, profiles ----

    Session session(Http.Req r) {
        String t = r.cookies.get("remember_token_cloud");
        return t == null ? null : sessions.get(t);
    }

    JsonObject user(Http.Req r) {
        Session s = session(r);
        return s == null ? null : userById(s.userId);
    }

    JsonObject userById(String id) {
        for (JsonObject u : users) if (s(u, "id").equals(id)) return u;
        return null;
    }

    JsonObject userByEmail(String email) {
        for (JsonObject u : users) if (s(u, "email").equalsIgnoreCase(String.valueOf(email).trim())) return u;
        return null;
    }

    JsonObject userBySocial(String provider, String token) {
        for (JsonObject u : users) if (token != null && token.equals(s(ob(u, "social"), String.valueOf(provider)))) return u;
        return null;
    }

    Session newSession(String userId, String hardwareId, String unique) {
        Session s = new Session();
        s.token = Crypto.token(16);
        s.unique = unique != null && !unique.isEmpty() ? unique : Crypto.token(12);
        s.userId = userId;
        s.hardwareId = hardwareId;
        sessions.put(s.token, s);
        return s;
    }

    static Http.Res withCookies(Http.Res res, Session s) {
        return res.cookie("remember_token_cloud=" + s.token + "; Path=/; Max-Age=31536000")
                .cookie("unique_token=" + s.unique + "; Path=/; Max-Age=31536000");
    }

    static Http.Res clearCookies(Http.Res res) {
        return res.cookie("remember_token_cloud=; Path=/; Max-Age=0").cookie("unique_token=; Path=/; Max-Age=0");
    }

    /** The profile the request acts as (User-Profile header or the one switched to); PIN profiles only after their PIN. */
    JsonObject profile(Http.Req r) {
        Session s = session(r);
        if (s == null) return null;
        String pid = r.header("User-Profile");
        if (pid == null || pid.isEmpty()) pid = s.profileId;
        for (JsonObject p : J.list(a(userById(s.userId), "profiles"))) {
            if (s(p, "id").equals(pid)) return b(p, "pin_active") && !pid.equals(s.profileId) ? null : p;
        }
        return null;
    }

    /** A profile with a parental limit hides items rated above it. */
    boolean visible(JsonObject item, Http.Req r) {
        int limit = i(ob(profile(r), "profile_kind"), "parental_control", 0);
        return limit <= 0 || i(item, "parental_rating", 0) <= limit;
    }

    String pinKey(Http.Req r) {
        Session s = session(r);
        return s == null ? "anonymous" : s.token;
    }

    boolean parentalRequired(JsonObject item, Http.Req r) {
        return i(item, "parental_rating", 0) >= setting("parental_pin_rating", 18)
                && parentalUntil.getOrDefault(pinKey(r), 0L) < System.currentTimeMillis();
    }

    // ---- builders ----

    /** image_metadata for an image whose URLs start with {@code base} (served as placeholder PNGs). */
    static JsonObject images(String base) {
        JsonObject thumbs = o("original", res(base, 1280, 720), "thumb", res(base, 320, 180),
                "180p", res(base, 320, 180), "240p", res(base, 426, 240), "480p", res(base, 854, 480), "720p", res(base, 1280, 720));
        JsonObject posters = o("original", res(base + "-poster", 600, 900), "thumb", res(base + "-poster", 200, 300));
        return o("thumb_width", 1280, "thumb_height", 720, "poster_width", 600, "poster_height", 900,
                "image_width", 1280, "image_height", 720, "thumbs", thumbs, "posters", posters,
                "icons", o("original", res(base + "-icon", 256, 256), "thumb", res(base + "-icon", 64, 64)));
    }

    private static JsonObject res(String base, int w, int h) {
        return o("url", base + ".png?w=" + w + "&h=" + h, "width", w, "height", h);
    }

    private static void addImages(JsonObject o, String base) {
        o.addProperty("thumb_url", base + ".png?w=320&h=180");
        o.addProperty("large_thumb_url", base + ".png?w=854&h=480");
        o.addProperty("poster_url", base + "-poster.png?w=600&h=900");
        o.add("image_metadata", images(base));
    }

    private static final String[] PRIVATE = {"subtitles", "media", "members", "content", "questions", "channels", "file_name"};

    /** The GeneralMediaInfo JSON of a catalog item, with what the server works out for this request. */
    JsonObject mediaInfo(JsonObject m, Http.Req r) {
        JsonObject o = m.deepCopy();
        for (String k : PRIVATE) o.remove(k);
        String type = s(m, "type"), col = collection(type), key = col + "/" + s(m, "id");
        o.addProperty("collection", col);
        o.addProperty("title", s(m, "name"));
        if (!o.has("url")) o.addProperty("url", r.base() + "/" + key);
        addImages(o, r.base() + "/images/" + key);
        o.addProperty("published", true);
        o.addProperty("security", "public");
        o.addProperty("time_ago_in_words", timeAgo(s(m, "date", "")));
        o.addProperty("views", i(m, "views", 0) + viewCounts.getOrDefault(key, 0));
        int[] likes = likes(key);
        o.addProperty("likes", i(m, "likes", 0) + likes[0]);
        o.addProperty("deslikes", i(m, "deslikes", 0) + likes[1]);
        o.addProperty("comments", (int) comments.stream().filter(c -> key.equals(s(c, "key"))).count());
        o.addProperty("tvod_enabled", b(m, "tvod_enabled"));
        o.addProperty("tvod_user", tvodUser(m, r));
        if (m.has("media")) o.addProperty("num_media", a(m, "media").size());
        if (type.equals("video") || type.equals("audio") || type.equals("event")) o.add("format", J.el(List.of("hls")));
        Session s = session(r);
        if (s != null && positions.containsKey(s.userId + "|" + key)) {
            long pos = positions.get(s.userId + "|" + key);
            o.addProperty("last_view_time", pos);
            int dur = i(m, "duration_in_seconds", 0);
            o.addProperty("view_percent", dur > 0 ? (int) Math.min(100, pos * 100 / dur) : 0);
        }
        for (JsonObject pi : J.list(a(o, "page_items"))) {
            for (JsonObject si : J.list(a(ob(pi, "page_item_values"), "slider_items"))) {
                si.add("image_metadata", images(s(si, "image_url", "").replaceAll("\\.png$", "")));
            }
        }
        return o;
    }

    /** A TVOD item counts as bought when the user's "tvods" lists it (none in the data: rentals are refused). */
    boolean tvodUser(JsonObject m, Http.Req r) {
        JsonObject u = user(r);
        return u != null && strings(a(u, "tvods")).contains(collection(s(m, "type")) + "/" + s(m, "id"));
    }

    int[] likes(String key) {
        int[] n = new int[2];
        ratings.forEach((k, v) -> {
            if (k.endsWith("|" + key)) n[isLike(v) ? 0 : 1]++;
        });
        return n;
    }

    static boolean isLike(String v) {
        return v.equalsIgnoreCase("like") || v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("positive");
    }

    JsonObject channelInfo(JsonObject c, Http.Req r) {
        JsonObject o = c.deepCopy();
        for (String k : new String[]{"medias", "subchannels", "schedule", "youtube_live_video_id"}) o.remove(k);
        String id = s(c, "id");
        o.addProperty("type", s(c, "type", "channel"));
        o.addProperty("collection", "channels");
        o.addProperty("thumb_url", r.base() + "/images/channels/" + id + ".png?w=320&h=180");
        o.addProperty("security", "public");
        if (c.has("live_stream_soldatec") && c.get("live_stream_soldatec").isJsonObject()) {
            o.addProperty("live_stream_soldatec", Crypto.encrypt(c.get("live_stream_soldatec").toString()));
        }
        JsonObject u = user(r);
        o.addProperty("subscribed", u != null && strings(a(u, "subscribed_channels")).contains(id));
        o.addProperty("parental_permission_required", parentalRequired(c, r));
        o.add("properties", new JsonArray());
        return o;
    }

    JsonObject categoryInfo(JsonObject c, Http.Req r) {
        String base = r.base() + "/images/categories/" + s(c, "id");
        JsonObject o = c.deepCopy();
        o.addProperty("type", "category");
        o.addProperty("collection", "categories");
        o.addProperty("thumb", "categories/" + s(c, "id"));
        addImages(o, base);
        return o;
    }

    /** Catalog items and channels of the given keys ("videos/1", "channels/2"), hidden ones left out. */
    List<JsonObject> infos(List<String> keys, Http.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (String k : keys) {
            JsonObject ch = k.startsWith("channels/") ? channels.get(k.substring(9)) : null;
            JsonObject m = ch != null ? ch : medias.get(k);
            if (m != null && visible(m, r)) out.add(ch != null ? channelInfo(ch, r) : mediaInfo(m, r));
        }
        return out;
    }

    /** Category number of an id like "1-filmes" or "1", as media list it: "|1|". */
    static String categoryTag(String id) {
        return "|" + id.split("-")[0] + "|";
    }

    JsonObject category(String id) {
        for (JsonObject c : categories) if (s(c, "id").equals(id) || categoryTag(s(c, "id")).equals(categoryTag(id))) return c;
        return null;
    }

    JsonObject userInfo(JsonObject u, Http.Req r) {
        long until = parentalUntil.getOrDefault(pinKey(r), 0L);
        JsonObject sold = ob(u, "soldatec");
        return o("collection", "users", "id", s(u, "id"), "type", "user", "email", s(u, "email"), "name", s(u, "name"),
                "facebook", ob(u, "social") != null && ob(u, "social").has("facebook"), "google", ob(u, "social") != null && ob(u, "social").has("google"),
                "thumb_url", r.base() + "/images/users/" + s(u, "id") + ".png?w=128&h=128", "user_file", null,
                "language", s(u, "language"), "soldatec", sold == null ? "" : Crypto.encrypt(sold.toString()),
                "guest", false, "permission", s(u, "permission", "user"),
                "parental_control_pin_expiration", until > System.currentTimeMillis() ? fmt(until) : null,
                "email_unsubscribed", false, "properties", a(u, "properties").deepCopy(), "payment_card_last_4_digits", null);
    }

    static String norm(String s) {
        return Normalizer.normalize(String.valueOf(s), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    // ---- guide ----

    static final DateTimeFormatter DAY_ID = DateTimeFormatter.BASIC_ISO_DATE;

    /**
     * Programmes of one day from a daily schedule [["HH:mm", title, description], ...]: each slot runs
     * until the next one (the last until midnight). Only the days of settings.guide_days (relative
     * to today) have programmes.
     */
    List<JsonObject> programs(String channelId, JsonArray schedule, LocalDate day, boolean dvr, Http.Req r) {
        List<JsonObject> out = new ArrayList<>();
        long rel = ChronoUnit.DAYS.between(LocalDate.now(), day);
        if (!strings(a(settings, "guide_days")).contains(String.valueOf(rel))) return out;
        ZoneId z = ZoneId.systemDefault();
        long now = System.currentTimeMillis();
        for (int n = 0; n < schedule.size(); n++) {
            JsonArray slot = schedule.get(n).getAsJsonArray();
            long start = day.atTime(LocalTime.parse(slot.get(0).getAsString())).atZone(z).toInstant().toEpochMilli();
            long end = n + 1 < schedule.size()
                    ? day.atTime(LocalTime.parse(schedule.get(n + 1).getAsJsonArray().get(0).getAsString())).atZone(z).toInstant().toEpochMilli()
                    : day.plusDays(1).atStartOfDay(z).toInstant().toEpochMilli();
            String id = channelId + "-" + day.format(DAY_ID) + "-" + n, title = slot.get(1).getAsString();
            out.add(o("id", id, "title", title, "name", title, "description", slot.size() > 2 ? slot.get(2).getAsString() : "",
                    "start", fmt(start), "end", fmt(end), "date", day.toString(), "channel_id", channelId,
                    "collection", "programs", "type", "program", "has_dvr", dvr && end <= now, "terminated", end <= now,
                    "allDay", false, "recurring", false, "color", s(instance, "color_primary_bg"), "textColor", s(instance, "color_primary_font"),
                    "thumb_url", r.base() + "/images/programs/" + id + ".png?w=320&h=180", "url", r.base() + "/channels/" + channelId + "/programs/" + id,
                    "views", 0, "likes", 0, "deslikes", 0, "comments", 0, "impressions", 0, "comment_perm", true, "rating_perm", true,
                    "time_ago_in_words", "", "properties", new JsonArray(), "_start", start, "_end", end));
        }
        return out;
    }

    List<JsonObject> programs(JsonObject channel, LocalDate day, Http.Req r) {
        return programs(s(channel, "id"), a(channel, "schedule"), day, b(channel, "has_dvr"), r);
    }

    /** A programme by its id "CHANNEL-yyyyMMdd-N", or the one on air now when id is null. */
    JsonObject program(JsonObject channel, String id, Http.Req r) {
        LocalDate day = LocalDate.now();
        if (id != null) {
            String[] parts = id.split("-");
            try {
                day = LocalDate.parse(parts[parts.length - 2], DAY_ID);
            } catch (Exception e) {
                return null;
            }
        }
        long now = System.currentTimeMillis();
        for (JsonObject p : programs(channel, day, r)) {
            if (id != null ? id.equals(s(p, "id")) : p.get("_start").getAsLong() <= now && now < p.get("_end").getAsLong()) return p;
        }
        return null;
    }

    /** Drops the server-only fields of a programme before it is sent. */
    static JsonObject clean(JsonObject p) {
        JsonObject c = p.deepCopy();
        c.remove("_start");
        c.remove("_end");
        return c;
    }

    static JsonArray clean(List<JsonObject> ps) {
        JsonArray out = new JsonArray();
        for (JsonObject p : ps) out.add(clean(p));
        return out;
    }

    // ---- activation ----

    /** The user's web page activating a code: "activated", or why not ("unknown_code", "expired", "unknown_user"). */
    String activate(String key, String email) {
        Code c = codes.get(String.valueOf(key).trim().toUpperCase());
        if (c == null) return "unknown_code";
        if (expired(c)) return "expired";
        JsonObject u = userByEmail(email);
        if (u == null) return "unknown_user";
        c.userId = s(u, "id");
        return "activated";
    }

    boolean expired(Code c) {
        return System.currentTimeMillis() - c.created > setting("activation_code_minutes", 10) * 60_000L;
    }
}

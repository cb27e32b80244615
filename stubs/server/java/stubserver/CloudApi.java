package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Http.Req;
import stubserver.Http.Res;
import stubserver.Store.Session;

import static stubserver.J.a;
import static stubserver.J.b;
import static stubserver.J.find;
import static stubserver.J.i;
import static stubserver.J.o;
import static stubserver.J.ob;
import static stubserver.J.s;
import static stubserver.J.strings;

/**
 * Part of the cloud server replacement: the JSON paths of the instance server (the app's
 * com.telraren.eitvcloudapi.network.requests.*), answered from the Store's data and state.
 */
final class CloudApi {
    private final Store st;

    CloudApi(Store st) {
        this.st = st;
    }

    private int size() {
        return st.setting("page_size", 4);
    }

    void routes(Http.Router rt) {
        String C = "cloud";
        rt.add(C, "GET /info.json", this::info)
          .add(C, "GET /home.json", this::home)
          .add(C, "GET /guide.json", this::guide)
          .add(C, "GET /cached_guide.json", this::cachedGuide)
          .add(C, "GET /channels.json", this::channelList)
          .add(C, "GET /channels/*.json", this::channel)
          .add(C, "GET /channels/*/guide.json", this::channelGuide)
          .add(C, "GET /channels/*/program.json", this::program)
          .add(C, "GET /channels/*/search.json", this::channelSearch)
          .add(C, "GET /channels/*/subchannels/*.json", this::subchannel)
          .add(C, "GET /channels/*/subchannels/*/*/*.json", this::subchannelMedia)
          .add(C, "POST /channels/*/subscribe.json", r -> subscribe(r, true))
          .add(C, "POST /channels/*/unsubscribe.json", r -> subscribe(r, false))
          .add(C, "POST /channels/*/programs/*/views.json", r -> views(r, "channels/" + r.p[0]))
          .add(C, "POST /channels/*/programs/*/comments.json", r -> addComment(r, "channels/" + r.p[0] + "/programs/" + r.p[1]))
          .add(C, "POST /channels/*/programs/*/comments/*/ratings.json", r -> rateComment(r, r.p[2]))
          .add(C, "* /channels/*/programs/*/comments/*.json", r -> comment(r, "channels/" + r.p[0] + "/programs/" + r.p[1], r.p[2]))
          .add(C, "POST /channels/*/programs/*/ratings.json", r -> rate(r, "channels/" + r.p[0] + "/programs/" + r.p[1]))
          .add(C, "GET /categories.json", this::categoryList)
          .add(C, "GET /categories/*.json", this::category)
          .add(C, "GET /search.json", this::search)
          .add(C, "GET /carousel.json", this::carousel)
          .add(C, "GET /qrcode.json", r -> Res.ok(o("url", r.base() + "/images/qrcode.png?w=300&h=300")))
          .add(C, "* /activate_generate.json", this::activateGenerate)
          .add(C, "POST /activate_polling.json", this::activatePolling)
          .add(C, "POST /device_status.json", this::deviceStatus)
          .add(C, "DELETE /device_signout.json", this::deviceSignout)
          .add(C, "POST /sessions.json", this::login)
          .add(C, "GET /sessions/new.json", this::socialCheck)
          .add(C, "POST /signout", this::logout)
          .add(C, "GET /profiles.json", this::profiles)
          .add(C, "POST /profiles/switch.json", this::switchProfile)
          .add(C, "* /management/users/parental_control.json", this::parental)
          .add(C, "GET /management/users/info.json", this::userInfo)
          .add(C, "GET /management/users/new.json", r -> Res.ok(o("user", o("language", s(st.instance, "language"), "permission", "user"), "custom_fields", fields("user"))))
          .add(C, "POST /management/users.json", this::createUser)
          .add(C, "GET /management/users/*/edit.json", r -> self(r) != null ? Res.ok(o("user", st.userInfo(self(r), r), "custom_fields", fields("user"))) : notYou(r))
          .add(C, "PUT /management/users/*.json", this::editUser)
          .add(C, "POST /management/users/*/remove.json", this::removeUser)
          .add(C, "POST /management/users/*/devices", this::registerDevice)
          .add(C, "DELETE /management/users/*/devices/*", r -> self(r) == null ? notYou(r)
                  : st.pushDevices.remove(r.p[1]) != null ? Res.status(200, null) : Res.status(404, "device_not_found"))
          .add(C, "GET /management/users/*/subscriptions.json", r -> userList(r, "subscriptions", "subscription_page"))
          .add(C, "GET /management/users/*/subscriptions/*/edit.json", this::noSubscription)
          .add(C, "* /management/users/*/subscriptions/*.json", this::noSubscription)
          .add(C, "POST /management/users/*/subscriptions/*/reactivate.json", this::noSubscription)
          .add(C, "GET /management/users/*/tvods.json", r -> userList(r, "tvods", "tvod_page"))
          .add(C, "GET /management/users/*/tvods/*.json", r -> self(r) == null ? notYou(r) : Res.json(404, o("status", "false", "error", "tvod_not_found", "tvod", null)))
          .add(C, "GET /management/users/*/donations.json", r -> userList(r, "donations", "donation_page"))
          .add(C, "GET /management/*/custom_fields.json", r -> Res.ok(o("custom_fields", fields(r.p[0].replaceAll("s$", "")))))
          .add(C, "POST /password_resets.json", this::passwordReset)
          .add(C, "PUT /email_verifies/*.json", this::emailVerify)
          .add(C, "POST /code_redeems.json", this::redeem)
          .add(C, "POST /notifications/*/receipts", r -> {
              st.receipts.add(r.p[0] + ":" + r.q("name"));
              return Res.status(200, null);
          })
          .add(C, "GET /achievements/leaderboards.json", this::leaderboards)
          .add(C, "POST /user_groups/*/subscribe.json", r -> unpaid(r, "user_group"))
          .add(C, "GET /app_update/*/latest.apk", this::latestApk)
          .add(C, "GET /app_update/*/*", this::update)
          .add(C, "GET /playlists/*/*/*.json", this::playlistMedia)
          .add(C, "POST /quizzes/*.json", this::answerQuiz)
          .add(C, "GET /*.json", this::collectionList)
          .add(C, "GET /*/*/subtitles.json", this::subtitles)
          .add(C, "POST /*/*/comments.json", r -> addComment(r, r.p[0] + "/" + r.p[1]))
          .add(C, "POST /*/*/comments/*/ratings.json", r -> rateComment(r, r.p[2]))
          .add(C, "* /*/*/comments/*.json", r -> comment(r, r.p[0] + "/" + r.p[1], r.p[2]))
          .add(C, "POST /*/*/ratings.json", r -> rate(r, r.p[0] + "/" + r.p[1]))
          .add(C, "POST /*/*/views.json", r -> views(r, r.p[0] + "/" + r.p[1]))
          .add(C, "POST /*/*/payment.json", r -> unpaid(r, r.p[0].replaceAll("s$", "")))
          .add(C, "GET /*/*/retrieve", this::retrieve)
          .add(C, "GET /*/*.json", this::item);
    }

    // ---- instance, home, lists ----

    private Res info(Req r) {
        JsonObject ii = st.instance.deepCopy();
        JsonObject keys = ob(ii, "video_api_keys");
        if (keys != null) ii.addProperty("video_api_keys", Crypto.encrypt(keys.toString()));
        ii.addProperty("time_zone_utc_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
        List<String> allowed = strings(a(ob(st.profile(r), "profile_kind"), "menu_items"));
        for (JsonObject m : J.list(a(ii, "menu_items"))) {
            if (!allowed.isEmpty() && !allowed.contains(s(m, "id"))) m.addProperty("available", false);
            m.addProperty("thumb_url", r.base() + "/images/menu/" + s(m, "id") + ".png?w=64&h=64");
        }
        return Res.ok(o("page", "info", "instance_info", ii));
    }

    private Res home(Req r) {
        JsonObject h = ob(st.settings, "home");
        int page = r.qi("media_page", 1);
        JsonObject out = J.page(o("page", "home"), "medias", "pagination", st.infos(strings(a(h, "medias")), r), page, size());
        List<String> chans = new ArrayList<>();
        for (String id : strings(a(h, "channels"))) chans.add("channels/" + id);
        List<String> groups = new ArrayList<>();
        for (String id : strings(a(h, "user_groups"))) groups.add("user_groups/" + id);
        out.add("channels", J.arr(page <= 1 ? st.infos(chans, r) : List.of()));
        out.add("user_groups", J.arr(page <= 1 ? st.infos(groups, r) : List.of()));
        out.add("quizzes", new JsonArray());
        return Res.ok(out);
    }

    private List<JsonObject> allChannels(Req r) {
        List<String> keys = new ArrayList<>();
        for (String id : st.channels.keySet()) keys.add("channels/" + id);
        return st.infos(keys, r);
    }

    private Res channelList(Req r) {
        return Res.ok(J.page(o("page", "channels"), "channels", "pagination", allChannels(r),
                r.qi("media_page", 1), st.setting("channel_page_size", 10)));
    }

    private Res collectionList(Req r) {
        String col = r.p[0];
        List<String> keys = new ArrayList<>();
        for (String k : st.medias.keySet()) if (k.startsWith(col + "/")) keys.add(k);
        if (keys.isEmpty()) return Res.status(404, "not_found");
        List<JsonObject> all = st.infos(keys, r);
        JsonObject out = J.page(o("page", col), col, "pagination", all, r.qi("media_page", 1), size());
        if (col.equals("events")) {
            String now = Store.fmt(System.currentTimeMillis());
            List<JsonObject> next = new ArrayList<>();
            for (JsonObject e : all) if (s(e, "start", "").compareTo(now) > 0) next.add(e);
            out.add("next_events", J.arr(next));
        }
        return Res.ok(out);
    }

    private Res categoryList(Req r) {
        List<JsonObject> cats = new ArrayList<>();
        for (JsonObject c : st.categories) cats.add(st.categoryInfo(c, r));
        return Res.ok(o("page", "categories", "categories", J.arr(cats)));
    }

    private List<String> categoryKeys(String tag) {
        List<String> keys = new ArrayList<>();
        st.medias.forEach((k, m) -> {
            if (strings(a(m, "category")).contains(tag)) keys.add(k);
        });
        return keys;
    }

    private Res category(Req r) {
        JsonObject c = st.category(r.p[0]);
        if (c == null) return Res.status(404, "category_not_found");
        List<JsonObject> medias = st.infos(categoryKeys(Store.categoryTag(s(c, "id"))), r);
        return Res.ok(J.page(o("page", "category", "category", st.categoryInfo(c, r)), "medias", "pagination", medias, r.qi("media_page", 1), size()));
    }

    // ---- channels and guide ----

    private Res channel(Req r) {
        JsonObject c = st.channels.get(r.p[0]);
        if (c == null) return Res.status(404, "channel_not_found");
        JsonObject out = J.page(o("page", "channel", "channel", st.channelInfo(c, r)), "medias", "pagination",
                st.infos(strings(a(c, "medias")), r), r.qi("media_page", 1), size());
        JsonArray subs = new JsonArray();
        for (JsonObject sc : J.list(a(c, "subchannels"))) subs.add(subInfo(sc));
        out.add("subchannels", subs);
        out.add("quizzes", new JsonArray());
        out.add("quiz_pagination", o("current", Math.max(1, r.qi("quiz_page", 1)), "last", true));
        out.addProperty("parental_permission_required", st.parentalRequired(c, r));
        out.add("subscribed", out.getAsJsonObject("channel").get("subscribed"));
        out.addProperty("restricted", false);
        return Res.ok(out);
    }

    private static JsonObject subInfo(JsonObject sc) {
        return o("id", s(sc, "id"), "type", "subchannel", "name", s(sc, "name"), "collection", "subchannels", "properties", new JsonArray());
    }

    private JsonObject sub(JsonObject c, String id) {
        for (JsonObject sc : J.list(a(c, "subchannels"))) if (s(sc, "id").equals(id)) return sc;
        return null;
    }

    private Res subchannel(Req r) {
        JsonObject c = st.channels.get(r.p[0]), sc = c == null ? null : sub(c, r.p[1]);
        if (sc == null) return Res.status(404, "subchannel_not_found");
        return Res.ok(J.page(o("page", "subchannel", "subchannel", subInfo(sc)), "medias", "pagination",
                st.infos(strings(a(sc, "medias")), r), r.qi("media_page", 1), size()));
    }

    private Res subchannelMedia(Req r) {
        JsonObject c = st.channels.get(r.p[0]), sc = c == null ? null : sub(c, r.p[1]);
        String key = r.p[2] + "/" + r.p[3];
        if (sc == null || !strings(a(sc, "medias")).contains(key)) return Res.status(404, "not_found");
        JsonObject out = generalMedia(st.medias.get(key), r, strings(a(sc, "medias")));
        List<JsonObject> subs = J.list(a(c, "subchannels"));
        int i = subs.indexOf(sc);
        out.add("next_subchannel", i + 1 < subs.size() ? subInfo(subs.get(i + 1)) : null);
        out.add("previous_subchannel", i > 0 ? subInfo(subs.get(i - 1)) : null);
        return Res.ok(out);
    }

    private static LocalDate day(Req r) {
        try {
            return LocalDate.parse(r.q("date"));
        } catch (Exception e) {
            return LocalDate.now();
        }
    }

    private Res channelGuide(Req r) {
        JsonObject c = st.channels.get(r.p[0]);
        if (c == null) return Res.status(404, "channel_not_found");
        return Res.ok(o("page", "guide", "programs", Store.clean(st.programs(c, day(r), r))));
    }

    private Res program(Req r) {
        JsonObject c = st.channels.get(r.p[0]);
        JsonObject p = c == null ? null : st.program(c, r.q("program"), r);
        if (p == null) return Res.status(404, "program_not_found");
        JsonObject out = o("page", "program", "program", Store.clean(p),
                "rating", rating(r, "channels/" + s(c, "id") + "/programs/" + s(p, "id")),
                "parental_permission_required", st.parentalRequired(c, r));
        return Res.ok(J.page(out, "comments", "pagination", comments(r, "channels/" + s(c, "id") + "/programs/" + s(p, "id"), null), r.qi("comment_page", 1), 10));
    }

    private Res guide(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : st.channels.values()) {
            if (!b(c, "live_linear") || !st.visible(c, r)) continue;
            JsonObject ci = st.channelInfo(c, r);
            JsonObject now = "false".equals(r.q("complete")) ? null : st.program(c, null, r);
            if (now != null) ci.add("programs", o("program", Store.clean(now)));
            list.add(ci);
        }
        return Res.ok(o("page", "guide", "channels", J.arr(list), "pagination", o("current", 1, "last", true)));
    }

    private Res cachedGuide(Req r) {
        JsonObject chans = new JsonObject();
        for (JsonObject c : st.channels.values()) {
            if (a(c, "schedule").size() == 0 || !st.visible(c, r)) continue;
            chans.add(s(c, "id"), o("thumb_url", r.base() + "/images/channels/" + s(c, "id") + ".png?w=320&h=180",
                    "programs", Store.clean(st.programs(c, day(r), r))));
        }
        return Res.ok(o("page", "cached_guide", "date", day(r).toString(), "channels", chans));
    }

    private Res subscribe(Req r, boolean on) {
        JsonObject u = st.user(r);
        if (u == null) return Res.status(401, "not_logged_in");
        if (!st.channels.containsKey(r.p[0])) return Res.status(404, "channel_not_found");
        List<String> ids = strings(a(u, "subscribed_channels"));
        ids.remove(r.p[0]);
        if (on) ids.add(r.p[0]);
        u.add("subscribed_channels", J.el(ids));
        return Res.status(200, null);
    }

    // ---- items ----

    private Res item(Req r) {
        String key = r.p[0] + "/" + r.p[1];
        JsonObject m = st.medias.get(key);
        if (m == null || !st.visible(m, r)) return Res.status(404, "not_found");
        switch (s(m, "type")) {
            case "playlist":
                return playlist(r, m, null);
            case "page":
                return Res.ok(o("page", "page", "position", 0, "media", st.mediaInfo(m, r)));
            case "quiz":
                return quiz(r, m);
            case "user_group": {
                List<String> keys = new ArrayList<>();
                for (String id : strings(a(m, "channels"))) keys.add("channels/" + id);
                return Res.ok(J.page(o("page", "user_group", "user_group", st.mediaInfo(m, r)), "channels", "pagination", st.infos(keys, r), r.qi("media_page", 1), size()));
            }
            default: {
                List<String> siblings = new ArrayList<>();
                for (String k : st.medias.keySet()) if (k.startsWith(r.p[0] + "/")) siblings.add(k);
                return Res.ok(generalMedia(m, r, siblings));
            }
        }
    }

    /** GeneralMedia: the item, its neighbours in {@code siblings}, comments, the user's rating and the PIN flag. */
    private JsonObject generalMedia(JsonObject m, Req r, List<String> siblings) {
        String key = Store.collection(s(m, "type")) + "/" + s(m, "id");
        JsonObject out = o("page", s(m, "type"), "media", st.mediaInfo(m, r), "rating", rating(r, key),
                "parental_permission_required", st.parentalRequired(m, r));
        int i = siblings.indexOf(key);
        out.add("next_media", i >= 0 && i + 1 < siblings.size() ? st.mediaInfo(st.medias.get(siblings.get(i + 1)), r) : null);
        out.add("previous_media", i > 0 ? st.mediaInfo(st.medias.get(siblings.get(i - 1)), r) : null);
        return J.page(out, "comments", "pagination", comments(r, key, null), r.qi("comment_page", 1), 10);
    }

    private Res playlist(Req r, JsonObject m, String initialKey) {
        List<String> keys = strings(a(m, "media"));
        Session s = st.session(r);
        List<String> unblocked = new ArrayList<>();
        JsonObject initial = null;
        List<JsonObject> infos = new ArrayList<>();
        boolean audioOnly = !keys.isEmpty();
        for (int n = 0; n < keys.size(); n++) {
            JsonObject item = st.medias.get(keys.get(n));
            if (item == null || !st.visible(item, r)) continue;
            JsonObject info = st.mediaInfo(item, r);
            // A forced-order playlist opens each item once the one before it was watched to the end.
            boolean open = !b(m, "force_list") || n == 0 || (s != null && st.completed.contains(s.userId + "|" + keys.get(n - 1)));
            if (open) unblocked.add(s(item, "id"));
            info.addProperty("playlist_blocked", !open);
            audioOnly &= "audio".equals(s(item, "type"));
            if (initial == null && (initialKey == null ? open : keys.get(n).equals(initialKey))) initial = info;
            infos.add(info);
        }
        JsonObject out = o("page", "playlist", "playlist", st.mediaInfo(m, r), "audio_only", audioOnly, "view_percent", 0,
                "unblocked_media", J.el(unblocked), "initial_media", initial, "initial_video", initial,
                "parental_permission_required", false, "rating", null, "comments", new JsonArray(), "pagination", o("current", 1, "last", true));
        J.page(out, "media", "media_pagination", infos, r.qi("media_page", 1), st.setting("playlist_page_size", size()));
        out.add("videos", out.get("media"));
        return Res.ok(out);
    }

    private Res playlistMedia(Req r) {
        JsonObject m = st.medias.get("playlists/" + r.p[0]);
        String key = r.p[1] + "/" + r.p[2];
        if (m == null || !strings(a(m, "media")).contains(key)) return Res.status(404, "not_found");
        return playlist(r, m, key);
    }

    private Res subtitles(Req r) {
        JsonObject m = st.medias.get(r.p[0] + "/" + r.p[1]);
        if (m == null) return Res.status(404, "not_found");
        JsonArray out = new JsonArray();
        for (JsonObject sub : J.list(a(m, "subtitles"))) {
            out.add(o("id", s(sub, "id"), "type", "subtitle", "name", s(sub, "name"), "language", s(sub, "lang"), "collection", "subtitles",
                    "url", r.base() + "/" + r.p[0] + "/" + r.p[1] + "/subtitles/" + s(sub, "id") + "/retrieve"));
        }
        return Res.ok(o("page", "subtitles", "subtitles", out));
    }

    /** Signed link (format=auto&sign=true), download data (download=true) or a live thumbnail (format=linearthumb). */
    private Res retrieve(Req r) {
        String col = r.p[0], id = r.p[1], key = col + "/" + id;
        if ("linearthumb".equals(r.q("format"))) return MediaApi.png(r.path, 320, 180);
        JsonObject item = col.equals("channels") ? st.channels.get(id) : st.medias.get(key);
        if (item == null) return Res.status(404, "not_found");
        if (b(item, "tvod_enabled") && !st.tvodUser(item, r)) return Res.status(403, "tvod_payment_required");
        if (st.parentalRequired(item, r)) return Res.status(403, "parental_control_required");
        String url = col.equals("archives") ? r.base() + "/archives/" + id + "/file"
                : "youtube".equals(s(item, "media_type")) ? s(item, "url") : signed(r, key);
        if (r.qb("download")) {
            if (st.user(r) == null) return Res.status(401, "not_logged_in");
            JsonArray chunks = new JsonArray();
            int n = (int) Math.ceil(i(item, "duration_in_seconds", 30) / segSeconds());
            for (int k = 0; k < n; k++) chunks.add(r.base() + "/" + key + "/seg/" + k + ".ts");
            return Res.ok(o("key", Crypto.token(16), "playlist", url, "chunks", chunks));
        }
        return Res.ok(o("url", url));
    }

    private double segSeconds() {
        return Double.parseDouble(s(st.settings, "segment_seconds", "2.046"));
    }

    private String signed(Req r, String key) {
        String path = "/" + key + "/playlist.m3u8";
        long exp = System.currentTimeMillis() / 1000 + st.setting("signed_link_seconds", 3600);
        return r.base() + path + "?expires=" + exp + "&signature=" + Crypto.sign(path, exp);
    }

    // ---- search and carousels ----

    private static final List<String> SEARCHABLE = List.of("video", "audio", "embed", "playlist", "event", "archive");

    /** Items whose name, description or category names hold the text (accents and case ignored), within categories if given. */
    private List<JsonObject> searchMedias(String text, String categories, List<String> within, Req r) {
        String n = Store.norm(text);
        List<String> tags = new ArrayList<>();
        if (categories != null) for (String c : categories.split("[,|;\\s]+")) if (!c.isEmpty()) tags.add(Store.categoryTag(c));
        List<String> keys = new ArrayList<>();
        st.medias.forEach((k, m) -> {
            if (!SEARCHABLE.contains(s(m, "type")) || (within != null && !within.contains(k))) return;
            List<String> cats = strings(a(m, "category"));
            if (!tags.isEmpty() && cats.stream().noneMatch(tags::contains)) return;
            StringBuilder hay = new StringBuilder(s(m, "name", "") + " " + s(m, "description", ""));
            for (String c : cats) if (st.category(c.replace("|", "")) != null) hay.append(' ').append(s(st.category(c.replace("|", "")), "name"));
            if (n.isEmpty() ? !tags.isEmpty() : Store.norm(hay.toString()).contains(n)) keys.add(k);
        });
        return st.infos(keys, r);
    }

    private Res search(Req r) {
        String text = r.q("search") != null ? r.q("search") : r.q("media_search");
        String chText = r.q("channel_search") != null ? r.q("channel_search") : text;
        int size = st.setting("search_page_size", 10);
        JsonObject out = o("page", "search");
        J.page(out, "medias", "pagination", text == null && r.q("categories_search") == null ? List.of()
                : searchMedias(text == null ? "" : text, r.q("categories_search"), null, r), r.qi("media_page", 1), size);
        List<JsonObject> chans = new ArrayList<>();
        if (chText != null && !Store.norm(chText).isEmpty()) {
            for (JsonObject c : allChannels(r)) {
                if (Store.norm(s(c, "name") + " " + s(c, "description", "")).contains(Store.norm(chText))) chans.add(c);
            }
        }
        return Res.ok(J.page(out, "channels", "channel_pagination", chans, r.qi("channel_page", 1), size));
    }

    private Res channelSearch(Req r) {
        JsonObject c = st.channels.get(r.p[0]);
        if (c == null) return Res.status(404, "channel_not_found");
        JsonObject out = J.page(o("page", "search"), "medias", "pagination",
                searchMedias(String.valueOf(r.q("media_search")), null, strings(a(c, "medias")), r), r.qi("media_page", 1), size());
        return Res.ok(J.page(out, "channels", "channel_pagination", List.of(), 1, size()));
    }

    /** Medias of a page item (carousel) or of a whole collection when page_item names one ("categories", "channels", ...). */
    private Res carousel(Req r) {
        String pi = String.valueOf(r.q("page_item"));
        JsonObject values = null;
        for (JsonObject m : st.medias.values()) {
            for (JsonObject item : J.list(a(m, "page_items"))) if (pi.equals(s(item, "id"))) values = ob(item, "page_item_values");
        }
        String col = values != null ? Store.collection(s(values, "carousel_collection_type", "video")) : pi;
        List<String> keys = values != null ? strings(a(values, "members")) : new ArrayList<>();
        List<JsonObject> list = new ArrayList<>();
        if (keys.isEmpty() && col.equals("categories")) {
            for (JsonObject c : st.categories) list.add(st.categoryInfo(c, r));
        } else if (keys.isEmpty() && col.equals("channels")) {
            list.addAll(allChannels(r));
        } else {
            if (keys.isEmpty()) for (String k : st.medias.keySet()) if (k.startsWith(col + "/")) keys.add(k);
            list.addAll(st.infos(keys, r));
        }
        if (values == null && list.isEmpty()) return Res.status(404, "page_item_not_found");
        for (JsonObject item : list) {
            item.addProperty("realtime", false);
            if (!item.has("live_linear")) item.addProperty("live_linear", false);
        }
        int size = values != null ? i(values, "carousel_num_items", size()) : size();
        return Res.ok(J.page(o("page", "carousel"), "medias", "pagination", list, r.qi("media_page", 1), size));
    }

    // ---- activation, sessions ----

    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private Res activateGenerate(Req r) {
        st.codes.values().removeIf(st::expired);
        Store.Code c = new Store.Code();
        do {
            StringBuilder k = new StringBuilder();
            for (byte x : Crypto.random(6)) k.append(CODE_CHARS.charAt((x & 0xff) % CODE_CHARS.length()));
            c.key = k.toString();
        } while (st.codes.containsKey(c.key));
        c.hardwareId = find(r.json(), "hardware_id");
        c.created = System.currentTimeMillis();
        st.codes.put(c.key, c);
        return Res.ok(o("key", c.key, "expires_in", st.setting("activation_code_minutes", 10) * 60));
    }

    /** Polled by the device: pending until the user's web page activated the code, then the session cookies. */
    private Res activatePolling(Req r) {
        String key = J.first(r.json(), "key", "code", "activation_code");
        if (key == null) key = r.q("key") != null ? r.q("key") : r.q("code");
        Store.Code c = st.codes.get(String.valueOf(key).trim().toUpperCase());
        if (c == null || st.expired(c)) {
            return Res.json(404, o("status", "false", "code_status", c == null ? "unknown" : "expired"));
        }
        if (c.userId == null) return Res.ok(o("status", "false", "code_status", "pending"));
        Session s = c.token != null ? st.sessions.get(c.token) : null;
        if (s == null) {
            s = st.newSession(c.userId, c.hardwareId, r.cookies.get("unique_token"));
            c.token = s.token;
        }
        return Store.withCookies(Res.ok(o("status", "true", "code_status", "activated")), s);
    }

    private Res deviceStatus(Req r) {
        Session s = st.session(r);
        String hw = find(r.json(), "hardware_id");
        boolean ok = s != null && (s.hardwareId == null || s.hardwareId.equals(hw));
        return Res.ok(o("status", ok));
    }

    private Res deviceSignout(Req r) {
        String hw = find(r.json(), "hardware_id");
        Session mine = st.session(r);
        st.sessions.values().removeIf(s -> s == mine || (hw != null && hw.equals(s.hardwareId)));
        return Store.clearCookies(Res.ok(o("status", true)));
    }

    private Res login(Req r) {
        JsonObject body = r.json(), u;
        String token = find(body, "access_token");
        if (token != null) {
            u = st.userBySocial(find(body, "provider"), token);
        } else {
            u = st.userByEmail(J.first(body, "login", "email"));
            if (u != null && !s(u, "password").equals(find(body, "password"))) u = null;
        }
        if (u == null) return Res.status(401, "invalid_login");
        Session s = st.newSession(s(u, "id"), null, r.cookies.get("unique_token"));
        return Store.withCookies(Res.ok(o("status", "true", "user_id", s(u, "id"))), s);
    }

    private Res socialCheck(Req r) {
        boolean required = st.customFields.stream().anyMatch(f -> "user".equals(s(f, "model_name")) && b(f, "required"));
        return Res.ok(o("user", st.userBySocial(r.q("provider"), r.q("access_token")) != null, "custom_fields", required));
    }

    /** Ends this session; revoke_token=true ends every session of the user (disconnect all devices). */
    private Res logout(Req r) {
        Session s = st.session(r);
        if (s != null) {
            st.sessions.remove(s.token);
            if (r.qb("revoke_token")) {
                st.sessions.values().removeIf(x -> x.userId.equals(s.userId));
                st.activeDevices.remove(s.userId);
            }
        }
        return Store.clearCookies(Res.status(200, null));
    }

    private Res profiles(Req r) {
        JsonObject u = st.user(r);
        if (u == null) return Res.status(401, "not_logged_in");
        JsonArray out = new JsonArray();
        for (JsonObject p : J.list(a(u, "profiles"))) {
            JsonObject c = p.deepCopy();
            c.remove("pin");
            c.addProperty("avatar", r.base() + "/images/profiles/" + s(p, "id") + ".png?w=128&h=128");
            out.add(c);
        }
        return Res.ok(o("page", "profiles", "profiles", out));
    }

    private Res switchProfile(Req r) {
        Session s = st.session(r);
        if (s == null) return Res.status(401, "not_logged_in");
        String pid = find(r.json(), "profile"), pin = find(r.json(), "pin");
        for (JsonObject p : J.list(a(st.userById(s.userId), "profiles"))) {
            if (!s(p, "id").equals(pid)) continue;
            if (b(p, "pin_active") && !s(p, "pin").equals(pin)) return Res.status(401, "invalid_pin");
            s.profileId = pid;
            return Res.ok(o("status", "true", "profile", pid));
        }
        return Res.status(404, "profile_not_found");
    }

    /** POST checks the parental PIN (the user's, or the instance's for visitors) and opens the validity window; DELETE closes it. */
    private Res parental(Req r) {
        String key = st.pinKey(r);
        if (r.method.equals("DELETE")) {
            st.parentalUntil.remove(key);
            return Res.status(200, null);
        }
        JsonObject u = st.user(r);
        String expected = u != null ? s(u, "parental_control_pin") : s(st.settings, "parental_control_pin");
        if (expected == null || !expected.equals(find(r.json(), "pin"))) return Res.status(401, "invalid_pin");
        long until = System.currentTimeMillis() + st.setting("parental_unlock_minutes", 30) * 60_000L;
        st.parentalUntil.put(key, until);
        return Res.ok(o("status", "true", "expiration", Store.fmt(until)));
    }

    // ---- users ----

    private Res userInfo(Req r) {
        JsonObject u = st.user(r);
        if (u == null) return Res.status(401, "not_logged_in");
        return Res.ok(o("page", "user", "user", st.userInfo(u, r), "channels", a(u, "subscribed_channels").deepCopy(),
                "achievement_points", i(u, "achievement_points", 0), "achievement_rank", ranked().indexOf(u) + 1,
                "achievements", new JsonArray(), "achievements_blocked", new JsonArray()));
    }

    /** The logged-in user when the path's user id is theirs. */
    private JsonObject self(Req r) {
        JsonObject u = st.user(r);
        return u != null && s(u, "id").equals(r.p[0]) ? u : null;
    }

    private Res notYou(Req r) {
        return st.user(r) == null ? Res.status(401, "not_logged_in") : Res.status(403, "forbidden");
    }

    private JsonArray fields(String model) {
        JsonArray out = new JsonArray();
        for (JsonObject f : st.customFields) if (model.equals(s(f, "model_name"))) out.add(f.deepCopy());
        return out;
    }

    /** A user form field from a JSON body {"user": {...}} or a multipart body "user[name]". */
    private static String field(JsonObject body, String name) {
        String v = s(ob(body, "user"), name);
        return v != null ? v : s(body, "user[" + name + "]");
    }

    private static final Pattern PROP = Pattern.compile("user\\[properties_attributes]\\[(\\w+)]\\[(\\w+)]");

    private static JsonArray properties(JsonObject body) {
        Map<String, JsonObject> byKey = new TreeMap<>();
        JsonObject pa = ob(ob(body, "user"), "properties_attributes");
        if (pa != null) for (String k : pa.keySet()) if (pa.get(k).isJsonObject()) byKey.put(k, pa.getAsJsonObject(k).deepCopy());
        for (String k : body.keySet()) {
            Matcher m = PROP.matcher(k);
            if (m.matches()) byKey.computeIfAbsent(m.group(1), x -> new JsonObject()).add(m.group(2), body.get(k));
        }
        JsonArray out = new JsonArray();
        byKey.values().forEach(out::add);
        return out;
    }

    /** Form errors as FormUserResponse reads them, or null when the form is valid. */
    private JsonObject validate(JsonObject body, JsonObject current) {
        JsonObject e = new JsonObject();
        String name = field(body, "name"), email = field(body, "email"), pw = field(body, "password");
        if (current == null || name != null) if (name == null || name.isBlank()) e.add("name", J.el(List.of("can't be blank")));
        if (current == null || email != null) {
            JsonObject other = st.userByEmail(email);
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) e.add("email", J.el(List.of("is invalid")));
            else if (other != null && other != current) e.add("email", J.el(List.of("has already been taken")));
            else if (field(body, "email_confirmation") != null && !email.equals(field(body, "email_confirmation")))
                e.add("email", J.el(List.of("doesn't match confirmation")));
        }
        if (current == null || (pw != null && !pw.isEmpty())) {
            if (pw == null || pw.length() < 6) e.add("password", J.el(List.of("is too short (minimum is 6 characters)")));
            else if (field(body, "password_confirmation") != null && !pw.equals(field(body, "password_confirmation")))
                e.add("password", J.el(List.of("doesn't match confirmation")));
        }
        return e.size() == 0 ? null : o("status", "false", "errors", o("user", e));
    }

    private Res createUser(Req r) {
        JsonObject body = r.json();
        String token = field(body, "access_token"), provider = field(body, "provider");
        JsonObject u;
        if (token != null) {
            if (st.userBySocial(provider, token) != null) return Res.json(422, o("status", "false", "errors", o("user", o("email", J.el(List.of("has already been taken"))))));
            u = o("email", provider + "-" + Integer.toHexString(token.hashCode()) + "@social.example", "name", provider + " user",
                    "password", Crypto.token(8), "social", o(provider, token));
        } else {
            JsonObject errors = validate(body, null);
            if (errors != null) return Res.json(422, errors);
            u = o("email", field(body, "email").trim(), "name", field(body, "name"), "password", field(body, "password"));
        }
        String id = String.valueOf(st.nextId++);
        u.addProperty("id", id);
        u.addProperty("language", field(body, "language") != null ? field(body, "language") : s(st.instance, "language"));
        u.addProperty("permission", "user");
        u.addProperty("parental_control_pin", s(st.settings, "parental_control_pin"));
        u.add("properties", properties(body));
        u.add("profiles", J.el(List.of(o("id", String.valueOf(st.nextId++), "name", s(u, "name"), "pin_active", false,
                "profile_kind", o("id", "1", "name", "adult", "parental_control", 0, "menu_items", new JsonArray())))));
        st.users.add(u);
        Session s = st.newSession(id, null, r.cookies.get("unique_token"));
        return Store.withCookies(Res.ok(o("status", "true", "id", id)), s);
    }

    private Res editUser(Req r) {
        JsonObject u = self(r), body = r.json();
        if (u == null) return notYou(r);
        JsonObject errors = validate(body, u);
        if (errors != null) return Res.json(422, errors);
        for (String k : new String[]{"name", "email", "language"}) if (field(body, k) != null) u.addProperty(k, field(body, k));
        String pw = field(body, "password");
        if (pw != null && !pw.isEmpty()) u.addProperty("password", pw);
        JsonArray props = properties(body);
        if (props.size() > 0) u.add("properties", props);
        return Res.status(200, null);
    }

    private Res removeUser(Req r) {
        JsonObject u = self(r);
        if (u == null) return notYou(r);
        if (!s(u, "password").equals(find(r.json(), "password"))) return Res.status(403, "invalid_password");
        st.users.remove(u);
        st.sessions.values().removeIf(x -> x.userId.equals(s(u, "id")));
        return Store.clearCookies(Res.status(200, null));
    }

    private Res registerDevice(Req r) {
        JsonObject u = self(r);
        String token = find(r.json(), "token");
        if (u == null) return notYou(r);
        if (token == null || token.isEmpty()) return Res.status(422, "token_missing");
        st.pushDevices.put(token, s(u, "id"));
        return Res.status(200, null);
    }

    private Res userList(Req r, String key, String pageParam) {
        JsonObject u = self(r);
        if (u == null) return notYou(r);
        return Res.ok(J.page(o("page", key), key, "pagination", J.list(a(u, key)), r.qi(pageParam, 1), 10));
    }

    private Res passwordReset(Req r) {
        String login = J.first(r.json(), "email", "login", "user");
        return st.userByEmail(login) != null ? Res.status(200, null) : Res.status(404, "email_not_found");
    }

    private Res emailVerify(Req r) {
        JsonObject u = st.userById(r.p[0]);
        if (u == null) return Res.status(404, "user_not_found");
        String code = J.first(r.json(), "code", "verification_code");
        if (!u.has("email_verification_code")) return Res.status(200, null);
        if (!s(u, "email_verification_code").equals(code)) return Res.json(422, o("status", "false", "error", "invalid_code"));
        u.remove("email_verification_code");
        return Res.status(200, null);
    }

    private Res redeem(Req r) {
        JsonObject u = st.user(r);
        if (u == null) return Res.status(401, "not_logged_in");
        String code = String.valueOf(find(r.json(), "code")).trim().toUpperCase();
        for (JsonObject c : J.list(a(st.settings, "access_codes"))) {
            if (!s(c, "code").equals(code)) continue;
            JsonArray groups = a(u, "user_groups");
            if (strings(groups).contains(s(c, "user_group_id"))) break;
            groups.add(s(c, "user_group_id"));
            u.add("user_groups", groups);
            return Res.ok(o("status", true, "code", code, "user_group_id", s(c, "user_group_id")));
        }
        return Res.json(422, o("status", false, "code", code, "errors", o("code", J.el(List.of("is invalid")))));
    }

    /** Users by achievement points, most first. */
    private List<JsonObject> ranked() {
        List<JsonObject> ranked = new ArrayList<>(st.users);
        ranked.sort((x, y) -> i(y, "achievement_points", 0) - i(x, "achievement_points", 0));
        return ranked;
    }

    private Res leaderboards(Req r) {
        List<JsonObject> ranks = new ArrayList<>();
        for (JsonObject u : ranked()) {
            ranks.add(o("position", ranks.size() + 1, "name", s(u, "name"), "points", i(u, "achievement_points", 0),
                    "thumb_url", r.base() + "/images/users/" + s(u, "id") + ".png?w=128&h=128"));
        }
        return Res.ok(J.page(o("page", "leaderboards"), "user_ranks", "pagination", ranks, r.qi("user_rank_page", 1), 10));
    }

    // ---- billing: refused ----

    private Res unpaid(Req r, String what) {
        // Payments and group subscriptions are always refused here with 402: the coupon error says
        // "is invalid" when a coupon was sent, and otherwise that this server takes no payments.
        // On the real instance server, these paths take payments.
        if (st.user(r) == null) return Res.status(401, "not_logged_in");
        String coupon = find(r.json(), "coupon");
        String msg = coupon != null && !coupon.isEmpty() ? "is invalid" : "payments are not accepted by this server";
        return Res.json(402, o("status", false, "errors", o("coupon", J.el(List.of(msg))), what, null));
    }

    private Res noSubscription(Req r) {
        JsonObject u = self(r);
        if (u == null) return notYou(r);
        // Editing, updating or reactivating a subscription always answers 404
        // subscription_not_found to the owner in this stub, even when the user's record lists
        // subscriptions. The real instance server finds the user's subscriptions and acts on them.
        return Res.json(404, o("status", "false", "error", "subscription_not_found", "subscription", null));
    }

    // ---- comments, ratings, views ----

    private JsonObject commentInfo(JsonObject c) {
        JsonObject u = st.userById(s(c, "user_id", ""));
        String id = s(c, "id");
        return o("id", id, "user_id", s(c, "user_id"), "user_name", u == null ? "" : s(u, "name"),
                "user_thumb_url", "/images/users/" + s(c, "user_id") + ".png?w=64&h=64", "content", s(c, "content"),
                "date", s(c, "date"), "time_ago_in_words", Store.timeAgo(s(c, "date", "")), "status", s(c, "status", "approved"),
                "num_children", st.comments.stream().filter(x -> id.equals(s(x, "parent"))).count(),
                "likes", i(c, "likes", 0), "deslikes", i(c, "deslikes", 0), "rating", null);
    }

    private List<JsonObject> comments(Req r, String key, String parent) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.comments) {
            if (key.equals(s(c, "key")) && java.util.Objects.equals(parent, s(c, "parent"))) out.add(commentInfo(c));
        }
        return out;
    }

    private Res comment(Req r, String key, String id) {
        JsonObject c = null;
        for (JsonObject x : st.comments) if (key.equals(s(x, "key")) && id.equals(s(x, "id"))) c = x;
        if (c == null) return Res.status(404, "comment_not_found");
        if (r.method.equals("DELETE")) {
            JsonObject u = st.user(r);
            if (u == null || !s(u, "id").equals(s(c, "user_id"))) return Res.status(403, "forbidden");
            st.comments.remove(c);
            return Res.status(200, null);
        }
        return Res.ok(J.page(o("page", "comment", "comment", commentInfo(c)), "children", "pagination",
                comments(r, key, id), r.qi("children_page", 1), r.qi("children_limit", 10)));
    }

    private Res addComment(Req r, String key) {
        JsonObject u = st.user(r);
        if (u == null) return Res.status(401, "not_logged_in");
        String text = J.first(r.json(), "content", "value", "comment", "text");
        String parent = J.first(r.json(), "reply_id", "parent_id", "comment_id");
        if (text == null || text.isBlank()) return Res.status(422, "content_blank");
        String id = String.valueOf(st.nextId++);
        st.comments.add(o("id", id, "key", key, "parent", parent, "user_id", s(u, "id"), "content", text,
                "date", Store.fmt(System.currentTimeMillis()), "status", b(st.instance, "comment_moderation") ? "pending" : "approved"));
        return Res.ok(o("id", id, "status", "true"));
    }

    private String rating(Req r, String key) {
        Session s = st.session(r);
        return s == null ? null : st.ratings.get(s.userId + "|" + key);
    }

    private Res rate(Req r, String key) {
        Session s = st.session(r);
        if (s == null) return Res.status(401, "not_logged_in");
        String v = find(r.json(), "rating");
        if (v == null) return Res.status(422, "rating_missing");
        st.ratings.put(s.userId + "|" + key, v);
        int[] n = st.likes(key);
        return Res.ok(o("status", "true", "rating", v, "likes", n[0], "deslikes", n[1]));
    }

    private Res rateComment(Req r, String id) {
        if (st.session(r) == null) return Res.status(401, "not_logged_in");
        String v = String.valueOf(find(r.json(), "rating"));
        for (JsonObject c : st.comments) {
            if (!id.equals(s(c, "id"))) continue;
            String k = Store.isLike(v) ? "likes" : "deslikes";
            c.addProperty(k, i(c, k, 0) + 1);
            return Res.ok(o("status", "true", "likes", i(c, "likes", 0), "deslikes", i(c, "deslikes", 0)));
        }
        return Res.status(404, "comment_not_found");
    }

    /**
     * Playback statistics. A logged-in user's device (unique_token) counts as watching for
     * settings.active_view_seconds after its last view; a device beyond the user's max_devices gets 429.
     * Positions ("time", "statistics") and completion are kept per user for last_view_time and playlists.
     */
    private Res views(Req r, String key) {
        JsonObject body = r.json();
        String action = String.valueOf(find(body, "action"));
        long played = num(find(body, "played")), time = num(find(body, "time"));
        Session s = st.session(r);
        if (s != null) {
            long now = System.currentTimeMillis();
            JsonObject u = st.userById(s.userId);
            int max = i(u, "max_devices", st.setting("default_max_devices", 2));
            Map<String, Long> active = st.activeDevices.computeIfAbsent(s.userId, k -> new LinkedHashMap<>());
            active.values().removeIf(t -> t < now - st.setting("active_view_seconds", 120) * 1000L);
            if (!active.containsKey(s.unique) && active.size() >= max) {
                return Res.json(429, o("status", "false", "error", "too_many_devices", "max_devices", max));
            }
            active.put(s.unique, now);
            String pk = s.userId + "|" + key;
            if (action.equals("time")) st.positions.put(pk, played);
            if (action.equals("statistics")) st.positions.put(pk, time);
            JsonObject m = st.medias.get(key);
            int dur = i(m, "duration_in_seconds", 0);
            if ("true".equals(find(body, "completed")) || action.equals("ended")
                    || (dur > 0 && st.positions.getOrDefault(pk, 0L) >= dur - 3)) st.completed.add(pk);
        }
        if (action.equals("start")) st.viewCounts.merge(key, 1, Integer::sum);
        return Res.ok(o("status", "true"));
    }

    private static long num(String v) {
        try {
            return (long) Double.parseDouble(v);
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- quizzes ----

    private Res quiz(Req r, JsonObject m) {
        JsonObject info = st.mediaInfo(m, r);
        JsonArray qs = new JsonArray();
        for (JsonObject q : J.list(a(m, "questions"))) {
            JsonObject c = q.deepCopy();
            c.addProperty("collection", "questions");
            c.addProperty("type", "question");
            for (JsonObject av : J.list(a(c, "answers_values"))) av.remove("correct");
            qs.add(c);
        }
        info.add("questions", qs);
        Session s = st.session(r);
        JsonObject res = s == null ? null : st.quizResults.get(s.userId + "|" + s(m, "id"));
        return Res.ok(o("page", "quiz", "quiz", info, "answers", res == null ? new JsonArray() : res.get("_answers"),
                "quiz_result", res == null ? null : clean(res)));
    }

    private static JsonObject clean(JsonObject res) {
        JsonObject c = res.deepCopy();
        c.remove("_answers");
        return c;
    }

    private static final Pattern ANSWER = Pattern.compile(
            "quiz_result\\[quiz_attributes]\\[questions_attributes]\\[(\\d+)]\\[answers_attributes]\\[(\\d+)]\\[(\\w+)]");

    /** Scores a quiz answer form: each answer whose value is a correct option's text earns the question's score. */
    private Res answerQuiz(Req r) {
        Session s = st.session(r);
        if (s == null) return Res.status(401, "not_logged_in");
        JsonObject m = st.medias.get("quizzes/" + r.p[0]);
        if (m == null) return Res.status(404, "quiz_not_found");
        String rk = s.userId + "|" + s(m, "id");
        JsonObject prev = st.quizResults.get(rk);
        int attempts = prev == null ? 0 : i(prev, "num_attempts", 0);
        if (attempts >= i(m, "max_attempts", 1)) {
            return Res.json(422, o("status", false, "errors", o("quiz_result", o("FIELD", J.el(List.of("max attempts reached"))))));
        }
        JsonObject body = r.json();
        Map<String, JsonObject> answers = new TreeMap<>();
        for (String k : body.keySet()) {
            Matcher mt = ANSWER.matcher(k);
            if (mt.matches()) answers.computeIfAbsent(mt.group(1) + "." + mt.group(2), x -> new JsonObject()).add(mt.group(3), body.get(k));
        }
        int score = 0, total = 0;
        for (JsonObject q : J.list(a(m, "questions"))) total += i(q, "question_score", 0);
        JsonArray saved = new JsonArray();
        for (JsonObject ans : answers.values()) {
            for (JsonObject q : J.list(a(m, "questions"))) {
                if (!s(q, "id").equals(s(ans, "question_id"))) continue;
                for (JsonObject av : J.list(a(q, "answers_values"))) {
                    if (b(av, "correct") && s(av, "text").equals(s(ans, "value"))) score += i(q, "question_score", 0);
                }
            }
            saved.add(o("collection", "answers", "type", "answer", "id", String.valueOf(st.nextId++),
                    "question_id", s(ans, "question_id"), "value", s(ans, "value")));
        }
        JsonObject res = o("collection", "quiz_results", "id", String.valueOf(st.nextId++), "type", "quiz_result", "score", score,
                "status", score >= i(m, "min_score", 0) ? "approved" : "reproved", "num_attempts", attempts + 1,
                "max_attempts", attempts + 1 >= i(m, "max_attempts", 1), "score_percent", total == 0 ? 0 : 100.0 * score / total,
                "_answers", saved);
        st.quizResults.put(rk, res);
        return Res.ok(o("status", true, "score", score));
    }

    // ---- update check ----

    /** /app_update/APP_TYPE/VERSION: whether settings.latest_build has a newer build for that app type. */
    private Res update(Req r) {
        JsonObject latest = ob(ob(st.settings, "latest_build"), r.p[0]);
        if (latest == null) return Res.status(404, "unknown_app_type");
        int current, v = i(latest, "version", 0);
        try {
            current = Integer.parseInt(r.p[1]);
        } catch (NumberFormatException e) {
            return Res.status(400, "bad_version");
        }
        return Res.ok(o("status", v > current ? "true" : "false", "version", String.valueOf(v),
                "url", v > current ? r.base() + "/app_update/" + r.p[0] + "/latest.apk" : null));
    }

    /** The latest build's package: a placeholder file named after it. */
    private Res latestApk(Req r) {
        JsonObject latest = ob(ob(st.settings, "latest_build"), r.p[0]);
        if (latest == null) return Res.status(404, "unknown_app_type");
        // The body is a short text naming the app type and version, sent with the Android package
        // content type. It is not an installable build like the one the real update service sends.
        return new Res(200, "application/vnd.android.package-archive",
                ("placeholder package " + r.p[0] + " " + s(latest, "version")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}

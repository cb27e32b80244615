package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubserver.Http.Req;
import stubserver.Http.Res;

import static stubserver.J.a;
import static stubserver.J.b;
import static stubserver.J.i;
import static stubserver.J.o;
import static stubserver.J.ob;
import static stubserver.J.s;

/**
 * Part of the cloud server replacement: media and web files (HLS playlists over the committed
 * sample TS, WebVTT subtitles, placeholder PNG images, small HTML pages) and the other hosts the
 * app names: www.googleapis.com (YouTube live search), www.cloud-portal.example (app members),
 * instance-domains.example, cdn.epg-host.example (HDHomeRun guide), api.iugu.com (card tokens:
 * refused), drm.streamhost.example (DRM stream playlist) and, over http, the HDHomeRun lineup.
 */
final class MediaApi {
    private final Store st;

    MediaApi(Store st) {
        this.st = st;
    }

    /** The other hosts' paths and the tuner's; added before the cloud server's JSON paths. */
    void hostRoutes(Http.Router rt) {
        rt.add("any", "GET /lineup.json", this::lineup)
          .add("any", "GET /auto/*", r -> new Res(200, "video/mp2t", HdHomeRunTuner.live(st.videoTs, 300)))
          .add("youtube", "GET /youtube/v3/search", this::youtube)
          .add("epg", "GET /program-guide/*/guide.json", this::homeRunGuide)
          .add("epg", "GET /program-guide/*/thumb.png", r -> png(r.path, 160, 90))
          .add("portal", "GET /appmembers.json", this::appMembers)
          .add("domains", "GET /instance_domains.json", r -> Res.ok(o("apps", a(st.hosts, "instance_domains"))))
          .add("iugu", "POST /v1/payment_token", r -> Res.json(422, o("errors", "card tokens are not issued by this test server")))
          .add("drm", "GET /index.php", r -> m3u8(live()))
          .add("drm", "GET /live/*/index.m3u8", r -> m3u8(live()))
          .add("drm", "GET /seg/*", r -> new Res(200, "video/mp2t", st.videoTs))
          .add("drm", "GET /live/*/seg/*", r -> new Res(200, "video/mp2t", st.videoTs));
    }

    /** Media and web files of the cloud server; added after its JSON paths (the last one takes any item page). */
    void fileRoutes(Http.Router rt) {
        rt.add("cloud", "GET /*/*/playlist.m3u8", this::playlist)
          .add("cloud", "GET /*/*/seg/*", this::segment)
          .add("cloud", "GET /*/*/subtitles/*/retrieve", this::vtt)
          .add("cloud", "GET /archives/*/file", this::archiveFile)
          .add("cloud", "GET /images/**", r -> png(r.path + r.q("w") + r.q("h"), r.qi("w", 320), r.qi("h", 180)))
          .add("cloud", "GET /media/*", r -> r.p[0].startsWith("sample-audio") ? new Res(200, "video/mp2t", st.audioTs)
                  : r.p[0].startsWith("sample") ? new Res(200, "video/mp2t", st.videoTs) : Res.status(404, "not_found"))
          .add("cloud", "GET /smarttv/**", this::webApp)
          .add("cloud", "GET /urls/*", r -> htmlItem(r, "urls/" + r.p[0]))
          .add("cloud", "GET /pages/*", r -> htmlItem(r, "pages/" + r.p[0]))
          .add("cloud", "GET /*/*/play", this::webPlayer)
          .add("cloud", "GET /*/*", r -> htmlItem(r, r.p[0] + "/" + r.p[1]));
    }

    // ---- HLS ----

    private double seg() {
        return Double.parseDouble(s(st.settings, "segment_seconds", "2.046"));
    }

    private static Res m3u8(String body) {
        return Res.text(200, "application/vnd.apple.mpegurl", body);
    }

    /** VOD list of n copies of the sample, each after a discontinuity (the sample's timestamps restart). */
    private String vod(int n) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:3\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int k = 0; k < n; k++) sb.append(k > 0 ? "#EXT-X-DISCONTINUITY\n" : "").append("#EXTINF:").append(seg()).append(",\nseg/").append(k).append(".ts\n");
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }

    /** Live list: a window of settings.live_window_segments segments ending at the current time, sliding by clock. */
    private String live() {
        int window = st.setting("live_window_segments", 5);
        long last = (long) (System.currentTimeMillis() / (seg() * 1000)), first = last - window + 1;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:3\n#EXT-X-MEDIA-SEQUENCE:" + first
                + "\n#EXT-X-DISCONTINUITY-SEQUENCE:" + first + "\n");
        for (long k = first; k <= last; k++) {
            sb.append(k > first ? "#EXT-X-DISCONTINUITY\n" : "").append("#EXTINF:").append(seg()).append(",\n")
              .append("seg/").append(k).append(".ts\n");
        }
        return sb.toString();
    }

    /** playlist.m3u8 of a video, audio, event or channel; ?program= gives a past programme (catch-up). */
    private Res playlist(Req r) {
        String col = r.p[0], id = r.p[1], path = "/" + col + "/" + id + "/playlist.m3u8";
        if (r.q("signature") != null && !Crypto.verify(path, r.q("expires"), r.q("signature"))) {
            return Res.text(403, "text/plain", "invalid or expired signature");
        }
        if (col.equals("channels")) {
            JsonObject c = st.channels.get(id);
            if (c == null) return Res.status(404, "channel_not_found");
            if (r.q("program") == null) return StubServer.brokenPlaylist(id) ? m3u8("broken") : m3u8(live());
            JsonObject p = st.program(c, r.q("program"), r);
            long now = System.currentTimeMillis();
            if (p == null) return Res.status(404, "program_not_found");
            long start = p.get("_start").getAsLong(), end = Math.min(now, p.get("_end").getAsLong());
            if (!b(c, "has_dvr") || start > now) return Res.status(403, "catch_up_not_available");
            return m3u8(vod((int) Math.max(1, Math.ceil((end - start) / 1000.0 / seg()))));
        }
        JsonObject m = st.medias.get(col + "/" + id);
        if (m == null) return Res.status(404, "not_found");
        if (m.has("start") && java.time.Instant.parse(s(m, "start")).toEpochMilli() > System.currentTimeMillis())
            return Res.status(403, "event_not_started");
        return m3u8(vod((int) Math.max(1, Math.ceil(i(m, "duration_in_seconds", 30) / seg()))));
    }

    private Res segment(Req r) {
        JsonObject item = r.p[0].equals("channels") ? st.channels.get(r.p[1]) : st.medias.get(r.p[0] + "/" + r.p[1]);
        if (item == null) return Res.status(404, "not_found");
        boolean audio = b(item, "audio_only") || "audio".equals(s(item, "type"));
        return new Res(200, "video/mp2t", audio ? st.audioTs : st.videoTs);
    }

    private Res vtt(Req r) {
        JsonObject m = st.medias.get(r.p[0] + "/" + r.p[1]);
        for (JsonObject sub : J.list(a(m, "subtitles"))) {
            if (!s(sub, "id").equals(r.p[2])) continue;
            StringBuilder sb = new StringBuilder("WEBVTT\n\n");
            for (var cue : a(sub, "cues")) {
                JsonArray c = cue.getAsJsonArray();
                sb.append(ts(c.get(0).getAsInt())).append(" --> ").append(ts(c.get(1).getAsInt())).append('\n')
                  .append(c.get(2).getAsString()).append("\n\n");
            }
            return Res.text(200, "text/vtt; charset=utf-8", sb.toString());
        }
        return Res.status(404, "subtitle_not_found");
    }

    private static String ts(int sec) {
        return String.format("%02d:%02d:%02d.000", sec / 3600, sec / 60 % 60, sec % 60);
    }

    // ---- images ----

    private static final int[] PALETTE = {0x3949AB, 0x00897B, 0xE53935, 0x8E24AA, 0xF4511E, 0x43A047, 0x1E88E5, 0x6D4C41};

    /** A placeholder PNG: a colour picked from the key, with a darker frame; at most 640 pixels a side. */
    static Res png(String key, int w, int h) {
        double k = Math.min(1, 640.0 / Math.max(1, Math.max(w, h)));
        w = Math.max(1, (int) (w * k));
        h = Math.max(1, (int) (h * k));
        int rgb = PALETTE[Math.floorMod(String.valueOf(key).hashCode(), PALETTE.length)], dark = (rgb >> 1) & 0x7F7F7F;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + 3 * w];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = (x < 4 || y < 4 || x >= w - 4 || y >= h - 4) ? dark : rgb;
                    row[1 + 3 * x] = (byte) (c >> 16);
                    row[2 + 3 * x] = (byte) (c >> 8);
                    row[3 + 3 * x] = (byte) c;
                }
                z.write(row);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return new Res(200, "image/png", out.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- web pages ----

    private Res html(String title, String body) {
        return Res.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body style=\"background:" + s(st.instance, "color_body_bg") + ";color:" + s(st.instance, "color_body_font")
                + "\">" + body + "</body></html>");
    }

    /** The web page of an item: its HTML description (pages, urls) or its name, description and a play link. */
    private Res htmlItem(Req r, String key) {
        JsonObject m = st.medias.get(key);
        if (m == null && key.startsWith("channels/")) m = st.channels.get(key.substring(9));
        if (m == null) return Res.status(404, "not_found");
        String body = m.has("html_description") ? s(m, "html_description")
                : "<h1>" + s(m, "name") + "</h1><p>" + s(m, "description", "") + "</p><p><a href=\"/" + key + "/play\">Play</a></p>";
        if (m.has("page_items")) {
            StringBuilder sb = new StringBuilder("<h1>" + s(m, "name") + "</h1><ul>");
            for (JsonObject pi : J.list(a(m, "page_items"))) sb.append("<li>").append(s(pi, "page_item_type")).append(": ").append(s(pi, "page_item_text")).append("</li>");
            body = sb.append("</ul>").toString();
        }
        return html(s(m, "name"), body);
    }

    /** Web player: archives show their file, other items an HTML5 video of their playlist. */
    private Res webPlayer(Req r) {
        String key = r.p[0] + "/" + r.p[1];
        JsonObject m = st.medias.get(key);
        if (m == null) return Res.status(404, "not_found");
        if ("archive".equals(s(m, "type"))) {
            return html(s(m, "name"), "<h1>" + s(m, "name") + "</h1><iframe src=\"/" + key + "/file\" width=\"100%\" height=\"80%\"></iframe>"
                    + "<p><a href=\"/" + key + "/file\">" + s(m, "file_name") + "</a></p>");
        }
        return html(s(m, "name"), "<h1>" + s(m, "name") + "</h1><video src=\"/" + key + "/playlist.m3u8\" controls autoplay width=\"100%\"></video>");
    }

    private Res archiveFile(Req r) {
        JsonObject m = st.medias.get("archives/" + r.p[0]);
        if (m == null) return Res.status(404, "not_found");
        return html(s(m, "name"), s(m, "content", "")).header("Content-Disposition", "inline; filename=\"" + s(m, "file_name", "file.html") + "\"");
    }

    /** The full-screen web app (activities.WebviewActivity): the instance's menu as links. */
    private Res webApp(Req r) {
        StringBuilder sb = new StringBuilder("<h1>" + s(st.instance, "system_title") + "</h1><p>type: " + r.q("type") + "</p><ul>");
        for (JsonObject m : J.list(a(st.instance, "menu_items"))) {
            if (b(m, "available")) sb.append("<li><a href=\"").append(s(m, "url")).append("\">").append(s(ob(m, "menu_text"), "en")).append("</a></li>");
        }
        // The remote's keys arrive through emulateKeyboardListener: BACK (27) goes back, or leaves by about:blank.
        sb.append("</ul><p id=\"key\"></p><script>function emulateKeyboardListener(k){if(k!=27)document.getElementById('key').textContent='key '+k;"
                + "else if(history.length>1)history.back();else location.href='about:blank';}</script>");
        return html(s(st.instance, "system_title"), sb.toString());
    }

    // ---- other hosts ----

    /** YouTube Data API search for a channel's live video (eventType=live): the live video id the data gives the channel. */
    private Res youtube(Req r) {
        // Unlike the YouTube Data API, this search ignores the q, type, eventType, part and
        // maxResults parameters. Any channel that matches channelId and has a
        // youtube_live_video_id is listed, whatever the request asked for, and resultsPerPage is
        // always 5.
        JsonObject keys = ob(st.instance, "video_api_keys");
        if (r.q("key") == null || !r.q("key").equals(s(keys, "youtube_api_key"))) {
            // The real API's key error also carries an errors array and a status field inside
            // error, but this stub sends only code and message.
            return Res.json(400, o("error", o("code", 400, "message", "API key not valid. Please pass a valid API key.")));
        }
        JsonArray items = new JsonArray();
        for (JsonObject c : st.channels.values()) {
            if (String.valueOf(r.q("channelId")).equals(s(c, "live_stream_media_id")) && c.has("youtube_live_video_id")) {
                items.add(o("kind", "youtube#searchResult", "id", o("kind", "youtube#video", "videoId", s(c, "youtube_live_video_id")),
                        "snippet", o("channelId", s(c, "live_stream_media_id"), "title", s(c, "name"), "liveBroadcastContent", "live")));
            }
        }
        return Res.ok(o("kind", "youtube#searchListResponse", "pageInfo", o("totalResults", items.size(), "resultsPerPage", 5), "items", items));
    }

    private Res homeRunGuide(Req r) {
        JsonArray sched = a(ob(ob(st.hosts, "hdhomerun"), "guides"), r.p[0]);
        if (sched.size() == 0) return Res.status(404, "guide_not_found");
        JsonArray out = new JsonArray();
        for (LocalDate d : List.of(LocalDate.now().minusDays(1), LocalDate.now())) {
            for (JsonObject p : st.programs(r.p[0], sched, d, false, r)) {
                out.add(o("name", s(p, "title"), "description", s(p, "description"), "start_date", s(p, "start"), "end_date", s(p, "end")));
            }
        }
        return Res.json(200, out);
    }

    private Res lineup(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject c : J.list(a(ob(st.hosts, "hdhomerun"), "lineup"))) {
            JsonObject x = c.deepCopy();
            x.addProperty("URL", r.base() + "/auto/v" + s(c, "GuideNumber"));
            out.add(x);
        }
        return Res.json(200, out);
    }

    private Res appMembers(Req r) {
        JsonArray list = a(ob(st.hosts, "portals"), String.valueOf(r.q("portal_app_id")));
        if (list.size() == 0) return Res.status(404, "portal_not_found");
        List<JsonObject> all = new ArrayList<>(J.list(list));
        return Res.ok(J.page(o("page", "appmembers"), "instances", "pagination", all, r.qi("instance_page", 1), i(st.hosts, "portal_page_size", 10)));
    }
}

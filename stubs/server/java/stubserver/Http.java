package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the cloud server replacement: the request and answer of one HTTP exchange, and a router
 * matching "METHOD /path/with/*&#47;segments" patterns (one "*" per path segment, "**" for the rest).
 */
final class Http {
    private Http() {}

    /** One request: method, host (without port), raw path, query, cookies, body. */
    static final class Req {
        final String method, host, path, scheme;
        final Map<String, String> q = new LinkedHashMap<>();
        final Map<String, String> cookies = new LinkedHashMap<>();
        final HttpExchange ex;
        final byte[] body;
        String[] p = new String[0];
        private JsonObject json;

        Req(HttpExchange ex, boolean https) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase();
            String h = ex.getRequestHeaders().getFirst("Host");
            this.host = (h == null ? "localhost" : h.replaceAll(":\\d+$", "")).toLowerCase();
            this.scheme = https ? "https" : "http";
            this.path = ex.getRequestURI().getRawPath().replaceAll("//+", "/");
            parseForm(ex.getRequestURI().getRawQuery(), q);
            List<String> cs = ex.getRequestHeaders().get("Cookie");
            if (cs != null) for (String line : cs) for (String c : line.split(";")) {
                int i = c.indexOf('=');
                if (i > 0) cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
            }
            try (InputStream in = ex.getRequestBody()) {
                this.body = in.readAllBytes();
            }
        }

        String base() {
            return scheme + "://" + host;
        }

        String header(String k) {
            return ex.getRequestHeaders().getFirst(k);
        }

        String q(String k) {
            return q.get(k);
        }

        int qi(String k, int def) {
            try {
                return Integer.parseInt(q.get(k));
            } catch (Exception e) {
                return def;
            }
        }

        boolean qb(String k) {
            return "true".equalsIgnoreCase(q.get(k));
        }

        /** The body as a JSON object: a JSON body, or the fields of a form or multipart body. */
        JsonObject json() {
            if (json != null) return json;
            String type = String.valueOf(header("Content-Type")).toLowerCase();
            json = new JsonObject();
            try {
                if (type.startsWith("multipart/")) {
                    multipart(type).forEach(json::addProperty);
                } else if (type.startsWith("application/x-www-form-urlencoded")) {
                    Map<String, String> m = new LinkedHashMap<>();
                    parseForm(new String(body, StandardCharsets.UTF_8), m);
                    m.forEach(json::addProperty);
                } else if (body.length > 0) {
                    JsonElement e = J.GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonElement.class);
                    if (e.isJsonObject()) json = e.getAsJsonObject();
                }
            } catch (RuntimeException ignored) {
                // An unreadable body counts as empty; handlers then refuse with their own error.
            }
            return json;
        }

        /** Multipart fields by name; a file part's value is "file:NAME:SIZE". */
        private Map<String, String> multipart(String type) {
            Map<String, String> out = new LinkedHashMap<>();
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(header("Content-Type"));
            if (!bm.find()) return out;
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + bm.group(1)))) {
                int sep = part.indexOf("\r\n\r\n");
                if (sep < 0) continue;
                String heads = part.substring(0, sep), content = part.substring(sep + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(heads);
                if (!n.find()) continue;
                Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(heads);
                out.put(n.group(1), f.find() ? "file:" + f.group(1) + ":" + content.length()
                        : new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            return out;
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** One answer: status, content type, body, Set-Cookie values and other headers. */
    static final class Res {
        int status;
        String type;
        byte[] body;
        final List<String> cookies = new ArrayList<>();
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res json(int status, JsonElement e) {
            return new Res(status, "application/json; charset=utf-8", J.GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }

        static Res ok(JsonElement e) {
            return json(200, e);
        }

        /** {"status": "true"} or {"status": "false", "error": ...} with the given HTTP status. */
        static Res status(int code, String error) {
            return json(code, error == null ? J.o("status", "true") : J.o("status", "false", "error", error));
        }

        static Res text(int status, String type, String s) {
            return new Res(status, type, s.getBytes(StandardCharsets.UTF_8));
        }

        Res cookie(String c) {
            cookies.add(c);
            return this;
        }

        Res header(String k, String v) {
            headers.put(k, v);
            return this;
        }
    }

    interface Handler {
        Res handle(Req r) throws Exception;
    }

    /** Routes tried in the order added; the first whose method, host group and path match answers. */
    static final class Router {
        private record Route(String method, String group, Pattern pattern, Handler h) {}

        private final List<Route> routes = new ArrayList<>();

        /** spec: "GET /channels/*&#47;guide.json"; method "*" matches any; group names a host group. */
        Router add(String group, String spec, Handler h) {
            int sp = spec.indexOf(' ');
            StringBuilder re = new StringBuilder();
            for (String piece : spec.substring(sp + 1).split("(?=\\*)|(?<=\\*)")) {
                re.append(piece.equals("*") ? "([^/]+)" : Pattern.quote(piece));
            }
            String rx = re.toString().replace("([^/]+)([^/]+)", "(.+)");
            routes.add(new Route(spec.substring(0, sp), group, Pattern.compile(rx), h));
            return this;
        }

        Res dispatch(Req r, String group) throws Exception {
            boolean pathKnown = false;
            for (Route rt : routes) {
                if (!rt.group.equals(group) && !rt.group.equals("any")) continue;
                Matcher m = rt.pattern.matcher(r.path);
                if (!m.matches()) continue;
                pathKnown = true;
                String method = r.method.equals("HEAD") ? "GET" : r.method;
                if (!rt.method.equals("*") && !rt.method.equals(method)) continue;
                r.p = new String[m.groupCount()];
                for (int i = 0; i < r.p.length; i++) r.p[i] = decode(m.group(i + 1));
                return rt.h.handle(r);
            }
            return pathKnown ? Res.status(405, "method_not_allowed") : Res.status(404, "no_such_path");
        }
    }
}

package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubserver.Http.Req;
import stubserver.Http.Res;

/**
 * Stands for the app's cloud server (the instance server https://demotenant.streamhost.example that
 * com.telraren.eitvcloudapi.network.HttpRequester talks to) and for the other hosts the code names
 * (www.googleapis.com, www.cloud-portal.example, instance-domains.example, cdn.epg-host.example,
 * api.iugu.com, drm.streamhost.example, and the HDHomeRun tuner's http lineup). It answers every
 * path of network.requests.* from the JSON files in stubs/server/data, doing the work itself:
 * paging, search, PIN checks, sessions and cookies, activation codes, views with 429 past the
 * allowed devices, signed links, guides by the clock, HLS playlists over a committed sample TS.
 *
 * <p>Entry points (all static):
 * <ul>
 * <li>{@link #start()}: idempotent; HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80. If the ports
 *     are already held by another StubServer (another class loader, e.g. another Robolectric
 *     sandbox, or the standalone one), it uses that one through the control paths below.</li>
 * <li>{@link #stop()}, {@link #reset()} (reloads the data; forgets sessions, codes, views, unlocks),
 *     {@link #activateCode(String, String)} (stands for the user activating a device code on the
 *     web page), {@link #requests()} (the requests served since the last reset),
 *     {@link #breakChannel(String, int)} (a failing live stream, in this process only),
 *     {@link #failPath(String, int)} (a path answered 503 a number of times),
 *     {@link #main(String[])} (standalone, blocking).</li>
 * </ul>
 * start() also starts the HDHomeRun tuner stand-in ({@link HdHomeRunTuner}, UDP 127.0.0.1:65001).
 * System properties: stub.data (data folder, default stubs/server/data), stub.keystore (JKS,
 * password changeit, default target/stub-server.jks, made by stubs/server/make-keystore.sh),
 * stub.https.port (443), stub.http.port (80), stub.log (true: one line per request on stderr),
 * stub.hdhomerun (true: the instance is served with app_hdhomerun_enabled, read at start and reset),
 * stub.update (true: each app type's latest build is served one version above the data's, which is
 * the app's own, so the update check offers it; read at start and reset).
 *
 * <p>Control paths, on both ports and any host name: GET /stub/ping; GET or POST /stub/reset;
 * GET or POST /stub/activate?code=CODE&amp;email=EMAIL (the user's activation web page; without a
 * code it shows its form); GET /stub/requests (the requests served since the reset, one a line); GET /stub/fail?path=PATH&amp;times=N;
 * GET /stub/stop.
 *
 * <p>Standalone: javac -d /tmp/srv -cp GSON.jar $(find stubs/server/java -name '*.java'), then
 * java -cp /tmp/srv:GSON.jar stubserver.StubServer from the project root, then for example
 * curl --resolve demotenant.streamhost.example:443:127.0.0.1 --cacert CERT.pem
 * https://demotenant.streamhost.example/videos.json?media_page=2
 */
public final class StubServer {
    private record State(Store store, Http.Router router) {}

    private static HttpsServer httpsServer;
    private static HttpServer httpServer;
    private static HdHomeRunTuner tuner;
    private static ExecutorService pool;
    private static volatile State state;
    private static boolean remote;
    private static CountDownLatch stopped = new CountDownLatch(1);
    private static final boolean LOG = Boolean.getBoolean("stub.log");
    /** "METHOD URI" of each request served since the last reset, for tests. */
    private static final java.util.List<String> served = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Channel id to the number of its next live playlists served broken; cleared by reset. */
    private static final java.util.Map<String, Integer> broken = new java.util.concurrent.ConcurrentHashMap<>();
    /** Path to the number of its next requests answered 503; cleared by reset. */
    private static final java.util.Map<String, Integer> unavailable = new java.util.concurrent.ConcurrentHashMap<>();

    private StubServer() {}

    private static int httpsPort() {
        return Integer.getInteger("stub.https.port", 443);
    }

    private static int httpPort() {
        return Integer.getInteger("stub.http.port", 80);
    }

    public static synchronized void start() {
        if (httpsServer != null || remote) return;
        try {
            state = load();
            SSLContext ssl = sslContext();
            InetAddress lo = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            httpsServer = HttpsServer.create(new InetSocketAddress(lo, httpsPort()), 64);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
            httpsServer.createContext("/", ex -> handle(ex, true));
            httpsServer.setExecutor(pool);
            httpServer = HttpServer.create(new InetSocketAddress(lo, httpPort()), 64);
            httpServer.createContext("/", ex -> handle(ex, false));
            httpServer.setExecutor(pool);
            tuner = HdHomeRunTuner.start(lo, httpPort());
            // Started from a daemon thread so that the servers' dispatcher threads are daemons too.
            Thread starter = new Thread(() -> {
                httpsServer.start();
                httpServer.start();
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            stopped = new CountDownLatch(1);
        } catch (BindException e) {
            closeAll();
            if (!"stubserver".equals(call("/stub/ping"))) {
                throw new IllegalStateException("stub server: ports " + httpsPort() + "/" + httpPort() + " are taken", e);
            }
            remote = true;
        } catch (Exception e) {
            closeAll();
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (remote) {
            call("/stub/stop");
            remote = false;
            return;
        }
        closeAll();
        stopped.countDown();
    }

    private static void closeAll() {
        if (httpsServer != null) httpsServer.stop(0);
        if (httpServer != null) httpServer.stop(0);
        if (pool != null) pool.shutdownNow();
        if (tuner != null) tuner.stop();
        tuner = null;
        httpsServer = null;
        httpServer = null;
        pool = null;
    }

    /** Reloads the data files and forgets sessions, activation codes, views, PIN unlocks and comments added. */
    public static synchronized void reset() {
        if (remote) {
            call("/stub/reset");
        } else if (httpsServer != null) {
            try {
                state = load();
                served.clear();
                broken.clear();
                unavailable.clear();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Stands for the user's web page where a device code is typed in while logged in as {@code userEmail}.
     * Returns true when the code became activated; false for an unknown or expired code or user.
     */
    public static synchronized boolean activateCode(String code, String userEmail) {
        if (remote) {
            return String.valueOf(call("/stub/activate?code=" + URLEncoder.encode(code, StandardCharsets.UTF_8)
                    + "&email=" + URLEncoder.encode(userEmail, StandardCharsets.UTF_8))).contains("\"activated\"");
        }
        State s = state;
        if (s == null) throw new IllegalStateException("stub server not started");
        synchronized (s.store) {
            return s.store.activate(code, userEmail).equals("activated");
        }
    }

    /** A failing live stream: the channel's next {@code times} playlists are served as no HLS list (in-process server). */
    public static void breakChannel(String id, int times) {
        broken.put(id, times);
    }

    /** A server in trouble: the next {@code times} requests of the path (e.g. "/info.json") are answered 503. */
    public static void failPath(String path, int times) {
        if (remote) call("/stub/fail?path=" + URLEncoder.encode(path, StandardCharsets.UTF_8) + "&times=" + times);
        else unavailable.put(path, times);
    }

    /** Whether this playlist of the channel is served broken (counts it). */
    static boolean brokenPlaylist(String id) {
        Integer n = broken.remove(id);
        if (n != null && n > 1) broken.put(id, n - 1);
        return n != null;
    }

    /** The requests served since the last reset, each as "METHOD URI" (path and query). */
    public static java.util.List<String> requests() {
        return remote ? java.util.List.of(String.valueOf(call("/stub/requests")).split("\n")) : java.util.List.copyOf(served);
    }

    public static void main(String[] args) throws Exception {
        start();
        if (remote) {
            System.err.println("A stub server already listens on 127.0.0.1:" + httpsPort() + "/" + httpPort());
            return;
        }
        System.out.println("Stub server on https://127.0.0.1:" + httpsPort() + " and http://127.0.0.1:" + httpPort()
                + " (data " + dataDir().toAbsolutePath() + ")");
        stopped.await();
    }

    private static Path dataDir() {
        return Path.of(System.getProperty("stub.data", "stubs/server/data"));
    }

    private static State load() throws IOException {
        Store store = new Store(dataDir());
        Http.Router rt = new Http.Router();
        MediaApi media = new MediaApi(store);
        media.hostRoutes(rt);
        new CloudApi(store).routes(rt);
        media.fileRoutes(rt);
        return new State(store, rt);
    }

    private static SSLContext sslContext() throws Exception {
        Path ksPath = Path.of(System.getProperty("stub.keystore", "target/stub-server.jks"));
        if (!Files.exists(ksPath)) {
            throw new IOException("no key store at " + ksPath.toAbsolutePath() + ": run stubs/server/make-keystore.sh " + ksPath);
        }
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(ksPath)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        // The default provider's TLS: inside Robolectric that is Conscrypt, whose server side works there.
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Host group of a host name; names not listed are the instance server. */
    private static String group(String host) {
        // Unlike the real hosts, which are separate services, every name here reaches this one
        // loopback server, so only the request's Host header picks the route group. Any name not
        // listed falls to the instance server's routes.
        switch (host) {
            case "www.cloud-portal.example": return "portal";
            case "instance-domains.example": return "domains";
            case "www.googleapis.com": return "youtube";
            case "cdn.epg-host.example": return "epg";
            case "api.iugu.com": return "iugu";
            case "drm.streamhost.example": return "drm";
            default: return "cloud";
        }
    }

    private static void handle(HttpExchange ex, boolean https) {
        try {
            Req r = new Req(ex, https);
            Res res;
            Integer failing = unavailable.remove(r.path);
            if (failing != null && failing > 1) unavailable.put(r.path, failing - 1);
            if (r.path.startsWith("/stub/")) {
                res = control(r);
            } else if (failing != null) {
                res = Res.status(503, "unavailable");
            } else {
                State s = state;
                synchronized (s.store) {
                    res = s.router.dispatch(r, group(r.host));
                    // A session cookie the server no longer knows is emptied, which tells the app the session ended.
                    String t = r.cookies.get("remember_token_cloud");
                    if (t != null && !t.isEmpty() && !s.store.sessions.containsKey(t)
                            && res.cookies.stream().noneMatch(c -> c.startsWith("remember_token_cloud="))) {
                        Store.clearCookies(res);
                    }
                }
            }
            if (!r.path.startsWith("/stub/")) served.add(r.method + " " + ex.getRequestURI());
            if (LOG) System.err.println("stub " + res.status + " " + r.method + " " + r.scheme + "://" + r.host + ex.getRequestURI());
            write(ex, res, r.method.equals("HEAD"));
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                write(ex, Res.status(500, "server_error: " + t), false);
            } catch (IOException ignored) {
                // The client went away.
            }
        } finally {
            ex.close();
        }
    }

    private static void write(HttpExchange ex, Res res, boolean head) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", res.type);
        h.set("Cache-Control", "no-cache");
        for (String c : res.cookies) h.add("Set-Cookie", c);
        res.headers.forEach(h::set);
        byte[] body = res.body == null ? new byte[0] : res.body;
        if (head || body.length == 0) {
            ex.sendResponseHeaders(res.status, -1);
            return;
        }
        ex.sendResponseHeaders(res.status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Res control(Req r) {
        switch (r.path) {
            case "/stub/requests":
                return Res.text(200, "text/plain", String.join("\n", served));
            case "/stub/ping":
                return Res.text(200, "text/plain", "stubserver");
            case "/stub/reset":
                reset();
                return Res.status(200, null);
            case "/stub/fail":
                failPath(r.q("path"), Integer.parseInt(r.q("times")));
                return Res.status(200, null);
            case "/stub/stop": {
                Thread t = new Thread(StubServer::stop);
                t.setDaemon(true);
                t.start();
                return Res.status(200, null);
            }
            case "/stub/activate": {
                String code = r.q("code") != null ? r.q("code") : J.find(r.json(), "code");
                String email = r.q("email") != null ? r.q("email") : J.find(r.json(), "email");
                if (code == null) {
                    return Res.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><h1>Activate your TV</h1>"
                            + "<form method=\"post\" action=\"/stub/activate\">Code <input name=\"code\"> E-mail <input name=\"email\">"
                            + " <button>Activate</button></form></body></html>");
                }
                String result;
                synchronized (state.store) {
                    result = state.store.activate(code, email);
                }
                return Res.json(result.equals("activated") ? 200 : 404,
                        J.o("status", String.valueOf(result.equals("activated")), "code_status", result));
            }
            default:
                return Res.status(404, "not_found");
        }
    }

    /** GET on the http port of the server that holds the ports (maybe in another class loader); null if none answers. */
    private static String call(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort() + path).openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        }
    }
}

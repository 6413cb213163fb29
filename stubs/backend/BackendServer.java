// Stand-in for the app's backend (widget status, game REST endpoints, images) and a TOS-style object store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class BackendServer {
    private final JsonObject data;
    private final File imgDir;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Headers> headers = new ConcurrentHashMap<>();
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    /**
     * Objects are kept only in memory and are lost when the server stops, unlike TOS, which stores
     * them durably.
     */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final AtomicLong requests = new AtomicLong();

    private BackendServer(int port, File dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
        imgDir = new File(dataFile.getAbsoluteFile().getParentFile(), "img");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", guard(this::api));
        server.createContext("/img/", guard(this::image));
        server.createContext("/article/", guard(this::article));
        server.createContext("/", guard(this::store));
        server.setExecutor(pool);
        server.start();
    }

    public static BackendServer start(int port, File dataFile) throws IOException {
        return new BackendServer(port, dataFile);
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** Request headers of the last request to this path (e.g. "/api/game/action/report", "/bucket/key"), or null. */
    public Headers lastHeaders(String path) { return headers.get(path); }

    /** Request body of the last request to this path, or null. */
    public String lastBody(String path) { return bodies.get(path); }

    /** Bytes stored under bucket/key, or null. */
    public byte[] object(String bucket, String key) { return objects.get(bucket + "/" + key); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8760;
        File file = new File(args.length > 1 ? args[1] : "stubs/backend/data.json");
        System.out.println(start(port, file).url());
    }

    private HttpHandler guard(HttpHandler h) {
        return ex -> {
            try { h.handle(ex); }
            catch (Exception e) { send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); }
            finally { ex.close(); }
        };
    }

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        headers.put(path, ex.getRequestHeaders());
        bodies.put(path, body);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String byPackage = "/api/game/get_game_by_package/";
        JsonObject out;
        if (path.equals("/api/cyber/status") && method.equals("POST")) out = status(json(body));
        else if (path.equals("/api/game/game_guide_article_dialogue_list") && method.equals("GET"))
            out = recommend(game(q.get("mobile_game_id"), q.get("mobile_package_name")));
        else if (path.startsWith(byPackage) && method.equals("GET")) out = gameInfo(game(null, path.substring(byPackage.length())));
        else if (path.equals("/api/game/action/report") && method.equals("POST")) out = report(json(body));
        else { send(ex, 404, "application/json", bytes(fail(404, "no such api: " + method + " " + path))); return; }
        send(ex, 200, "application/json", bytes(out));
    }

    private JsonObject status(JsonObject req) {
        for (String f : List.of("user_id", "cyber_id", "time_stamp", "size", "operating_system"))
            if (str(req, f) == null || str(req, f).isEmpty()) return fail(40001, "missing " + f);
        if (!List.of("22", "42", "44").contains(str(req, "size"))) return fail(40002, "unsupported size " + str(req, "size"));
        JsonElement cyber = data.getAsJsonObject("cybers").get(str(req, "cyber_id"));
        if (cyber == null) return fail(40401, "unknown cyber_id " + str(req, "cyber_id"));
        JsonObject p = cyber.getAsJsonObject().deepCopy();
        for (String f : List.of("gif_url", "back_ground_url", "bubble_url")) absolute(p, f);
        return ok(p);
    }

    private JsonObject report(JsonObject req) {
        JsonElement pkg = req.get("package");
        String name = pkg != null && pkg.isJsonObject() ? str(pkg.getAsJsonObject(), "name") : null;
        if (name == null || !req.has("timestamp")) return fail(40001, "missing package.name or timestamp");
        return recommend(game(null, name));
    }

    private JsonObject game(String id, String pkg) {
        if (id == null && pkg == null) return null;
        for (JsonElement e : data.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            if ((id == null || id.equals(g.get("id").getAsString()))
                    && (pkg == null || g.getAsJsonArray("package_names").contains(new JsonPrimitive(pkg)))) return g;
        }
        return null;
    }

    private JsonObject recommend(JsonObject g) {
        if (g == null) return fail(40402, "unknown game");
        JsonObject p = new JsonObject();
        JsonArray articles = new JsonArray();
        for (JsonElement a : g.getAsJsonArray("article_list")) {
            JsonObject c = a.getAsJsonObject().deepCopy();
            absolute(c, "img");
            absolute(c, "url");
            articles.add(c);
        }
        p.add("article_list", articles);
        p.add("dialogue_list", g.get("dialogue_list"));
        return ok(p);
    }

    private JsonObject gameInfo(JsonObject g) {
        if (g == null) return fail(40402, "unknown game");
        JsonObject p = new JsonObject();
        for (String f : List.of("id", "name", "name_lan", "keyframe_name", "enable_watchdog")) if (g.has(f)) p.add(f, g.get(f));
        return ok(p);
    }

    private void image(HttpExchange ex) throws IOException {
        File f = new File(imgDir, new File(ex.getRequestURI().getPath()).getName());
        if (!f.isFile()) { send(ex, 404, "text/plain", bytesOf("no image")); return; }
        send(ex, 200, f.getName().endsWith(".gif") ? "image/gif" : "image/png", Files.readAllBytes(f.toPath()));
    }

    private void article(HttpExchange ex) throws IOException {
        String id = new File(ex.getRequestURI().getPath()).getName();
        for (JsonElement g : data.getAsJsonArray("games"))
            for (JsonElement a : g.getAsJsonObject().getAsJsonArray("article_list"))
                if (id.equals(str(a.getAsJsonObject(), "id"))) {
                    send(ex, 200, "text/html; charset=utf-8", bytesOf("<html><body><h1>" + str(a.getAsJsonObject(), "title")
                            + "</h1><p>" + str(a.getAsJsonObject(), "summary") + "</p></body></html>"));
                    return;
                }
        send(ex, 404, "text/plain", bytesOf("no article"));
    }

    // Path-style object store: /bucket/key. PUT stores the body (any length or chunked), GET returns it.
    private void store(HttpExchange ex) throws IOException {
        // Requests are accepted without checking any Authorization signature, unlike TOS, which
        // rejects unsigned requests to private buckets.
        String path = ex.getRequestURI().getPath(), requestId = "req-" + requests.incrementAndGet();
        ex.getResponseHeaders().set("x-tos-request-id", requestId);
        headers.put(path, ex.getRequestHeaders());
        int slash = path.indexOf('/', 1);
        if (slash < 0 || slash == path.length() - 1) { tosError(ex, 400, "InvalidObjectName", "bucket and key required", requestId); return; }
        String k = path.substring(1);
        // Only PUT and GET are served here, and every other method gets a 405, whereas TOS also
        // supports HEAD and DELETE on objects.
        if (ex.getRequestMethod().equals("PUT")) {
            byte[] b = ex.getRequestBody().readAllBytes();
            objects.put(k, b);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            types.put(k, type == null ? "application/octet-stream" : type);
            objectHeaders(ex, b);
            ex.sendResponseHeaders(200, -1);
        } else if (ex.getRequestMethod().equals("GET")) {
            byte[] b = objects.get(k);
            if (b == null) { tosError(ex, 404, "NoSuchKey", "The specified key does not exist.", requestId); return; }
            objectHeaders(ex, b);
            send(ex, 200, types.get(k), b);
        } else tosError(ex, 405, "MethodNotAllowed", "unsupported method " + ex.getRequestMethod(), requestId);
    }

    private void objectHeaders(HttpExchange ex, byte[] b) throws IOException {
        try {
            StringBuilder md5 = new StringBuilder("\"");
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) md5.append(String.format("%02x", x));
            ex.getResponseHeaders().set("ETag", md5.append('"').toString());
        } catch (java.security.NoSuchAlgorithmException e) { throw new IOException(e); }
        long c = -1; // CRC-64/ECMA-182 as TOS reports it (reflected, init and final xor all ones)
        for (byte x : b) { c ^= x & 0xff; for (int i = 0; i < 8; i++) c = (c >>> 1) ^ (0xC96C5795D7870F42L & -(c & 1)); }
        ex.getResponseHeaders().set("x-tos-hash-crc64ecma", Long.toUnsignedString(~c));
    }

    private void tosError(HttpExchange ex, int status, String code, String message, String requestId) throws IOException {
        JsonObject e = new JsonObject();
        e.addProperty("Code", code);
        e.addProperty("Message", message);
        e.addProperty("RequestId", requestId);
        e.addProperty("HostId", "127.0.0.1");
        send(ex, status, "application/json", bytes(e));
    }

    private void absolute(JsonObject o, String f) {
        String v = str(o, f);
        if (v != null && v.startsWith("/")) o.addProperty(f, url() + v);
    }

    private static JsonObject ok(JsonObject payload) { return envelope(0, null, null, payload); }

    private static JsonObject fail(int errorCode, String message) { return envelope(1, errorCode, message, null); }

    private static JsonObject envelope(int code, Integer errorCode, String message, JsonObject payload) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error_code", errorCode == null ? 0 : errorCode);
        o.addProperty("error_message", message == null ? "" : message);
        o.add("payload", payload);
        return o;
    }

    private static String str(JsonObject o, String f) {
        JsonElement e = o.get(f);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static JsonObject json(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) { return new JsonObject(); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] bytes(JsonObject o) { return bytesOf(o.toString()); }

    private static byte[] bytesOf(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}

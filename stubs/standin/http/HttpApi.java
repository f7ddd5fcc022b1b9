package standin.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.StandInServer;

/**
 * Stand-in server (not the vendor's): its HTTP API. Every endpoint is a POST under the base path;
 * plain endpoints take and answer BaseModel JSON, encrypted ones take the Base64 RSA text of a JSON
 * object (server key) and answer {"encrypt": Base64 RSA text of the BaseModel JSON} made with the
 * public key the session's login sent. A login sets cookie SESSION; GET file/NAME serves stored
 * files.
 */
public final class HttpApi {

    /** How an endpoint takes its body and answers. */
    enum Kind {
        /** plain JSON body, no session, plain answer */
        PLAIN,
        /** no body, session needed, plain answer */
        SESSION,
        /** encrypted JSON body (or none), session needed, encrypted answer */
        ENCRYPTED,
        /** multipart body, session needed, encrypted answer */
        MULTIPART
    }

    interface Handler {
        /** Does the work and answers the BaseModel JSON. */
        JsonObject handle(Call call) throws Exception;
    }

    private static final class Route {
        final Kind kind;
        final Handler handler;

        Route(Kind kind, Handler handler) {
            this.kind = kind;
            this.handler = handler;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final Store store;
    private final String basePath;
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;

    /**
     * @param address  where to listen
     * @param basePath path of the API base URL, e.g. "/"
     */
    public HttpApi(Store store, InetSocketAddress address, String basePath) throws IOException {
        this.store = store;
        this.basePath = basePath.endsWith("/") ? basePath : basePath + "/";
        UserEndpoints.routes(this);
        LoveEndpoints.routes(this);
        FriendEndpoints.routes(this);
        GroupEndpoints.routes(this);
        AppEndpoints.routes(this);
        // replies go out at once (no Nagle delay between header and body writes)
        if (System.getProperty("sun.net.httpserver.nodelay") == null) {
            System.setProperty("sun.net.httpserver.nodelay", "true");
        }
        server = HttpServer.create(address, 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
    }

    void route(String path, Kind kind, Handler handler) {
        routes.put(path, new Route(kind, handler));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            path = path.startsWith(basePath) ? path.substring(basePath.length()) : path.replaceFirst("^/", "");
            byte[] body = readAll(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("file/")) {
                file(ex, path.substring("file/".length()));
                return;
            }
            Route route = routes.get(path);
            if (route == null || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, GSON.toJson(Call.fail(Codes.NOT_FOUND, "接口不存在")));
                return;
            }
            send(ex, 200, answer(ex, path, route, body));
        } catch (Exception e) {
            StandInServer.log("error on " + ex.getRequestURI() + ": " + e);
            e.printStackTrace();
            send(ex, 500, GSON.toJson(Call.fail(500, "服务器错误")));
        } finally {
            ex.close();
        }
    }

    /** The reply text of a routed POST. */
    private String answer(HttpExchange ex, String path, Route route, byte[] raw) throws Exception {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        synchronized (store) {
            Store.Session session = store.sessions.get(sessionToken(ex.getRequestHeaders().getFirst("Cookie")));
            if (route.kind != Kind.PLAIN && (session == null || !store.users.containsKey(session.uid))) {
                StandInServer.log(path + ": not logged in");
                return GSON.toJson(Call.fail(Codes.NOT_LOGGED_IN, "未登录或登录已失效，请重新登录"));
            }
            JsonObject body = new JsonObject();
            Multipart form = null;
            JsonObject refusal = null;
            if (route.kind == Kind.MULTIPART) {
                form = new Multipart(ex.getRequestHeaders().getFirst("Content-Type"), raw);
            } else if (!text.isEmpty()) {
                JsonElement parsed = parse(route.kind == Kind.ENCRYPTED ? decrypt(text) : text);
                if (parsed != null && parsed.isJsonObject()) {
                    body = parsed.getAsJsonObject();
                } else {
                    refusal = Call.fail(Codes.BAD_REQUEST, "请求数据无法解析");
                }
            }
            Call call = new Call(store, session, body, form);
            JsonObject reply = refusal != null ? refusal : route.handler.handle(call);
            StandInServer.log(path + (call.user == null ? "" : " " + call.user.mobile)
                    + (route.kind == Kind.ENCRYPTED ? " " + shorten(body.toString()) : "")
                    + " -> " + reply.get("code") + " " + reply.get("msg"));
            if (call.newSession != null) {
                ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + call.newSession + "; Path=/");
            }
            String json = GSON.toJson(reply);
            if (route.kind == Kind.ENCRYPTED || route.kind == Kind.MULTIPART) {
                if (session.clientKey == null) {
                    return json;
                }
                JsonObject result = new JsonObject();
                result.addProperty("encrypt", Rsa.encrypt(json, session.clientKey));
                return GSON.toJson(result);
            }
            return json;
        }
    }

    private static String shorten(String text) {
        return text.length() > 200 ? text.substring(0, 200) + "..." : text;
    }

    /** The text of an encrypted body, or null when it cannot be decrypted. */
    private String decrypt(String base64) {
        try {
            return Rsa.decrypt(base64, store.keys.getPrivate());
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonElement parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JsonParser().parse(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String sessionToken(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split("[;,]")) {
            String p = part.trim();
            if (p.startsWith("SESSION=")) {
                return p.substring("SESSION=".length());
            }
        }
        return null;
    }

    private void file(HttpExchange ex, String name) throws IOException {
        byte[] data;
        synchronized (store) {
            data = store.files.get(name);
        }
        if (data == null) {
            send(ex, 404, GSON.toJson(Call.fail(Codes.NOT_FOUND, "文件不存在")));
            return;
        }
        String lower = name.toLowerCase();
        ex.getResponseHeaders().set("Content-Type", lower.endsWith(".amr") ? "audio/amr"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".png") ? "image/png" : "application/octet-stream");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

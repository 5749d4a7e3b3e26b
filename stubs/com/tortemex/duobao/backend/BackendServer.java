// Stand-in for the app's backend server (not the real one): HTTP, routing and request signing.
package com.tortemex.duobao.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public class BackendServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The endpoints that answer plain JSON objects instead of {code, data}. */
    private static final Set<String> OLDER = Set.of("register", "sendValidateCode", "modifyPassword");

    /** An endpoint: from the request's parameters and the caller's address to its data (null: no data). */
    private interface Endpoint {
        JsonElement call(Params p, String remoteIp, long now);
    }

    /** A request's parameters: by name (the first of each; absent ones read as "") and, in order, for the signature. */
    static final class Params {
        final Map<String, String> byName = new HashMap<>();
        final List<String[]> pairs = new ArrayList<>();

        String get(String name) {
            return byName.getOrDefault(name, "");
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final Store store;
    private final String base;
    private final Map<String, Endpoint> api = new HashMap<>();

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(Integer.parseInt(args[0]));
        System.out.println("[backend] stand-in server listening on " + server.base);
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        // -Dbackend.seed=<file> starts from other data than seed.json.
        String seedFile = System.getProperty("backend.seed");
        InputStream in = seedFile != null ? new FileInputStream(seedFile)
                : Objects.requireNonNull(BackendServer.class.getResourceAsStream("seed.json"), "seed.json is not on the class path");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            store = new Store(JsonParser.parseReader(r).getAsJsonObject(), base, System.currentTimeMillis(),
                    Long.getLong("backend.drawDelayMs", 180000L));
        }
        routes();
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void routes() {
        Store s = store;
        api.put("hotProducts", (p, ip, now) -> s.hotProducts());
        api.put("banner", (p, ip, now) -> s.banners());
        api.put("currentUsers", (p, ip, now) -> s.currentUsers());
        api.put("newestIssues", (p, ip, now) -> s.announced(null, p.get("pageNum")));
        api.put("historyIssues", (p, ip, now) -> s.announced(p.get("pId"), p.get("pageNum")));
        api.put("duobaoRecords", (p, ip, now) -> s.records(p.get("issueId"), p.get("pageNum")));
        api.put("rechargeRecords", (p, ip, now) -> s.rechargeRecords(p.get("uId"), p.get("pageNum")));
        api.put("duobaoNotes", (p, ip, now) -> s.notes(p.get("uId"), p.get("pageNum"), false));
        api.put("winRecords", (p, ip, now) -> s.notes(p.get("uId"), p.get("pageNum"), true));
        api.put("newWinCount", (p, ip, now) -> s.newWinCount(p.get("uId"), p.get("timeStamp")));
        api.put("orderInfo", (p, ip, now) -> s.orderInfo(p.get("orderId"), p.get("uId")));
        api.put("userInfo", (p, ip, now) -> s.userJson(s.user(p.get("uId"))));
        api.put("receiptAddress", (p, ip, now) -> s.address(p.get("uId")));
        api.put("cities", (p, ip, now) -> s.cities(p.get("level"), p.get("code")));
        api.put("login", (p, ip, now) -> s.login(p.get("userData"), ip, now));
        api.put("logout", (p, ip, now) -> null);
        api.put("addReceiptAddress", (p, ip, now) -> {
            s.addAddress(p.get("uId"), p.get("addConsigInfo"));
            return null;
        });
        api.put("updateReceiptAddress", (p, ip, now) -> {
            s.updateAddress(p.get("uId"), p.get("updateConsigInfo"), p.get("consigRid"));
            return null;
        });
        api.put("rechargeOrder", (p, ip, now) -> s.rechargeOrder(p.get("uId"), p.get("payPrice"), ip, now));
        api.put("postOrder", (p, ip, now) -> s.postOrder(p.get("uId"), p.get("payType"), p.get("pList"), ip, now));
        api.put("checkStatus", (p, ip, now) -> s.checkStatus(p.get("uId"), p.get("pList")));
        api.put("productIssueStatus", (p, ip, now) -> s.issueStatus(p.get("pId"), p.get("issueId"), p.get("uId")));
        api.put("newIssueInfo", (p, ip, now) -> s.newIssueInfo(p.get("pList")));
        api.put("register", (p, ip, now) -> s.register(p.get("email"), p.get("password"), p.get("nickName"), now));
        api.put("sendValidateCode", (p, ip, now) -> s.sendValidateCode(p.get("email")));
        api.put("modifyPassword", (p, ip, now) -> s.modifyPassword(p.get("email"), p.get("newPassword"), p.get("validateCode")));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/") && api.containsKey(path.substring(5))) {
                serveApi(ex, path.substring(5));
            } else if (path.matches("/img/(product|head|banner)/[A-Za-z0-9_-]+\\.png")) {
                send(ex, 200, "image/png", Images.png(path));
            } else if (path.equals("/download/IfengDuobao.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", Images.apk());
            } else if (path.equals("/download/latest")) {
                ex.getResponseHeaders().set("Location", base + "/download/IfengDuobao.apk");
                send(ex, 302, "text/plain; charset=utf-8", new byte[0]);
            } else if (path.equals("/wxpay/notify") && ex.getRequestMethod().equals("POST")) {
                String prepayId = params(ex).get("prepayid");
                JsonObject answer;
                synchronized (store) {
                    long now = System.currentTimeMillis();
                    store.tick(now);
                    answer = guarded(() -> {
                        store.wxPaid(prepayId, now);
                        return null;
                    });
                }
                send(ex, 200, JSON, utf8(GSON.toJson(answer)));
            } else {
                String page = null;
                if (path.startsWith("/client/")) {
                    synchronized (store) {
                        store.tick(System.currentTimeMillis());
                        page = Pages.render(store, path.substring(8), params(ex));
                    }
                }
                if (page != null) send(ex, 200, "text/html; charset=utf-8", utf8(page));
                else send(ex, 404, "text/plain; charset=utf-8", utf8("404 Not Found"));
            }
        } catch (IllegalArgumentException e) { // a malformed %-escape
            send(ex, 400, JSON, utf8(GSON.toJson(Store.obj("code", 201, "message", "参数错误"))));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, JSON, utf8("{\"code\":500,\"message\":\"服务器内部错误\"}"));
        } finally {
            ex.close();
        }
    }

    private void serveApi(HttpExchange ex, String name) throws IOException {
        Params p = params(ex);
        String remoteIp = p.get("clientIp").isEmpty() ? ex.getRemoteAddress().getAddress().getHostAddress() : p.get("clientIp");
        JsonElement answer;
        synchronized (store) {
            long now = System.currentTimeMillis();
            store.tick(now);
            int refusal = name.equals("currentUsers") ? 0
                    : !store.appId.equals(p.get("appId")) ? 102
                    : !sign(p.pairs, store.appKey).equals(p.get("sign")) ? 101 : 0;
            String why = refusal == 102 ? "未知的应用" : "签名错误";
            if (refusal == 0) answer = OLDER.contains(name) ? api.get(name).call(p, remoteIp, now)
                    : guarded(() -> api.get(name).call(p, remoteIp, now));
            else if (name.equals("register")) answer = Store.obj("status", 4, "message", why);
            else answer = OLDER.contains(name) ? Store.obj("message", why) : Store.obj("code", refusal, "message", why);
        }
        send(ex, 200, JSON, utf8(GSON.toJson(answer)));
    }

    /** {"code":0,"data":...} (no data when the action gives null), or the failure it raised. */
    private static JsonObject guarded(Supplier<JsonElement> action) {
        try {
            JsonElement data = action.get();
            return data == null ? Store.obj("code", 0) : Store.obj("code", 0, "data", data);
        } catch (Store.Fail f) {
            return Store.obj("code", f.code, "message", f.getMessage());
        }
    }

    /**
     * The query's and the form body's parameters, decoded as UTF-8. A parameter without "=" is what the app's
     * form encoder makes of a null value: it reads as "null".
     */
    private static Params params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Params p = new Params();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "null" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            p.pairs.add(new String[]{name, value});
            p.byName.putIfAbsent(name, value);
        }
        return p;
    }

    /**
     * The app's signature: the parameters other than sign, sorted by name (stable, case-sensitive), joined as
     * "name=value&" with raw values, then the key; upper-case hex MD5 of that text in UTF-8.
     */
    static String sign(List<String[]> pairs, String key) {
        List<String[]> sorted = new ArrayList<>(pairs);
        sorted.sort(Comparator.comparing((String[] a) -> a[0]));
        StringBuilder text = new StringBuilder();
        for (String[] a : sorted) if (!a[0].equals("sign")) text.append(a[0]).append('=').append(a[1]).append('&');
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(utf8(text.append(key).toString()));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

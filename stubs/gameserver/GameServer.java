// Stand-in for the game's red-envelope server and its event/config (heartbeat) server: one small
// HTTP server on a loopback port, serving every path of the toolbox contract under /v1. Each
// user's state is kept in memory and every reply is computed from the request and that state.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.milefen.gaming.ServerConfig;
import com.milefen.gaming.utils.ConfigTracker;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameServer {
    private static final String BUNDLED_CONFIG = "/gameserver/config.json";
    private static final String SHARE_IMAGE = "/gameserver/share.png";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Set<String> PATHS = Set.of("/login", "/wxlogin", "/report", "/re/claim", "/re/claim/multiple",
            "/re/open", "/re/multiple", "/re/withdraw", "/re/records", "/mission/complete", "/mission/multiple",
            "/achievement/accept", "/signin", "/turntable/login");

    /** A refusal: becomes {"code": code, "msg": msg, "data": {"cause": msg}}. */
    private static class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static class Envelope {
        long id;
        User owner;
        String scene;
        int amount;
        boolean opened;
    }

    private static class User {
        final int uid;
        final long created = System.currentTimeMillis();
        int balance;
        final Map<String, Integer> claimed = new HashMap<>(); // "day|scene" -> claims
        final Map<String, Integer> opened = new HashMap<>();  // "day|scene" -> opens
        Envelope lastOpened;
        boolean lastDoubled;
        final List<JsonObject> records = new ArrayList<>();
        final Set<String> missionsDone = new HashSet<>();     // "day|key"
        final Set<String> missionsDoubled = new HashSet<>();  // "day|key"
        final Set<String> achievementsDone = new HashSet<>(); // "day|key"
        String lastSignin;
        JsonObject wxUserInfo;

        User(int uid) {
            this.uid = uid;
        }
    }

    private final HttpServer server;
    private final JsonObject config;
    private final byte[] shareImage;
    private final Map<String, User> users = new HashMap<>();
    private final Map<Long, Envelope> envelopes = new HashMap<>();
    private int nextUid = 1000;
    private long nextReid = 1;
    private int nextOrder = 1;
    private final List<JsonObject> reports = new ArrayList<>();

    public GameServer(int port, String configPath) {
        try {
            byte[] text = configPath == null ? resource(BUNDLED_CONFIG) : Files.readAllBytes(Paths.get(configPath));
            config = JsonParser.parseString(new String(text, StandardCharsets.UTF_8)).getAsJsonObject();
            shareImage = resource(SHARE_IMAGE);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/v1/", this::handle);
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = GameServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing resource " + name);
            return in.readAllBytes();
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public synchronized JsonObject lastReport() {
        return reports.isEmpty() ? null : reports.get(reports.size() - 1);
    }

    /**
     * Every report received, oldest first.
     */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8070;
        GameServer gs = new GameServer(port, args.length > 1 ? args[1] : null);
        gs.start();
        System.out.println(gs.getUrl());
    }

    // ---- HTTP plumbing ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/v1".length());
            String method = ex.getRequestMethod();
            if (path.equals("/user/share") && method.equals("GET")) {
                if (appKeyKnown(query(ex).get("key"))) {
                    send(ex, 200, "image/png", shareImage);
                } else {
                    reply(ex, 403, refusal(403, "unknown app key"));
                }
            } else if (!PATHS.contains(path)) {
                reply(ex, 404, refusal(404, "no such path: /v1" + path));
            } else if (!method.equals("POST")) {
                reply(ex, 405, refusal(405, "use POST"));
            } else {
                JsonObject out;
                try {
                    JsonElement req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    if (!req.isJsonObject()) throw new Refusal(1, "request body is not a JSON object");
                    out = route(path, req.getAsJsonObject(), query(ex).get("key"));
                } catch (Refusal r) {
                    out = refusal(r.code, r.getMessage());
                } catch (JsonParseException e) {
                    out = refusal(1, "request body is not JSON");
                }
                reply(ex, 200, out);
            }
        } catch (RuntimeException e) {
            reply(ex, 500, refusal(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return map;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("data", data);
        return o;
    }

    private static JsonObject refusal(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        JsonObject data = new JsonObject();
        data.addProperty("cause", msg);
        o.add("data", data);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A whole number field, or null when absent; anything else is a refusal. */
    private static Long num(JsonObject o, String key) throws Refusal {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        try {
            return e.getAsJsonPrimitive().getAsBigDecimal().longValueExact();
        } catch (RuntimeException x) {
            throw new Refusal(1, key + " is not a whole number: " + e);
        }
    }

    private static String today() {
        return LocalDate.now().toString(); // local yyyy-MM-dd
    }

    // ---- rules ----

    private boolean appKeyKnown(String ak) {
        return ak != null && config.getAsJsonArray("appKeys").contains(new JsonPrimitive(ak));
    }

    private JsonObject route(String path, JsonObject req, String queryKey) throws Refusal {
        String ak = req.has("ak") ? str(req, "ak") : queryKey;
        if (path.equals("/report")) reports.add(req);
        if (!appKeyKnown(ak)) throw new Refusal(403, "unknown app key: " + ak);
        if (path.equals("/report")) return ok(config.getAsJsonObject("remote").deepCopy());
        if (!path.equals("/login")) { // every other POST path is signed
            Long ts = num(req, "ts");
            String expected = ConfigTracker.sign(String.format("%s%s%s%s", ak, ts, str(req, "uid"), str(req, "yldid")),
                    new String(ServerConfig.secretBytes));
            if (!expected.equals(str(req, "token"))) throw new Refusal(401, "bad token");
        }
        String yldid = str(req, "yldid");
        if (yldid == null || yldid.isEmpty()) throw new Refusal(1, "missing yldid");
        User u = users.get(yldid);
        if (u == null) {
            u = new User(nextUid++);
            users.put(yldid, u);
        }
        switch (path) {
            case "/login": return login(u);
            case "/wxlogin": return wxLogin(u, req, ak);
            case "/re/claim": return claim(u, req, 1);
            case "/re/claim/multiple": return claim(u, req, confInt("multiple", 2));
            case "/re/open": return open(u, req);
            case "/re/multiple": return doubleLast(u, req);
            case "/re/withdraw": return withdraw(u, req);
            case "/re/records": return records(u);
            case "/mission/complete": return mission(u, req, false);
            case "/mission/multiple": return mission(u, req, true);
            case "/achievement/accept": return achievement(u, req);
            case "/signin": return signin(u);
            case "/turntable/login": return turntable();
            default: throw new Refusal(1, "unknown path: " + path);
        }
    }

    private JsonObject conf() {
        return config.getAsJsonObject("conf");
    }

    private int confInt(String key, int def) {
        JsonElement e = conf().getAsJsonObject("config").get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    private JsonObject login(User u) throws Refusal {
        if (confInt("switch", 1) == 0) throw new Refusal(-200, "red envelopes are switched off");
        JsonObject conf = conf().deepCopy();
        JsonObject signin = conf.has("signin") ? conf.getAsJsonObject("signin") : new JsonObject();
        if (u.lastSignin != null) signin.addProperty("lastDate", u.lastSignin);
        signin.addProperty("multipled", false);
        conf.add("signin", signin);
        JsonObject d = new JsonObject();
        d.addProperty("uid", u.uid);
        d.addProperty("balance", u.balance);
        d.addProperty("interval", System.currentTimeMillis() - u.created);
        d.addProperty("nickName", u.wxUserInfo != null ? u.wxUserInfo.get("nickname").getAsString() : "player" + u.uid);
        if (u.wxUserInfo != null) d.add("wxUserInfo", u.wxUserInfo.deepCopy());
        d.add("conf", conf);
        return ok(d);
    }

    private JsonObject wxLogin(User u, JsonObject req, String ak) throws Refusal {
        String code = str(req, "code");
        if (code == null || code.isEmpty()) throw new Refusal(1, "missing WeChat auth code");
        String nick = "wx_" + code;
        int sex = Math.floorMod(code.hashCode(), 2) + 1; // 1 male, 2 female, fixed per code
        String head = getUrl() + "/v1/user/share?key=" + ak + "&uid=" + u.uid;
        JsonObject info = new JsonObject();
        info.addProperty("nickname", nick);
        info.addProperty("sex", sex);
        info.addProperty("headimgurl", head);
        u.wxUserInfo = info;
        JsonObject d = new JsonObject();
        d.addProperty("nickName", nick);
        d.addProperty("sex", sex);
        d.addProperty("headimgurl", head);
        return ok(d);
    }

    private JsonObject claim(User u, JsonObject req, int count) throws Refusal {
        int level;
        try {
            level = Integer.parseInt(String.valueOf(str(req, "level")).trim());
        } catch (NumberFormatException e) {
            throw new Refusal(1, "level is not a number: " + str(req, "level"));
        }
        if (level < 0) throw new Refusal(1, "negative level");
        String scene = str(req, "placekey") == null ? "" : str(req, "placekey");
        String key = today() + "|" + scene;
        int limit = config.get("dailyLimit").getAsInt();
        int claims = u.claimed.getOrDefault(key, 0);
        JsonObject d = new JsonObject();
        if (claims >= limit) {
            d.addProperty("hasRe", false);
            d.addProperty("toremain", 0);
        } else {
            JsonObject env = config.getAsJsonObject("envelope");
            int amount = (env.get("base").getAsInt() + env.get("step").getAsInt() * level) * count;
            Envelope e = new Envelope();
            e.id = nextReid++;
            e.owner = u;
            e.scene = scene;
            e.amount = amount;
            envelopes.put(e.id, e);
            u.claimed.put(key, claims + 1);
            d.addProperty("hasRe", true);
            d.addProperty("reid", e.id);
            d.addProperty("toremain", limit - (claims + 1));
        }
        d.addProperty("num", level + 1);
        if (count > 1) d.addProperty("count", count);
        return ok(d);
    }

    private JsonObject credited(User u, int amount, boolean withBuff) {
        u.balance += amount;
        JsonObject d = new JsonObject();
        d.addProperty("amount", amount);
        d.addProperty("balance", u.balance);
        if (withBuff) {
            JsonObject buff = new JsonObject();
            int opened = 0; // envelopes opened today, over all scenes
            for (Map.Entry<String, Integer> e : u.opened.entrySet()) {
                if (e.getKey().startsWith(today() + "|")) opened += e.getValue();
            }
            buff.addProperty("opened", opened);
            d.add("buff", buff);
        }
        return d;
    }

    private JsonObject open(User u, JsonObject req) throws Refusal {
        Long reid = num(req, "reid");
        Envelope e = reid == null ? null : envelopes.get(reid);
        if (e == null || e.owner != u) throw new Refusal(1, "no such red envelope");
        if (e.opened) throw new Refusal(1, "red envelope already opened");
        e.opened = true;
        u.opened.merge(today() + "|" + e.scene, 1, Integer::sum);
        u.lastOpened = e;
        u.lastDoubled = false;
        return ok(credited(u, e.amount, true));
    }

    private JsonObject doubleLast(User u, JsonObject req) throws Refusal {
        Long reid = num(req, "reid");
        if (u.lastOpened == null || reid == null || u.lastOpened.id != reid) {
            throw new Refusal(1, "not the last opened red envelope");
        }
        if (u.lastDoubled) throw new Refusal(1, "already doubled");
        u.lastDoubled = true;
        return ok(credited(u, u.lastOpened.amount, true));
    }

    private JsonObject withdraw(User u, JsonObject req) throws Refusal {
        Long amount = num(req, "amount");
        if (amount == null) throw new Refusal(1, "missing amount");
        if (amount <= 0) throw new Refusal(1, "amount must be positive");
        if (amount > u.balance) throw new Refusal(1, "amount above the balance");
        u.balance -= amount;
        String orderNo = String.format("WD%06d", nextOrder++);
        JsonObject rec = new JsonObject();
        rec.addProperty("orderId", orderNo);
        rec.addProperty("amount", amount);
        rec.addProperty("time", System.currentTimeMillis());
        rec.addProperty("status", 0);
        rec.addProperty("desc", str(req, "desc") != null ? str(req, "desc") : "withdrawal");
        u.records.add(rec);
        JsonObject d = new JsonObject();
        d.addProperty("orderNo", orderNo);
        d.addProperty("amount", amount);
        d.addProperty("balance", u.balance);
        return ok(d);
    }

    private JsonObject records(User u) {
        JsonArray arr = new JsonArray();
        for (JsonObject r : u.records) arr.add(r.deepCopy());
        JsonObject d = new JsonObject();
        d.add("record", arr);
        return ok(d);
    }

    private JsonObject find(String list, String key) {
        if (key == null) return null;
        for (JsonElement e : conf().getAsJsonArray(list)) {
            if (key.equals(str(e.getAsJsonObject(), "key"))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject mission(User u, JsonObject req, boolean doubling) throws Refusal {
        String key = str(req, "placekey");
        JsonObject item = find("missions", key);
        if (item == null) throw new Refusal(1, "unknown mission: " + key);
        String done = today() + "|" + key;
        if (doubling) {
            if (!u.missionsDone.contains(done)) throw new Refusal(1, "mission not completed today");
            if (!u.missionsDoubled.add(done)) throw new Refusal(1, "mission already doubled today");
        } else if (!u.missionsDone.add(done)) {
            throw new Refusal(1, "mission already completed today");
        }
        return ok(credited(u, item.get("amount").getAsInt(), false));
    }

    private JsonObject achievement(User u, JsonObject req) throws Refusal {
        String key = str(req, "placekey");
        JsonObject item = find("achievements", key);
        if (item == null) throw new Refusal(1, "unknown achievement: " + key);
        if (!u.achievementsDone.add(today() + "|" + key)) throw new Refusal(1, "achievement already accepted today");
        return ok(credited(u, item.get("amount").getAsInt(), false));
    }

    private JsonObject signin(User u) throws Refusal {
        String day = today();
        if (day.equals(u.lastSignin)) throw new Refusal(1, "already signed in today");
        u.lastSignin = day;
        return ok(credited(u, config.get("signinAmount").getAsInt(), false));
    }

    private JsonObject turntable() {
        LocalDate now = LocalDate.now();
        JsonObject conf = new JsonObject();
        conf.add("config", config.getAsJsonObject("turntable").deepCopy());
        JsonObject d = new JsonObject();
        d.addProperty("sd", now.toString());
        d.addProperty("ed", now.plusDays(6).toString());
        d.add("conf", conf);
        return ok(d);
    }
}

// Stands in for the field-sales server behind Constants.BASE_URL (SalesService): company data from
// seed.json, what the app sends kept in memory, JSON answers in the shapes the app reads.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves every /api/ path from one synchronized handler: POST bodies are parsed as JSON or as form
 * fields, then route() picks the answer by method and path, mostly wrapped in a response object.
 * Only login and version work without a bearer token, which login issues and keeps in memory; each
 * login, and each POST that passes the token check, is recorded for received(). Transactions, new
 * shops and password changes alter the in-memory seed data, and the report, visit and transaction
 * views are computed from the stored transactions against the current clock. Any exception gives a
 * 500 fail answer.
 */
public class SalesServer implements HttpHandler {
    private static final Gson GSON = new Gson();
    private final HttpServer http;
    private final JsonObject seed;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    private final List<JsonObject> transactions = new ArrayList<>();

    private SalesServer(int port, JsonObject seed) throws IOException {
        this.seed = seed;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
    }

    public static SalesServer start(int port, String seedPath) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        SalesServer server = new SalesServer(port, new JsonParser().parse(text).getAsJsonObject());
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        SalesServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/server/seed.json");
        System.out.println(server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Bodies (JSON, or form fields as JSON) posted to a path such as "transaction" or "user/logs", oldest first. */
    public synchronized List<JsonObject> received(String path) {
        List<JsonObject> list = received.get(path);
        return list == null ? new ArrayList<JsonObject>() : new ArrayList<>(list);
    }

    /** Stored transactions as sent, plus id, user_id and created_at, oldest first. */
    public synchronized List<JsonObject> transactions() {
        return new ArrayList<>(transactions);
    }

    /** A seed user by userID or id, as kept now (password, clients). */
    public synchronized JsonObject user(String key) {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "userID").equals(key) || str(u, "id").equals(key)) return u;
        }
        return null;
    }

    /** A shop by id, as kept now. */
    public synchronized JsonObject shop(String id) {
        for (JsonElement e : seed.getAsJsonArray("shops")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/api/", "");
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            JsonObject body = new JsonObject();
            if (ex.getRequestMethod().equals("POST")) {
                String text = read(ex.getRequestBody());
                body = text.trim().startsWith("{") ? new JsonParser().parse(text).getAsJsonObject()
                        : GSON.toJsonTree(params(text)).getAsJsonObject();
            }
            route(ex, ex.getRequestMethod(), path, q, body);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, wrap(obj("status", "fail", "message", e.toString())));
        }
    }

    private void route(HttpExchange ex, String method, String path, Map<String, String> q, JsonObject body) throws IOException {
        if (path.equals("login")) {
            remember(path, body);
            JsonObject u = user(str(body, "userID"));
            if (u == null || !str(u, "password").equals(str(body, "password"))) {
                send(ex, 401, wrap(obj("status", "fail", "message", "Invalid credentials")));
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, str(u, "userID"));
            send(ex, 200, wrap(obj("status", "success", "data", obj("user_id", str(u, "userID"),
                    "user_name", str(u, "name"), "token", token, "is_reports", str(u, "is_reports"), "type", str(u, "type")))));
            return;
        }
        if (path.equals("version")) {
            if (q.get("version") == null) {
                send(ex, 400, obj("message", "version is required"));
                return;
            }
            JsonObject v = seed.getAsJsonObject("version");
            String latest = str(v, "latest");
            send(ex, 200, obj("status", "success", "data", obj("update_available", compare(q.get("version"), latest) < 0,
                    "update_type", v.get("major").getAsBoolean() ? "major" : "minor", "version", latest)));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        JsonObject user = auth == null ? null : user(tokens.get(auth.trim().replaceFirst("^Bearer\\s*", "")));
        if (user == null) {
            send(ex, 401, wrap(obj("status", "fail", "message", "Invalid or expired token, please login again")));
            return;
        }
        if (method.equals("POST")) remember(path, body);
        String uid = str(user, "userID");
        String[] p = path.split("/");
        if (method.equals("GET") && path.equals("products")) {
            send(ex, 200, wrap(obj("status", "success", "message", "Products", "data", obj("categories", seed.get("categories")))));
        } else if (method.equals("GET") && path.equals("beatplan")) {
            send(ex, 200, shopList(user, user.getAsJsonArray("beatplan"), q, null));
        } else if (method.equals("GET") && path.equals("client")) {
            send(ex, 200, shopList(user, user.getAsJsonArray("clients"), q, q.get("text")));
        } else if (method.equals("GET") && p[0].equals("transaction")) {
            JsonObject member = p.length == 3 ? teamMember(user, p[1]) : user;
            if (member == null) {
                send(ex, 404, wrap(obj("message", "Not a team member")));
                return;
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : page(txns(str(member, "userID"), p.length == 3 ? p[2] : null, q.get("date")), q)) {
                list.add(txnView(t));
            }
            send(ex, 200, wrap(obj("status", "success", "message", "Transactions: " + list.size(), "data", GSON.toJsonTree(list))));
        } else if (path.equals("transaction") || path.equals("makeofflinetransaction.php")) {
            JsonObject t = body.deepCopy();
            if (str(t, "formDetails").startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : new JsonParser().parse(str(t, "formDetails")).getAsJsonObject().entrySet()) {
                    t.add(e.getKey(), e.getValue());
                }
            }
            if (!t.has("type")) t.addProperty("type", "ORDER");
            if (!t.has("client_id")) t.addProperty("client_id", first(t, "shopId", "shop_id"));
            String type = str(t, "type");
            if (shop(str(t, "client_id")) == null || !type.matches("ORDER|PAYMENT|STOCK")) {
                send(ex, 200, wrap(obj("status", "failed", "message", "Unknown client or transaction type")));
                return;
            }
            t.addProperty("id", "" + (transactions.size() + 1));
            t.addProperty("user_id", uid);
            t.addProperty("created_at", now());
            transactions.add(t);
            send(ex, 200, wrap(obj("status", "success", "message", type + " saved")));
        } else if (method.equals("GET") && p[0].equals("team")) {
            if (p.length == 1) {
                List<JsonObject> users = new ArrayList<>();
                if (user.has("team")) {
                    for (JsonElement e : user.getAsJsonArray("team")) {
                        JsonObject m = user(e.getAsString());
                        users.add(obj("id", str(m, "id"), "userID", str(m, "userID"), "name", str(m, "name")));
                    }
                }
                if (users.isEmpty()) send(ex, 404, wrap(obj("message", "No team members")));
                else send(ex, 200, wrap(obj("status", "success", "users", GSON.toJsonTree(users))));
                return;
            }
            JsonObject member = teamMember(user, p[1]);
            if (member == null) send(ex, 404, wrap(obj("message", "Not a team member")));
            else send(ex, 200, shopList(member, member.getAsJsonArray("beatplan"), q, null));
        } else if (method.equals("GET") && p[0].equals("targets") && p.length > 1) {
            JsonObject targets = p.length == 3 ? get(seed, "targets", "client", p[2]) : get(seed, "targets", p[1], uid);
            if (targets == null) {
                send(ex, 404, wrap(obj("message", "No targets set")));
                return;
            }
            JsonArray data = new JsonArray();
            for (Map.Entry<String, JsonElement> e : targets.entrySet()) {
                data.add(obj("KPI", e.getKey(), "value", e.getValue().getAsString()));
            }
            send(ex, 200, wrap(obj("status", "success", "data", data)));
        } else if (method.equals("GET") && path.startsWith("reports/user")) {
            JsonObject member = p.length == 3 ? teamMember(user, p[2]) : user;
            JsonObject targets = member == null ? null : get(seed, "targets", str(member, "type").toLowerCase(), str(member, "userID"));
            if (targets == null) {
                send(ex, 404, wrap(obj("message", "No report for this user")));
                return;
            }
            List<String> users = new ArrayList<>(Collections.singletonList(str(member, "userID")));
            if (member.has("team")) {
                for (JsonElement e : member.getAsJsonArray("team")) users.add(e.getAsString());
            }
            JsonArray data = new JsonArray();
            for (Map.Entry<String, JsonElement> e : targets.entrySet()) {
                long target = num(e.getValue());
                long achieved = achieved(e.getKey(), users, null);
                data.add(obj("title", e.getKey(), "kpi_data", rows(target, achieved), "graph", obj("target", target,
                        "projection", projection(achieved), "achieved", achieved, "balance", Math.max(0, target - achieved))));
            }
            send(ex, 200, wrap(obj("status", "success", "last_updated", now(), "data", data)));
        } else if (method.equals("GET") && path.startsWith("reports/client/")) {
            JsonObject shop = null;
            for (JsonElement e : seed.getAsJsonArray("shops")) {
                if (str(e.getAsJsonObject(), "code").equals(p[2])) shop = e.getAsJsonObject();
            }
            JsonObject targets = get(seed, "targets", "client", p[2]);
            if (shop == null || targets == null) {
                send(ex, 404, wrap(obj("message", "No report for this client")));
                return;
            }
            JsonArray kpi = new JsonArray();
            for (Map.Entry<String, JsonElement> e : targets.entrySet()) {
                kpi.add(obj("title", e.getKey(), "items", rows(num(e.getValue()), achieved(e.getKey(), null, str(shop, "id")))));
            }
            send(ex, 200, wrap(obj("status", "success", "data", obj("name", str(shop, "shopName"), "last_updated", now(), "kpi", kpi))));
        } else if (method.equals("GET") && p[0].equals("incentive-plan")) {
            JsonElement plan = get(seed, p.length == 2 ? "booster" : "incentive").get(uid);
            if (plan == null) send(ex, 404, wrap(obj("message", "No " + (p.length == 2 ? "booster" : "incentive") + " plan this month")));
            else send(ex, 200, wrap(obj("status", "success", "data", plan)));
        } else if (path.equals("user/password")) {
            if (!str(user, "password").equals(str(body, "old_password"))) {
                send(ex, 200, wrap(obj("status", "fail", "error", "Old password is incorrect")));
                return;
            }
            user.addProperty("password", str(body, "new_password"));
            send(ex, 200, wrap(obj("status", "success", "message", "Password changed successfully")));
        } else if (path.equals("addnewshop.php") || path.equals("updateshop.php")) {
            JsonObject shop = shop(str(body, "id"));
            String[] keys = {"shopName", "owner", "address", "email", "contact1", "contact2", "loc"};
            if (shop == null) {
                shop = obj(keys[0], "", keys[1], "", keys[2], "", keys[3], "", keys[4], "", keys[5], "", keys[6], "");
                shop.addProperty("id", "" + (seed.getAsJsonArray("shops").size() + 1));
                shop.addProperty("code", String.format("C%03d", seed.getAsJsonArray("shops").size() + 1));
                seed.getAsJsonArray("shops").add(shop);
                user.getAsJsonArray("clients").add(str(shop, "id"));
            }
            for (String k : keys) {
                if (body.has(k)) shop.add(k, body.get(k));
            }
            send(ex, 200, wrap(obj("status", "success", "message", "Shop saved", "id", str(shop, "id"))));
        } else if (method.equals("POST") && path.equals("getPrevData.php")) {
            Calendar from = Calendar.getInstance();
            from.add(Calendar.DAY_OF_MONTH, -6);
            String since = new SimpleDateFormat("yyyy-MM-dd").format(from.getTime());
            JsonArray data = new JsonArray();
            for (JsonObject t : txns(uid, null, null)) {
                if (str(t, "created_at").compareTo(since) >= 0) data.add(txnView(t));
            }
            send(ex, 200, wrap(obj("status", "success", "message", "Transactions: " + data.size(), "data", data)));
        } else if (method.equals("POST") && path.equals("user/logs")) {
            send(ex, 200, obj("status", "success", "message", "Saved"));
        } else if (method.equals("POST") && path.matches("updatelocation.php|maketransaction.php")) {
            send(ex, 200, wrap(obj("status", "success", "message", "Saved")));
        } else {
            send(ex, 404, wrap(obj("message", "Not found: " + method + " " + path)));
        }
    }

    private void remember(String path, JsonObject body) {
        if (!received.containsKey(path)) received.put(path, new ArrayList<JsonObject>());
        received.get(path).add(body.deepCopy());
    }

    // The user's shops (ids) narrowed by text, paged, each with its visit; visited counts the whole list.
    private JsonObject shopList(JsonObject owner, JsonArray ids, Map<String, String> q, String text) {
        List<JsonObject> all = new ArrayList<>();
        int visited = 0;
        for (JsonElement id : ids) {
            JsonObject s = shop(id.getAsString());
            String words = (str(s, "shopName") + "\n" + str(s, "owner") + "\n" + str(s, "address")).toLowerCase();
            if (text != null && !words.contains(text.toLowerCase())) continue;
            JsonObject v = s.deepCopy();
            v.addProperty("type", "Online");
            v.addProperty("is_visited", "0");
            v.addProperty("deviation", "-");
            List<JsonObject> mine = txns(str(owner, "userID"), str(s, "id"), null);
            JsonObject last = mine.isEmpty() ? null : mine.get(0);
            if (last != null && str(last, "created_at").startsWith(now().substring(0, 10))) {
                String[] loc = str(s, "loc").split(",");
                v.addProperty("is_visited", "1");
                v.addProperty("visited_at", str(last, "created_at"));
                if (last.has("latitude")) v.addProperty("deviation", Math.round(meters(Double.parseDouble(loc[0]),
                        Double.parseDouble(loc[1]), last.get("latitude").getAsDouble(), last.get("longitude").getAsDouble())) + " m");
                visited++;
            }
            all.add(v);
        }
        List<JsonObject> page = page(all, q);
        return wrap(obj("status", "success", "current_page", "" + Math.max(1, q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1),
                "visited", "" + visited, "message", page.isEmpty() ? "No shops found" : "Shops found: " + page.size(),
                "data", GSON.toJsonTree(page)));
    }

    // Transactions, newest first, of a user (null: any) at a client (null: any) up to a yyyy-MM-dd date.
    private List<JsonObject> txns(String userId, String clientId, String date) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = transactions.size() - 1; i >= 0; i--) {
            JsonObject t = transactions.get(i);
            if ((userId == null || userId.equals(str(t, "user_id"))) && (clientId == null || clientId.equals(str(t, "client_id")))
                    && (date == null || str(t, "created_at").substring(0, 10).compareTo(date) <= 0)) list.add(t);
        }
        return list;
    }

    private JsonObject txnView(JsonObject t) {
        JsonArray orders = new JsonArray(), stock = new JsonArray(), payments = new JsonArray();
        String type = str(t, "type");
        if (type.equals("PAYMENT")) {
            payments.add(obj("id", str(t, "id"), "mode", str(t, "mode"), "ref_num", str(t, "ref_num"), "amount", str(t, "amount"),
                    "bank", str(t, "bank"), "chq_date", str(t, "date")));
        } else if (t.has("data")) {
            for (JsonElement e : t.getAsJsonArray("data")) {
                if (!e.isJsonObject()) continue;
                JsonObject line = e.getAsJsonObject();
                JsonObject product = product(seed.getAsJsonArray("categories"), str(line, "product_id"));
                if (type.equals("ORDER")) orders.add(obj("quantity", str(line, "quantity"), "comment", str(line, "comments"), "product", product));
                else stock.add(obj("quantity", str(line, "value"), "product", product));
            }
        }
        return obj("id", str(t, "id"), "type", type, "client", obj("name", str(shop(str(t, "client_id")), "shopName")),
                "orders", orders, "stock", stock, "payments", payments);
    }

    private JsonObject product(JsonArray categories, String id) {
        for (JsonElement c : categories) {
            for (JsonElement p : c.getAsJsonObject().getAsJsonArray("products")) {
                if (str(p.getAsJsonObject(), "id").equals(id)) return p.getAsJsonObject();
            }
            JsonObject found = product(c.getAsJsonObject().getAsJsonArray("childs"), id);
            if (found != null) return found;
        }
        return null;
    }

    // This month's total of a KPI (seed "kpis": transaction type and the field summed, or "count")
    // over the given users' transactions (null: all) at a client (null: all).
    private long achieved(String kpi, List<String> users, String clientId) {
        JsonObject rule = get(seed, "kpis", kpi);
        String month = now().substring(0, 7);
        long total = 0;
        for (JsonObject t : txns(null, clientId, null)) {
            if (!str(t, "created_at").startsWith(month) || !str(t, "type").equals(str(rule, "type"))
                    || (users != null && !users.contains(str(t, "user_id")))) continue;
            String field = str(rule, "sum");
            if (field.equals("count")) total++;
            else if (t.has(field)) total += num(t.get(field));
            else if (t.has("data")) {
                for (JsonElement e : t.getAsJsonArray("data")) {
                    if (e.isJsonObject() && e.getAsJsonObject().has(field)) total += num(e.getAsJsonObject().get(field));
                }
            }
        }
        return total;
    }

    // Achieved scaled from the days gone to the whole month.
    private static long projection(long achieved) {
        Calendar c = Calendar.getInstance();
        return achieved * c.getActualMaximum(Calendar.DAY_OF_MONTH) / c.get(Calendar.DAY_OF_MONTH);
    }

    private static JsonArray rows(long target, long achieved) {
        String arrow = projection(achieved) >= target ? "up" : "down";
        JsonArray rows = new JsonArray();
        rows.add(obj("title", "Target", "value", "" + target, "arrow", ""));
        rows.add(obj("title", "Achieved", "value", "" + achieved, "arrow", arrow));
        rows.add(obj("title", "Balance", "value", "" + Math.max(0, target - achieved), "arrow", ""));
        rows.add(obj("title", "Projection", "value", "" + projection(achieved), "arrow", arrow));
        return rows;
    }

    // The user itself or one of the user's team, by id or userID.
    private JsonObject teamMember(JsonObject user, String key) {
        JsonObject m = user(key);
        if (m == null) return null;
        if (m == user) return m;
        return user.has("team") && user.getAsJsonArray("team").contains(m.get("userID")) ? m : null;
    }

    private static List<JsonObject> page(List<JsonObject> all, Map<String, String> q) {
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : Integer.MAX_VALUE;
        int page = Math.max(1, q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1);
        long from = (long) (page - 1) * limit;
        return from >= all.size() ? new ArrayList<JsonObject>() : all.subList((int) from, (int) Math.min(all.size(), from + limit));
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static JsonObject wrap(JsonObject inner) {
        return obj("response", inner);
    }

    private static JsonObject get(JsonObject o, String... keys) {
        for (String k : keys) {
            if (o == null || !o.has(k)) return null;
            o = o.getAsJsonObject(k);
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static String first(JsonObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k)) return str(o, k);
        }
        return "";
    }

    private static long num(JsonElement e) {
        try {
            return Math.round(Double.parseDouble(e.getAsString().trim()));
        } catch (RuntimeException ignored) {
            return 0;
        }
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, JsonObject answer) throws IOException {
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

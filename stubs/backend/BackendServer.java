/*
 * Stands in for the app's backend server, which cannot be had: a small HTTP+JSON server (JDK
 * com.sun.net.httpserver, Gson) keeping its data in memory, seeded from backend/data.json.
 * Every call is POST /<endpoint> with a JSON body and answers JSON; "{base}" in stored urls is
 * replaced by this server's own address.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

public class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final Map<String, Function<JsonObject, Object>> API = new HashMap<>();
    static final Map<String, byte[]> FILES = new HashMap<>();
    static final int PAGE = 10;
    static HttpServer server;
    static JsonObject db;
    static int seq = 10000;

    public static void main(String[] a) throws InterruptedException {
        start(a.length > 0 ? Integer.parseInt(a[0]) : 8765);
        Thread.currentThread().join();
    }

    public static synchronized void start(int port) {
        if (server != null) return;
        try {
            load();
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/", BackendServer::handle);
            RoomsApi.register(s);
            s.setExecutor(Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            System.out.println("backend: listening on http://127.0.0.1:" + port + "/");
        } catch (BindException e) {
            System.out.println("backend: port " + port + " is taken, using the server already there");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The seed data, with "ago"/"agoContent" (seconds back) turned into "temps"/"tempContent" (unix seconds, as strings). */
    static void load() throws IOException {
        db = JsonParser.parseReader(new InputStreamReader(BackendServer.class.getClassLoader()
                .getResourceAsStream("backend/data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String k : db.keySet())
            if (db.get(k).isJsonArray())
                for (JsonElement e : db.getAsJsonArray(k)) {
                    if (!e.isJsonObject()) continue;
                    JsonObject o = e.getAsJsonObject();
                    for (String[] t : new String[][]{{"ago", "temps"}, {"agoContent", "tempContent"}})
                        if (o.has(t[0])) o.addProperty(t[1], String.valueOf(now() - o.remove(t[0]).getAsLong()));
                }
        register();
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String type = "application/json; charset=utf-8";
        int code = 200;
        byte[] out;
        try {
            if (FILES.containsKey(path)) {
                out = FILES.get(path);
                type = "image/jpeg";
            } else if (path.startsWith("img/")) {
                out = png(path);
                type = "image/png";
            } else {
                String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject b = in.isBlank() ? new JsonObject() : JsonParser.parseString(in).getAsJsonObject();
                Function<JsonObject, Object> f = API.get(path);
                Object r;
                if (f == null) {
                    code = 404;
                    r = obj("error", "unknown endpoint " + path);
                } else {
                    synchronized (BackendServer.class) {
                        r = f.apply(b);
                    }
                }
                if (r instanceof Fail) {
                    code = 400;
                    r = obj("error", ((Fail) r).msg);
                }
                String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
                out = GSON.toJson(r).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = GSON.toJson(obj("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
            System.out.println("backend: " + path + " failed: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static class Fail {
        final String msg;

        Fail(String msg) {
            this.msg = msg;
        }
    }

    /** A plain one-colour picture for every seeded image url. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 255) / 255f, 0.5f, 0.8f)));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return o.toByteArray();
    }

    // ---- data helpers (also used by RoomsApi) ----

    public static synchronized JsonArray arr(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    public static List<JsonObject> all(String name) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(name)) l.add(e.getAsJsonObject());
        return l;
    }

    public static JsonObject find(String name, Object id) {
        for (JsonObject o : all(name)) if (s(o, "id").equals(String.valueOf(id))) return o;
        return null;
    }

    public static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int i(JsonObject o, String k) {
        try {
            return (int) Double.parseDouble(s(o, k));
        } catch (Exception e) {
            return 0;
        }
    }

    static boolean is(JsonObject o, String k) {
        String v = s(o, k);
        return v.equals("true") || v.equals("1");
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n + 1 < kv.length; n += 2)
            o.add((String) kv[n], kv[n + 1] instanceof JsonElement ? (JsonElement) kv[n + 1] : GSON.toJsonTree(kv[n + 1]));
        return o;
    }

    /** Appends o to the named list, giving it an id and a time when it has none. */
    public static JsonObject add(String name, JsonObject o) {
        if (!o.has("id")) o.addProperty("id", ++seq);
        if (!o.has("temps")) o.addProperty("temps", String.valueOf(now()));
        arr(name).add(o);
        return o;
    }

    /** Ids given as a JSON array or a comma-separated string. */
    static Set<String> ids(JsonObject b, String k) {
        Set<String> r = new LinkedHashSet<>();
        JsonElement e = b.get(k);
        if (e == null || e.isJsonNull()) return r;
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) r.add(x.getAsString());
        else for (String x : e.getAsString().split(",")) if (!x.trim().isEmpty()) r.add(x.trim());
        return r;
    }

    static JsonArray list(List<JsonObject> l) {
        JsonArray r = new JsonArray();
        l.forEach(r::add);
        return r;
    }

    /** A user as others see it: without the private key, which only login and account give its owner. */
    public static JsonObject user(Object id) {
        JsonObject u = find("users", id);
        if (u == null) return null;
        JsonObject r = u.deepCopy();
        r.remove("privatekey");
        return r;
    }

    static JsonObject post(JsonObject p) {
        if (p == null) return null;
        JsonObject r = p.deepCopy();
        r.add("user", user(s(p, "user")));
        r.addProperty("comments", count("comments", "post", s(p, "id")));
        return r;
    }

    /** The comments whose field k (news or post) is v, each with its user. */
    static JsonArray commentsOf(String k, String v) {
        JsonArray r = new JsonArray();
        for (JsonObject c : all("comments"))
            if (s(c, k).equals(v) && !is(c, "deleted") && !is(c, "review")) {
                JsonObject x = c.deepCopy();
                x.add("user", user(s(c, "user")));
                r.add(x);
            }
        return r;
    }

    static int count(String name, String k, String v) {
        int c = 0;
        for (JsonObject o : all(name)) if (s(o, k).equals(v) && !is(o, "deleted")) c++;
        return c;
    }

    static JsonObject source(JsonObject src) {
        if (src == null) return null;
        JsonObject r = src.deepCopy();
        r.addProperty("totalnews", count("news", "source", s(src, "id")));
        return r;
    }

    static JsonObject topic(JsonObject t) {
        if (t == null) return null;
        JsonObject r = t.deepCopy();
        r.addProperty("nbrnews", count("news", "topic", s(t, "id")));
        return r;
    }

    /** A news row as the app reads it: ids of linked records replaced by the records. */
    static JsonObject news(JsonObject n, boolean deep) {
        JsonObject r = n.deepCopy();
        r.add("source", source(find("sources", s(n, "source"))));
        r.add("topic", topic(find("topics", s(n, "topic"))));
        if (n.has("local")) r.add("local", find("cities", s(n, "local")));
        if (n.has("user")) r.add("user", user(s(n, "user")));
        if (n.has("content")) r.add("content", post(find("posts", s(n, "content"))));
        r.addProperty("ttcomments", count("comments", "news", s(n, "id")));
        for (String k : new String[]{"users", "watchingnowusers"})
            if (n.has(k)) {
                JsonArray l = new JsonArray();
                for (String id : ids(n, k)) l.add(user(id));
                r.add(k, l);
            }
        if (n.has("cities")) {
            JsonArray l = new JsonArray();
            for (String id : ids(n, "cities")) l.add(find("cities", id));
            r.add("cities", l);
        }
        if (n.has("topics")) {
            JsonArray l = new JsonArray();
            for (String id : ids(n, "topics")) l.add(topic(find("topics", id)));
            r.add("topics", l);
        }
        if (n.has("related")) {
            JsonArray l = new JsonArray();
            if (deep) for (String id : ids(n, "related")) l.add(news(find("news", id), false));
            r.add("related", l);
        }
        return r;
    }

    static JsonArray newsList(List<JsonObject> l) {
        JsonArray r = new JsonArray();
        for (JsonObject n : l) if (r.size() < PAGE) r.add(news(n, true));
        return r;
    }

    /** A plain article (not a special feed block). */
    static boolean article(JsonObject n) {
        int t = i(n, "viewType");
        return (t >= 1 && t <= 7 || t == 55) && !is(n, "deleted") && !s(n, "place").equals("profile");
    }

    static boolean contains(JsonObject n, String q) {
        return q.isEmpty() || (s(n, "title") + " " + s(n, "text") + " " + s(n, "keywords")).toLowerCase().contains(q);
    }

    static JsonObject edition(Object id) {
        return find("editions", id);
    }

    static JsonArray editionsOf(String country) {
        JsonArray r = new JsonArray();
        for (JsonObject e : all("editions")) if (s(e, "country").equals(country)) r.add(e);
        return r;
    }

    static Object users(List<String> ids) {
        JsonArray r = new JsonArray();
        for (String id : ids) if (find("users", id) != null) r.add(user(id));
        return obj("users", r);
    }

    /** Adds or removes the (user, target) record of the named list; value 1 adds. */
    static JsonObject toggle(String name, JsonObject b, String target) {
        JsonObject found = null;
        for (JsonObject o : all(name))
            if (s(o, "user").equals(s(b, "uid")) && s(o, "target").equals(target)) found = o;
        if (is(b, "value") && found == null) found = add(name, obj("user", s(b, "uid"), "target", target));
        if (!is(b, "value") && found != null) arr(name).remove(found);
        return found;
    }

    static List<String> targets(String name, String uid) {
        List<String> r = new ArrayList<>();
        for (JsonObject o : all(name)) if (s(o, "user").equals(uid)) r.add(s(o, "target"));
        return r;
    }

    static Object ok() {
        return obj("result", "success");
    }

    static void record(String name, JsonObject b) {
        JsonObject o = b.deepCopy();
        o.remove("id");
        add(name, o);
    }

    static final Random RANDOM = new Random();

    static void register() {
        if (!API.isEmpty()) return;

        // countries and editions
        API.put("countries", b -> {
            JsonArray r = new JsonArray();
            for (JsonObject c : all("countries")) {
                JsonObject x = c.deepCopy();
                x.add("editions", editionsOf(s(c, "code")));
                r.add(x);
            }
            return obj("countries", r);
        });
        API.put("mycountry", b -> obj("code", s(db, "myCountry")));
        API.put("countryeditions", b -> {
            String c = s(b, "country").isEmpty() ? s(db, "myCountry") : s(b, "country");
            JsonArray e = editionsOf(c);
            return obj("country", c, "count", e.size(), "editions", e);
        });
        API.put("topics", b -> {
            List<JsonObject> r = new ArrayList<>();
            String q = s(b, "search").toLowerCase();
            for (JsonObject t : all("topics"))
                if (s(t, "edition").equals(s(b, "edition")) && s(t, "title").toLowerCase().contains(q)) r.add(topic(t));
            return obj("topics", list(r));
        });
        API.put("preferences", b -> {
            record("preferences", b);
            return ok();
        });

        // news
        API.put("newslist", b -> {
            String kind = s(b, "kind"), uid = s(b, "uid"), q = s(b, "search").trim().toLowerCase();
            Set<String> held = ids(b, "ids");
            List<JsonObject> out = new ArrayList<>();
            List<String> blocked = targets("blocks", uid);
            if (kind.equals("myposts")) {
                for (JsonObject p : all("posts"))
                    if (s(p, "user").equals(uid) && !is(p, "deleted") && !held.contains(s(p, "id")) && out.size() < PAGE)
                        out.add(obj("id", 0, "viewType", 16, "temps", s(p, "temps"), "title", s(p, "text"), "content", post(p)));
                return obj("news", list(out));
            }
            if (kind.equals("posts") || kind.equals("profile")) {
                Set<String> shown = new LinkedHashSet<>();
                if (kind.equals("profile"))
                    for (JsonObject n : all("news"))
                        if (s(n, "place").equals("profile") && s(n, "user").equals(s(b, "user"))) {
                            shown.add(s(n, "content"));
                            if (!held.contains(s(n, "id")) && !is(find("posts", s(n, "content")), "deleted") && out.size() < PAGE)
                                out.add(news(n, true));
                        }
                List<JsonObject> posts = all("posts");
                if (kind.equals("posts")) Collections.reverse(posts);
                for (JsonObject p : posts)
                    if ((kind.equals("posts") || s(p, "user").equals(s(b, "user"))) && !is(p, "deleted") && !blocked.contains(s(p, "user"))
                            && !shown.contains(s(p, "id")) && !held.contains(s(p, "id")) && out.size() < PAGE)
                        out.add(obj("id", 0, "viewType", kind.equals("posts") ? 11 : 16, "temps", s(p, "temps"), "title", s(p, "text"), "content", post(p)));
                return obj("news", list(out));
            }
            JsonObject ref = find("news", s(b, "news"));
            Set<String> commented = new LinkedHashSet<>();
            for (JsonObject c : all("comments")) if (s(c, "user").equals(uid)) commented.add(s(c, "news"));
            for (JsonObject n : all("news")) {
                if (held.contains(s(n, "id")) || is(n, "deleted")
                        || n.has("content") && blocked.contains(s(find("posts", s(n, "content")), "user"))) continue;
                boolean edition = s(n, "edition").equals(s(b, "edition"));
                boolean ok;
                switch (kind) {
                    case "topic": ok = article(n) && s(n, "topic").equals(s(b, "topic")); break;
                    case "source": ok = article(n) && s(n, "source").equals(s(b, "source"))
                            && (i(b, "topic") == 0 || s(n, "topic").equals(s(b, "topic"))); break;
                    case "search": ok = article(n) && edition && !q.isEmpty(); break;
                    case "city": ok = article(n) && s(n, "local").equals(s(b, "city")); break;
                    case "mycomments": ok = commented.contains(s(n, "id")); break;
                    case "related": ok = article(n) && ref != null && n != ref && s(n, "edition").equals(s(ref, "edition"))
                            && (s(n, "source").equals(s(b, "source")) || s(n, "topic").equals(s(ref, "topic"))); break;
                    default: ok = edition && !s(n, "place").equals("profile")
                            && (i(b, "tab") <= 1 || article(n) && (i(b, "tab") != 4 || is(n, "video")));
                }
                if (ok && contains(n, q)) out.add(n);
            }
            // feed tabs: 1 main (every block), 2 latest, 3 trending (most liked and shared first), 4 videos
            if (i(b, "tab") == 3) out.sort((x, y) -> i(y, "likes") + i(y, "ttpartages") - i(x, "likes") - i(x, "ttpartages"));
            JsonArray rows = newsList(out);
            if (kind.equals("mycomments"))
                for (JsonElement r : rows) r.getAsJsonObject().add("comments", commentsOf("news", s(r.getAsJsonObject(), "id")));
            return obj("news", rows);
        });
        API.put("news", b -> {
            JsonObject n = find("news", s(b, "id"));
            if (n == null) return new Fail("no news " + s(b, "id"));
            n.addProperty("views", i(n, "views") + 1);
            return obj("news", news(n, true));
        });
        API.put("notifnews", b -> {
            Set<String> topics = ids(b, "topics");
            JsonObject best = null;
            for (JsonObject n : all("news"))
                if (article(n) && s(n, "edition").equals(s(b, "edition")) && i(n, "id") > i(b, "last")
                        && (topics.isEmpty() || topics.contains(s(n, "topic"))) && (best == null || i(n, "id") < i(best, "id")))
                    best = n;
            if (best == null) return obj("news", null);
            JsonObject r = news(best, false);
            r.addProperty("typenotif", is(b, "interest") ? 102 : 100);
            return obj("news", r);
        });
        API.put("source", b -> {
            JsonObject src = find("sources", s(b, "id"));
            return src == null ? new Fail("no source") : obj("source", source(src));
        });
        API.put("sourcecolor", b -> {
            JsonObject src = find("sources", s(b, "id"));
            if (src != null) src.addProperty("bgcolor", s(b, "bgcolor"));
            return ok();
        });
        API.put("topic", b -> {
            JsonObject t = find("topics", s(b, "id"));
            return t == null ? new Fail("no topic") : obj("topic", topic(t));
        });
        API.put("like", b -> {
            JsonObject n = find("news", s(b, "news"));
            String k = is(b, "kind") ? "likes" : "dislikes";
            if (n == null) return new Fail("no news");
            boolean on = !is(b, "remove");
            JsonObject mine = null;
            for (JsonObject l : all("likes"))
                if (s(l, "news").equals(s(n, "id")) && s(l, "user").equals(s(b, "uid")) && s(l, "kind").equals(s(b, "kind"))) mine = l;
            if (on && mine == null) add("likes", obj("news", s(n, "id"), "user", s(b, "uid"), "kind", s(b, "kind")));
            if (!on && mine != null) arr("likes").remove(mine);
            n.addProperty(k, Math.max(0, i(n, k) + (on ? 1 : -1)));
            return obj("likes", i(n, "likes"), "dislikes", i(n, "dislikes"));
        });
        API.put("share", b -> {
            JsonObject n = find(is(b, "post") ? "posts" : "news", s(b, "id"));
            if (n != null) n.addProperty("ttpartages", i(n, "ttpartages") + 1);
            return ok();
        });

        // comments and posts
        API.put("comments", b -> {
            String k = s(b, "post").isEmpty() ? "news" : "post";
            return obj("comments", commentsOf(k, s(b, k)));
        });
        API.put("addcomment", b -> {
            JsonObject u = find("users", s(b, "uid"));
            if (u == null) return new Fail("sign in first");
            // verdict: 3 published, 4 under review, 5 bad word, 1 banned, 6 locked, 7 suspended, 9 limit reached
            String status = s(u, "status"), text = s(b, "text").toLowerCase();
            if (status.equals("locked")) return obj("type", 6);
            if (status.equals("suspended")) return obj("type", 7);
            boolean bad = false;
            for (JsonElement w : arr("badwords")) bad |= text.contains(w.getAsString());
            if (bad && !is(b, "ignorebadword")) return obj("type", 5);
            int mine = 0;
            for (JsonObject c : all("comments"))
                if (s(c, "user").equals(s(u, "id")) && i(c, "news") == i(b, "news") && i(c, "post") == i(b, "post") && !is(c, "deleted")) mine++;
            if (mine >= (db.has("commentLimit") ? i(db, "commentLimit") : 10)) return obj("type", 9);
            int type = status.equals("banned") ? 1 : bad || text.contains("http") ? 4 : 3;
            JsonObject c = add("comments", obj("news", i(b, "news"), "post", i(b, "post"), "user", s(b, "uid"),
                    "text", s(b, "text"), "image", s(b, "image"), "subcomment", i(b, "subcomment"), "likes", 0, "dislikes", 0,
                    "review", type == 3 ? 0 : 1));
            JsonObject x = c.deepCopy();
            x.add("user", user(s(c, "user")));
            return obj("type", type, "comment", x);
        });
        API.put("typing", b -> {
            JsonObject u = find("users", s(b, "uid"));
            if (u != null) u.addProperty("typing", s(b, "text"));
            return ok();
        });
        API.put("upload", b -> {
            String name = "upload/" + (++seq) + ".jpg";
            FILES.put(name, Base64.getMimeDecoder().decode(s(b, "image")));
            return obj("url", "{base}" + name);
        });
        API.put("addpost", b -> {
            if (find("users", s(b, "uid")) == null) return new Fail("sign in first");
            JsonObject p = add("posts", obj("user", s(b, "uid"), "text", s(b, "text"), "linkUrl", s(b, "linkUrl"),
                    "linkTitle", s(b, "linkTitle"), "image", s(b, "image"), "likes", 0, "approveFirst", 0));
            return obj("content", post(p));
        });
        API.put("deletepost", b -> {
            JsonObject p = find("posts", s(b, "id"));
            if (p == null || !s(p, "user").equals(s(b, "uid"))) return new Fail("not your post");
            p.addProperty("deleted", 1);
            return ok();
        });
        API.put("post", b -> {
            JsonObject p = find("posts", s(b, "id"));
            return p == null || is(p, "deleted") ? new Fail("no post") : obj("content", post(p));
        });
        API.put("editpost", b -> {
            JsonObject p = find("posts", s(b, "id"));
            if (p == null || !s(p, "user").equals(s(b, "uid"))) return new Fail("not your post");
            add("posthistory", obj("post", s(p, "id"), "text", s(p, "text")));
            p.addProperty("text", s(b, "text"));
            return obj("content", post(p));
        });
        API.put("posthistory", b -> {
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject h : all("posthistory")) if (s(h, "post").equals(s(b, "id"))) r.add(h);
            return obj("history", list(r));
        });
        API.put("approvecomments", b -> {
            JsonObject p = find("posts", s(b, "id"));
            if (p != null && s(p, "user").equals(s(b, "uid"))) p.addProperty("approveFirst", i(b, "value"));
            return ok();
        });
        API.put("likepost", b -> {
            JsonObject p = find("posts", s(b, "id"));
            if (p != null) p.addProperty("likes", Math.max(0, i(p, "likes") + (is(b, "value") ? 1 : -1)));
            toggle("postlikes", b, s(b, "id"));
            return ok();
        });

        // users
        API.put("login", b -> {
            for (JsonObject u : all("users"))
                if (!s(b, "email").isEmpty() && s(u, "email").equalsIgnoreCase(s(b, "email"))) return obj("user", u.deepCopy());
            return obj("user", null);
        });
        API.put("account", b -> {
            String email = s(b, "email");
            if (email.isEmpty()) return obj("user", null);
            JsonObject u = null;
            for (JsonObject x : all("users")) if (s(x, "email").equalsIgnoreCase(email)) u = x;
            if (u == null) {
                u = add("users", obj("id", String.valueOf(++seq), "publickey", UUID.randomUUID().toString(), "privatekey", UUID.randomUUID().toString()));
                System.out.println("backend: account " + s(u, "id") + " created for " + email);
            }
            for (String k : b.keySet()) if (!k.equals("id") && !k.equals("uid") && !s(b, k).isEmpty()) u.add(k, b.get(k));
            return obj("user", u.deepCopy());
        });
        API.put("user", b -> {
            JsonObject u = user(s(b, "id"));
            return u == null ? new Fail("no user") : obj("user", u);
        });
        API.put("users", b -> {
            List<String> r = new ArrayList<>();
            String q = s(b, "search").toLowerCase();
            for (JsonObject u : all("users"))
                if (!s(u, "id").equals(s(b, "uid")) && s(u, "name").toLowerCase().contains(q)) r.add(s(u, "id"));
            return users(r);
        });
        API.put("sendcode", b -> {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            add("codes", obj("email", s(b, "email"), "code", code));
            System.out.println("backend: verification code for " + s(b, "email") + ": " + code);
            return ok();
        });
        API.put("verifycode", b -> {
            for (JsonObject c : all("codes"))
                if (s(c, "email").equalsIgnoreCase(s(b, "email")) && s(c, "code").equals(s(b, "code").trim())) {
                    arr("codes").remove(c);
                    return ok();
                }
            return obj("result", "wrong_code");
        });
        API.put("follow", b -> {
            if (is(b, "value") && targets("follows", s(b, "uid")).size() >= i(db, "followLimit")
                    && !targets("follows", s(b, "uid")).contains(s(b, "user"))) return obj("limit", 1);
            toggle("follows", b, s(b, "user"));
            return obj("limit", 0);
        });
        API.put("followers", b -> {
            List<String> r = new ArrayList<>();
            for (JsonObject o : all("follows")) if (s(o, "target").equals(s(b, "user"))) r.add(s(o, "user"));
            return users(r);
        });
        API.put("following", b -> users(targets("follows", s(b, "user"))));
        API.put("notiffollow", b -> {
            toggle("mutedfollows", obj("uid", s(b, "uid"), "value", !is(b, "value")), s(b, "user"));
            return ok();
        });
        API.put("friendrequest", b -> {
            JsonObject r = toggle("friendrequests", obj("uid", s(b, "uid"), "value", 1), s(b, "user"));
            r.addProperty("status", i(b, "status"));
            return ok();
        });
        API.put("notify", b -> {
            add("notifications", obj("to", s(b, "user"), "from", s(b, "uid"), "kind", s(b, "kind"), "read", 0));
            return ok();
        });
        API.put("notifcount", b -> {
            int c = 0;
            for (JsonObject o : all("notifications")) if (s(o, "to").equals(s(b, "uid")) && !is(o, "read")) c++;
            return obj("count", c);
        });
        API.put("block", b -> {
            toggle("blocks", b, s(b, "user"));
            return ok();
        });
        API.put("blocked", b -> users(targets("blocks", s(b, "uid"))));
        API.put("blockme", b -> {
            List<String> r = new ArrayList<>();
            for (JsonObject o : all("blocks")) if (s(o, "target").equals(s(b, "uid"))) r.add(s(o, "user"));
            return users(r);
        });

        // messages, tickets, reports
        API.put("message", b -> {
            if (targets("blocks", s(b, "to")).contains(s(b, "uid"))) return new Fail("blocked");
            JsonObject m = add("messages", obj("from", s(b, "uid"), "to", s(b, "to"), "text", s(b, "text"),
                    "attachment", s(b, "attachment"), "sendat", i(b, "time")));
            return obj("id", i(m, "id"));
        });
        API.put("messages", b -> {
            List<JsonObject> r = new ArrayList<>();
            String me = s(b, "uid"), other = s(b, "user");
            for (JsonObject m : all("messages")) {
                boolean mine = s(m, "from").equals(me) && (other.isEmpty() || s(m, "to").equals(other));
                boolean theirs = s(m, "to").equals(me) && (other.isEmpty() || s(m, "from").equals(other));
                if ((mine || theirs) && !ids(m, "hiddenFor").contains(me)) {
                    if (theirs && !other.isEmpty()) m.addProperty("seen", 1);
                    JsonObject x = m.deepCopy();
                    x.add("fromUser", user(s(m, "from")));
                    x.add("toUser", user(s(m, "to")));
                    r.add(x);
                }
            }
            return obj("messages", list(r));
        });
        API.put("deleteconversation", b -> {
            String me = s(b, "uid"), other = s(b, "user");
            for (JsonObject m : all("messages"))
                if (s(m, "from").equals(me) && s(m, "to").equals(other) || s(m, "to").equals(me) && s(m, "from").equals(other))
                    m.addProperty("hiddenFor", s(m, "hiddenFor") + "," + me);
            return ok();
        });
        API.put("deletemessage", b -> {
            JsonObject m = find("messages", s(b, "id"));
            if (m != null) m.addProperty("hiddenFor", s(m, "hiddenFor") + "," + s(b, "uid"));
            return ok();
        });
        API.put("addticket", b -> {
            JsonObject t = add("tickets", obj("user", s(b, "uid"), "type", i(b, "type"), "textticket", s(b, "text"), "state", 0, "notif", 0));
            return obj("ticket", t);
        });
        API.put("tickets", b -> {
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject t : all("tickets")) if (s(t, "user").equals(s(b, "uid"))) r.add(t);
            return obj("tickets", list(r));
        });
        API.put("ticket", b -> {
            JsonObject t = find("tickets", s(b, "id"));
            if (t == null) return new Fail("no ticket");
            if (i(b, "add") == 1) {
                if (!t.has("replies")) t.add("replies", new JsonArray());
                t.getAsJsonArray("replies").add(obj("user", s(b, "uid"), "text", s(b, "text"), "temps", String.valueOf(now())));
                t.addProperty("state", 0);
            }
            t.addProperty("notif", i(b, "notif"));
            return obj("ticket", t);
        });
        API.put("reportad", b -> {
            record("adreports", b);
            return ok();
        });
        API.put("report", b -> {
            record("reports", b);
            return ok();
        });

        // tracking and logs
        API.put("track", b -> {
            record("tracks", b);
            return ok();
        });
        API.put("searchlog", b -> {
            record("searchlogs", b);
            return ok();
        });
        API.put("searchlogs", b -> {
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject o : all("searchlogs")) if (s(o, "uid").equals(s(b, "uid"))) r.add(0, o);
            return obj("logs", list(r));
        });
        API.put("installsource", b -> {
            record("installsources", b);
            return ok();
        });
        API.put("confirmtopic", b -> {
            record("topicconfirms", b);
            return ok();
        });
        API.put("deleteworkerfcm", b -> {
            record("fcmdeletes", b);
            return ok();
        });

        // sign-up follow screen
        API.put("cities", b -> {
            String q = s(b, "search").toLowerCase(), c = s(b, "country");
            double lat = b.has("lat") ? b.get("lat").getAsDouble() : 0, lon = b.has("lon") ? b.get("lon").getAsDouble() : 0;
            Set<String> held = ids(b, "ids");
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject x : all("cities"))
                if (!held.contains(s(x, "id")) && (c.isEmpty() || s(x, "country").equals(c)) && s(x, "name").toLowerCase().contains(q)) r.add(x);
            if (b.has("lat"))
                r.sort((x, y) -> Double.compare(dist(x, lat, lon), dist(y, lat, lon)));
            return obj("cities", list(r.subList(0, Math.min(PAGE, r.size()))));
        });
        API.put("followall", b -> {
            String uid = s(b, "uid");
            for (String k : new String[]{"topics", "cities"}) {
                for (java.util.Iterator<JsonElement> it = arr("followed" + k).iterator(); it.hasNext(); )
                    if (s(it.next().getAsJsonObject(), "user").equals(uid)) it.remove();
                for (String id : ids(b, k)) add("followed" + k, obj("user", uid, "target", id));
            }
            return ok();
        });
        API.put("followedtopics", b -> {
            JsonArray r = new JsonArray();
            for (String id : targets("followedtopics", s(b, "uid"))) r.add(topic(find("topics", id)));
            return obj("topics", r);
        });
        API.put("followedcities", b -> {
            JsonArray r = new JsonArray();
            for (String id : targets("followedcities", s(b, "uid"))) r.add(find("cities", id));
            return obj("cities", r);
        });
    }

    static double dist(JsonObject c, double lat, double lon) {
        double a = c.get("lat").getAsDouble() - lat, b = c.get("lon").getAsDouble() - lon;
        return a * a + b * b;
    }
}

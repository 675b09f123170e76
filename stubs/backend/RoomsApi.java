/*
 * Stands in for the rooms part of the app's backend server: group chat rooms, their messages,
 * typers, last seen messages, emojis, invites and join requests. Every call is POST
 * /rooms/<action> with a JSON body ("user" = the current user's id when the app knows it) and
 * answers {"data": ...}. Its records live in BackendServer's data, seeded from backend/rooms.json
 * ("ago" seconds become "time", unix seconds).
 */
package backend;

import static backend.BackendServer.GSON;
import static backend.BackendServer.PAGE;
import static backend.BackendServer.add;
import static backend.BackendServer.all;
import static backend.BackendServer.arr;
import static backend.BackendServer.find;
import static backend.BackendServer.i;
import static backend.BackendServer.ids;
import static backend.BackendServer.now;
import static backend.BackendServer.obj;
import static backend.BackendServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RoomsApi {
    static final Map<String, Function<JsonObject, Object>> API = new HashMap<>();
    static final String[] EMOJI_TYPES = {"GIF", "EMOJI", "STICKER"};
    static final long TYPING_SECONDS = 10;

    public static void register(HttpServer server) {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(RoomsApi.class.getClassLoader()
                .getResourceAsStream("backend/rooms.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        synchronized (BackendServer.class) {
            for (String k : seed.keySet()) {
                for (JsonElement e : seed.getAsJsonArray(k)) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.has("ago")) o.addProperty("time", now() - o.remove("ago").getAsLong());
                }
                BackendServer.db.add(k, seed.get(k));
            }
        }
        actions();
        server.createContext("/rooms/", RoomsApi::handle);
    }

    static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object r;
        try {
            String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject b = in.isBlank() ? new JsonObject() : JsonParser.parseString(in).getAsJsonObject();
            Function<JsonObject, Object> f = API.get(ex.getRequestURI().getPath().substring("/rooms/".length()));
            synchronized (BackendServer.class) {
                r = f == null ? null : f.apply(b);
            }
            if (r == null) {
                code = 400;
                r = obj("error", "refused");
            } else {
                r = obj("data", r);
            }
        } catch (Exception e) {
            code = 500;
            r = obj("error", String.valueOf(e));
            System.out.println("backend: " + ex.getRequestURI() + " failed: " + e);
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        byte[] out = GSON.toJson(r).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // ---- helpers ----

    /** A user as the rooms screens read it. */
    static JsonObject pub(Object id) {
        JsonObject u = find("users", id);
        return u == null ? null : obj("id", s(u, "id"), "name", s(u, "name"), "photo", s(u, "photo"), "publickey", s(u, "publickey"));
    }

    /** The id of the user holding this private or public key. */
    static String byKey(String key) {
        for (JsonObject u : all("users"))
            if (!key.isEmpty() && (key.equals(s(u, "privatekey")) || key.equals(s(u, "publickey"))))
                return s(u, "id");
        return "";
    }

    static Set<String> members(JsonObject room) {
        return ids(room, "members");
    }

    static boolean member(JsonObject room, String user) {
        return members(room).contains(user);
    }

    static void join(JsonObject room, String user) {
        if (!member(room, user)) room.getAsJsonArray("members").add(Integer.parseInt(user));
    }

    static JsonObject one(String name, String room, String user) {
        for (JsonObject o : all(name)) if (s(o, "room").equals(room) && s(o, "user").equals(user)) return o;
        return null;
    }

    static List<JsonObject> messages(String room) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : all("roomMessages")) if (s(m, "room").equals(room)) l.add(m);
        l.sort((x, y) -> i(x, "id") - i(y, "id"));
        return l;
    }

    static JsonObject group(JsonObject r, String user) {
        int seen = i(one("roomSeen", s(r, "id"), user), "message"), unread = 0;
        for (JsonObject m : messages(s(r, "id")))
            if (i(m, "id") > seen && !s(m, "user").equals(user) && !BackendServer.is(m, "deleted")) unread++;
        return obj("id", i(r, "id"), "admin", i(r, "admin"), "title", s(r, "title"), "photo", s(r, "photo"),
                "status", s(r, "status"), "membersTotal", members(r).size(), "unreadMessages", user.isEmpty() ? 0 : unread);
    }

    static JsonObject message(JsonObject m, boolean withReplay) {
        JsonObject o = obj("id", i(m, "id"), "idUser", i(m, "user"), "time", m.get("time"), "user", pub(s(m, "user")),
                "textMessage", s(m, "textMessage"), "mediaMessage", s(m, "mediaMessage"), "messageType", s(m, "messageType"),
                "linkDomain", s(m, "linkDomain"));
        JsonObject replay = find("roomMessages", s(m, "replay"));
        if (withReplay && replay != null) o.add("replay", message(replay, false));
        return o;
    }

    static JsonObject invite(JsonObject v) {
        return obj("id", i(v, "id"), "timeReq", v.get("time"), "userSender", pub(s(v, "from")),
                "group", group(find("rooms", s(v, "room")), s(v, "to")), "status", s(v, "status"));
    }

    /** The first PAGE of l whose ids are not in b's "ids". */
    static JsonArray page(List<JsonObject> l, JsonObject b, Function<JsonObject, JsonElement> out) {
        Set<String> skip = ids(b, "ids");
        JsonArray r = new JsonArray();
        for (JsonObject o : l) if (r.size() < PAGE && !skip.contains(s(o, "id"))) r.add(out.apply(o));
        return r;
    }

    static boolean matches(JsonObject o, String k, JsonObject b) {
        return s(o, k).toLowerCase().contains(s(b, "q").trim().toLowerCase());
    }

    static String domain(String text) {
        Matcher m = Pattern.compile("https?://\\S+").matcher(text);
        try {
            return m.find() ? URI.create(m.group()).getHost().replaceFirst("^www\\.", "") : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** The pending record of the named list with b's "id", or null. */
    static JsonObject pending(String name, JsonObject b) {
        JsonObject o = find(name, s(b, "id"));
        return o != null && s(o, "status").equals("PENDING") ? o : null;
    }

    // ---- actions ----

    static void actions() {
        if (!API.isEmpty()) return;
        API.put("room", b -> {
            JsonObject r = find("rooms", s(b, "room"));
            return r == null ? null : group(r, s(b, "user"));
        });
        API.put("rooms", b -> {
            JsonArray l = new JsonArray();
            for (JsonObject r : all("rooms")) if (member(r, s(b, "user"))) l.add(group(r, s(b, "user")));
            return l;
        });
        API.put("update", b -> {
            JsonObject r = find("rooms", s(b, "room"));
            if (r == null || !s(r, "admin").equals(s(b, "user")) || s(b, "title").isBlank()
                    || !s(b, "status").matches("PUBLIC|PRIVATE")) return null;
            r.addProperty("title", s(b, "title").trim());
            r.addProperty("status", s(b, "status"));
            return group(r, s(b, "user"));
        });
        API.put("deleteRoom", b -> {
            JsonObject r = find("rooms", s(b, "room"));
            if (r == null || !s(r, "admin").equals(s(b, "user"))) return false;
            for (String k : new String[]{"roomInvites", "roomRequests"})
                for (JsonObject o : all(k)) if (s(o, "room").equals(s(r, "id"))) arr(k).remove(o);
            return arr("rooms").remove(r);
        });
        API.put("members", b -> {
            JsonObject r = find("rooms", s(b, "room"));
            if (r == null) return null;
            List<JsonObject> l = new ArrayList<>();
            for (String id : members(r)) if (pub(id) != null && matches(pub(id), "name", b)) l.add(pub(id));
            return page(l, b, u -> u);
        });
        API.put("messages", b -> {
            Set<String> skip = ids(b, "ids");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : messages(s(b, "room")))
                if (!skip.contains(s(m, "id")) && !BackendServer.is(m, "deleted")) l.add(m);
            JsonArray r = new JsonArray();
            for (JsonObject m : l.subList(Math.max(0, l.size() - PAGE), l.size())) r.add(message(m, true));
            return r;
        });
        // After the client's last message id; -1 (its own message not yet stored) gives no new ones.
        API.put("updates", b -> {
            String room = s(b, "room"), me = s(b, "user");
            JsonObject r = find("rooms", room);
            if (r == null) return null;
            JsonArray added = new JsonArray(), deleted = new JsonArray(), typers = new JsonArray();
            for (JsonObject m : messages(room))
                if (BackendServer.is(m, "deleted")) deleted.add(i(m, "id"));
                else if (i(b, "last") >= 0 && i(m, "id") > i(b, "last")) added.add(message(m, true));
            for (JsonObject t : all("roomTypers"))
                if (s(t, "room").equals(room) && !s(t, "user").equals(me) && t.get("time").getAsLong() > now() - TYPING_SECONDS)
                    typers.add(obj("user", pub(s(t, "user"))));
            int requests = 0;
            for (JsonObject q : all("roomRequests"))
                if (s(q, "room").equals(room) && s(q, "status").equals("PENDING") && s(r, "admin").equals(me)) requests++;
            return obj("newMessages", added, "deletedMessages", deleted, "typers", typers, "numberOfJoinRequests", requests);
        });
        API.put("send", b -> {
            JsonObject r = find("rooms", s(b, "room")), in = b.getAsJsonObject("message");
            String me = s(b, "user").isEmpty() ? s(in, "idUser") : s(b, "user");
            if (r == null || !member(r, me)) return null;
            JsonObject m = add("roomMessages", obj("room", i(r, "id"), "user", Integer.parseInt(me), "time", now(),
                    "textMessage", s(in, "textMessage"), "mediaMessage", s(in, "mediaMessage"),
                    "messageType", s(in, "messageType"), "replay", i(in, "replay"),
                    "linkDomain", s(in, "messageType").endsWith("LINK") ? domain(s(in, "textMessage")) : ""));
            arr("roomTypers").remove(one("roomTypers", s(r, "id"), me));
            return message(m, true);
        });
        API.put("delete", b -> {
            JsonObject r = find("rooms", s(b, "room")), m = find("roomMessages", s(b, "id"));
            boolean may = r != null && m != null && s(m, "room").equals(s(r, "id"))
                    && (s(m, "user").equals(s(b, "user")) || s(r, "admin").equals(s(b, "user")));
            if (may) m.addProperty("deleted", 1);
            return may;
        });
        API.put("emojis", b -> {
            JsonArray r = new JsonArray();
            for (JsonObject e : all("roomEmojis"))
                if (s(e, "type").equals(EMOJI_TYPES[i(b, "type")]) && matches(e, "name", b)) r.add(e);
            return r;
        });
        API.put("typing", b -> {
            JsonObject t = one("roomTypers", s(b, "room"), s(b, "user"));
            if (t == null) t = add("roomTypers", obj("room", s(b, "room"), "user", s(b, "user")));
            t.addProperty("time", now());
            t.addProperty("text", s(b, "text"));
            return i(b, "user");
        });
        API.put("stopTyping", b -> {
            arr("roomTypers").remove(one("roomTypers", s(b, "room"), s(b, "user")));
            return i(b, "user");
        });
        API.put("seen", b -> {
            JsonObject o = one("roomSeen", s(b, "room"), s(b, "user"));
            if (o == null) o = add("roomSeen", obj("room", s(b, "room"), "user", s(b, "user")));
            o.addProperty("message", i(b, "id"));
            return true;
        });
        API.put("search", b -> {
            String me = s(b, "user");
            List<JsonObject> l = new ArrayList<>();
            for (String type : new String[]{"MY", "JOIN", "EXPLORE"})
                for (JsonObject r : all("rooms"))
                    if (matches(r, "title", b) && type.equals(s(r, "admin").equals(me) ? "MY" : member(r, me) ? "JOIN" : "EXPLORE"))
                        l.add(r);
            return page(l, b, r -> obj("type", s(r, "admin").equals(me) ? "MY" : member(r, me) ? "JOIN" : "EXPLORE",
                    "group", group(r, me)));
        });
        API.put("requests", b -> {
            JsonObject r = find("rooms", s(b, "room"));
            if (r == null || !s(r, "admin").equals(s(b, "user"))) return null;
            JsonArray l = new JsonArray();
            for (JsonObject q : all("roomRequests"))
                if (s(q, "room").equals(s(r, "id")) && s(q, "status").equals("PENDING"))
                    l.add(obj("user", pub(s(q, "user")), "request", obj("idReq", i(q, "id"), "idGroup", i(q, "room"),
                            "idAdmin", i(r, "admin"), "type", i(q, "type"), "timeReq", q.get("time"))));
            return l;
        });
        for (String answer : new String[]{"acceptRequest", "declineRequest"})
            API.put(answer, b -> {
                JsonObject q = pending("roomRequests", b), r = q == null ? null : find("rooms", s(q, "room"));
                if (r == null || !s(r, "admin").equals(s(b, "user"))) return false;
                q.addProperty("status", answer.startsWith("accept") ? "ACCEPTED" : "DECLINED");
                if (answer.startsWith("accept")) join(r, s(q, "user"));
                return true;
            });
        API.put("join", b -> {
            JsonObject r = find("rooms", s(b, "room"));
            String me = s(b, "user").isEmpty() ? byKey(s(b, "key")) : s(b, "user");
            if (r == null || me.isEmpty() || member(r, me)) return null;
            for (JsonObject v : all("roomInvites"))
                if (s(v, "room").equals(s(r, "id")) && s(v, "to").equals(me) && s(v, "status").equals("PENDING"))
                    v.addProperty("status", "ACCEPTED");
            JsonObject q = one("roomRequests", s(r, "id"), me);
            if (q == null || !s(q, "status").equals("PENDING"))
                q = add("roomRequests", obj("room", i(r, "id"), "user", me, "type", i(b, "type"), "time", now(), "status", "PENDING"));
            if (s(r, "status").equals("PUBLIC")) {
                q.addProperty("status", "ACCEPTED");
                join(r, me);
            }
            return obj("idReq", i(q, "id"));
        });
        API.put("friends", b -> {
            JsonObject r = find("rooms", s(b, "room"));
            String me = s(b, "user");
            if (r == null) return null;
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject u : all("users"))
                if (!s(u, "id").equals(me) && !member(r, s(u, "id")) && matches(u, "name", b)) l.add(u);
            return page(l, b, u -> {
                JsonObject v = null;
                for (JsonObject x : all("roomInvites"))
                    if (s(x, "room").equals(s(r, "id")) && s(x, "to").equals(s(u, "id")) && s(x, "status").equals("PENDING")) v = x;
                return obj("user", pub(s(u, "id")), "sent", v != null, "ownerId", v == null ? i(b, "user") : i(v, "from"));
            });
        });
        API.put("invite", b -> {
            JsonObject r = find("rooms", s(b, "room"));
            String from = s(b, "user").isEmpty() ? byKey(s(b, "key")) : s(b, "user"), to = byKey(s(b, "to"));
            if (r == null || !member(r, from) || to.isEmpty() || member(r, to)) return null;
            for (JsonObject v : all("roomInvites"))
                if (s(v, "room").equals(s(r, "id")) && s(v, "to").equals(to) && s(v, "status").equals("PENDING")) return invite(v);
            return invite(add("roomInvites", obj("room", i(r, "id"), "from", from, "to", to, "time", now(), "status", "PENDING")));
        });
        API.put("unInvite", b -> {
            String to = byKey(s(b, "to")), owner = s(b, "owner").equals("0") ? s(b, "user") : s(b, "owner");
            for (JsonObject v : all("roomInvites"))
                if (s(v, "room").equals(s(b, "room")) && s(v, "to").equals(to) && s(v, "from").equals(owner)
                        && s(v, "status").equals("PENDING")) return arr("roomInvites").remove(v);
            return false;
        });
        API.put("invites", b -> {
            JsonArray l = new JsonArray();
            for (JsonObject v : all("roomInvites"))
                if (s(v, "to").equals(s(b, "user")) && s(v, "status").equals("PENDING")) l.add(invite(v));
            return l;
        });
        for (String answer : new String[]{"acceptInvite", "declineInvite"})
            API.put(answer, b -> {
                JsonObject v = pending("roomInvites", b), r = v == null ? null : find("rooms", s(v, "room"));
                if (r == null || !s(v, "to").equals(s(b, "user"))) return false;
                boolean accept = answer.startsWith("accept");
                // A private room takes in only those its admin invites.
                if (accept && s(r, "status").equals("PRIVATE") && !s(r, "admin").equals(s(v, "from"))) return false;
                v.addProperty("status", accept ? "ACCEPTED" : "DECLINED");
                if (accept) join(r, s(b, "user"));
                return true;
            });
    }
}

/*
 * Gathers every server call of the app in one class of static methods. post sends a JSON body and
 * parses the JSON answer. body adds the user id, edition and local to the key/value pairs it is
 * given, call chains body and post, and send posts without reporting back. The to* methods turn
 * answer objects into models and read absent or null fields as empty strings, 0 or false. The
 * static app context is set by any call that passes a context, and calls passed null use it for
 * resources and preferences.
 */
package com.example.hmo.bns.data;

import android.content.Context;
import android.os.Looper;

import com.example.hmo.bns.R;
import com.example.hmo.bns.models.AddComment;
import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.models.Messaging;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.NotifMessage;
import com.example.hmo.bns.models.Searchlog;
import com.example.hmo.bns.models.Source;
import com.example.hmo.bns.models.Ticket;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.models.UserContent;
import com.example.hmo.bns.tools.Tools;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's server calls: POST base url + endpoint with a JSON body, a JSON answer. Data calls
 * are synchronous and throw on failure (screens run them in AsyncTasks). Fire-and-forget calls
 * never throw; made on the main thread they run on a background thread.
 */
public class DAOG2 {

    /**
     * Calls that pass null rely on this, so some call with a real context has to come first.
     */
    private static Context app;
    /**
     * One background thread, so fire-and-forget calls made from the main thread run one after
     * another in the order they were sent.
     */
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    /** The server address (R.string.api_base_url); the last context seen is kept for calls without one. */
    public static String baseUrl(Context ctx) {
        // A null ctx leaves app unchanged, and the URL is then read through the last context seen.
        if (ctx != null) {
            // The application context is kept rather than an activity, so this static field does
            // not hold a closed screen in memory.
            app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
        return app.getString(R.string.api_base_url);
    }

    /**
     * Adds nothing to body. Throws on network failure, on a status of 400 or more, and on an
     * answer that is not a JSON object.
     */
    public static JSONObject post(Context ctx, String endpoint, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl(ctx) + endpoint).openConnection();
        // 10 s to connect and 30 s to read, in milliseconds; a call that runs past either limit
        // throws out of post.
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Closing the stream completes the request body before the status is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Blocks until the server's status line arrives.
        int code = c.getResponseCode();
        // Statuses of 400 and up are read from the error stream, so the server's error text can go
        // into the exception.
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            // Stops at end of stream (-1) or when there is no stream at all, for example an error
            // answer with no body.
            for (int n; in != null && (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            String text = buf.toString("UTF-8");
            // For example, a 404 on "news" throws IOException "news: 404 " followed by the body.
            if (code >= 400) throw new IOException(endpoint + ": " + code + " " + text);
            // An answer below 400 has to be a JSON object; anything else throws JSONException.
            return new JSONObject(text);
        } finally {
            // The connection is released on every path, the two throws included.
            c.disconnect();
        }
    }

    /** A body with the signed-in user ("uid"), the edition and local, then the given pairs. */
    private static JSONObject body(Context ctx, Object... pairs) throws Exception {
        // Called for its side effect: it records the application context when ctx is given, so c
        // below falls back to the last context seen.
        baseUrl(ctx);
        Context c = ctx != null ? ctx : app;
        JSONObject b = new JSONObject();
        // If reading the signed-in user throws, the body goes out without uid instead of the call
        // failing.
        try {
            b.put("uid", User.getUser(c, false).getId());
        } catch (Exception ignored) {
        }
        b.put("edition", Tools.defaultEdition(c));
        b.put("local", Tools.defaultLocal(c));
        // Pairs are read two at a time as key then value, and an odd last element is ignored. For
        // example, ("news", 5, "kind", 1) adds news 5 and kind 1; a pair may also replace uid,
        // edition or local.
        for (int i = 0; i + 1 < pairs.length; i += 2) b.put((String) pairs[i], pairs[i + 1]);
        return b;
    }

    private static JSONObject call(Context ctx, String endpoint, Object... pairs) throws Exception {
        return post(ctx, endpoint, body(ctx, pairs));
    }

    /** Fire and forget: never throws; off the main thread when called on it. */
    private static void send(Context ctx, String endpoint, Object... pairs) {
        try {
            // The body is built on the calling thread, so it carries the user, edition and local
            // in force at the moment of the call.
            JSONObject b = body(ctx, pairs);
            Runnable r = () -> {
                try {
                    post(ctx, endpoint, b);
                } catch (Exception ignored) {
                }
            };
            // On the main thread the post is queued on BACKGROUND; on any other thread it runs
            // inline and the caller waits for it.
            if (Looper.myLooper() == Looper.getMainLooper()) BACKGROUND.execute(r);
            else r.run();
        } catch (Exception ignored) {
        }
    }

    // ---- JSON to models ----

    private static String str(JSONObject o, String k) {
        // optString would return JSON null as the text "null"; the isNull check makes both a JSON
        // null and an absent key give an empty string.
        return o.isNull(k) ? "" : o.optString(k, "");
    }

    private static boolean bool(JSONObject o, String k) {
        // Accepts a boolean or the number 1. For example, true and 1 both give true, while 0,
        // absent and "yes" give false.
        return o.optBoolean(k, false) || o.optInt(k, 0) == 1;
    }

    public static User toUser(JSONObject o) {
        User u = new User();
        // A null object, such as an absent nested user, gives a new User with no field set rather
        // than null, so callers can still read it.
        if (o == null) return u;
        u.setId(str(o, "id"));
        u.setName(str(o, "name"));
        u.setEmail(str(o, "email"));
        u.setPhoto(str(o, "photo"));
        u.setLastconnect(o.optInt("lastconnect"));
        u.setPhoneNumber(str(o, "phoneNumber"));
        u.setLoginwith(str(o, "loginwith"));
        u.setPublickey(str(o, "publickey"));
        u.setPrivatekey(str(o, "privatekey"));
        u.setKarma(o.optInt("karma"));
        u.setUserpopularity(o.optInt("userpopularity"));
        u.setTrustLevel(o.optInt("trustLevel"));
        u.setConnected(bool(o, "connected"));
        u.setHasAccount(bool(o, "hasAccount"));
        u.setWoman(bool(o, "woman"));
        return u;
    }

    private static ArrayList<User> users(JSONArray a) {
        ArrayList<User> l = new ArrayList<>();
        // A null array gives an empty list, and an element that is not an object becomes an empty
        // User through toUser's null case.
        for (int i = 0; a != null && i < a.length(); i++) l.add(toUser(a.optJSONObject(i)));
        return l;
    }

    /**
     * Unlike toUser, this needs a non-null object.
     */
    public static Source toSource(JSONObject o) {
        Source s = new Source();
        s.setId(o.optInt("id"));
        s.setName(str(o, "name"));
        s.setUrl(str(o, "url"));
        s.setIconsource(str(o, "iconsource"));
        s.setDescription(str(o, "description"));
        s.setIsverified(o.optInt("isverified"));
        s.setFollowers(o.optInt("followers"));
        s.setViews(o.optInt("views"));
        s.setTotalnews(o.optInt("totalnews"));
        s.setBgcolor(str(o, "bgcolor"));
        s.setFullcontent(bool(o, "fullcontent"));
        return s;
    }

    public static Topic toTopic(JSONObject o) {
        Topic t = new Topic();
        t.setId(o.optInt("id"));
        t.setTitle(str(o, "title"));
        t.setPhoto(str(o, "photo"));
        t.setBgCover(str(o, "bgCover"));
        t.setFollowers(o.optInt("followers"));
        t.setViews(o.optInt("views"));
        t.setNbrnews(o.optInt("nbrnews"));
        return t;
    }

    public static City toCity(JSONObject o) {
        return new City(o.optInt("id"), str(o, "name"));
    }

    private static UserContent toContent(JSONObject o) {
        UserContent c = new UserContent();
        c.setId(o.optInt("id"));
        c.setUser(toUser(o.optJSONObject("user")));
        c.setText(str(o, "text"));
        c.setLinkUrl(str(o, "linkUrl"));
        c.setLinkTitle(str(o, "linkTitle"));
        c.setImage(str(o, "image"));
        c.setTemps(str(o, "temps"));
        c.setLikes(o.optInt("likes"));
        c.setComments(o.optInt("comments"));
        // Only the number 1 turns this on; bool() is not used here.
        c.setApproveFirst(o.optInt("approveFirst") == 1);
        return c;
    }

    public static News toNews(JSONObject o) {
        News n = new News();
        n.setId(o.optInt("id"));
        // A row without viewType gets type 2.
        n.setViewType(o.optInt("viewType", 2));
        n.setTitle(str(o, "title"));
        n.setText(str(o, "text"));
        n.setImage(str(o, "image"));
        n.setUrl(str(o, "url"));
        n.setTemps(str(o, "temps"));
        n.setLikes(o.optInt("likes"));
        n.setDislikes(o.optInt("dislikes"));
        n.setTtcomments(o.optInt("ttcomments"));
        n.setTtpartages(o.optInt("ttpartages"));
        n.setVideo(bool(o, "video"));
        n.setBreaking(bool(o, "breaking"));
        n.setLive(bool(o, "live"));
        n.setKeywords(str(o, "keywords"));
        n.setTypeContent(o.optInt("typeContent"));
        n.setTempContent(str(o, "tempContent"));
        n.setTypenotif(o.optInt("typenotif"));
        n.setExternal_browser_level(o.optInt("external_browser_level"));
        // Nested objects are set only when present, so otherwise the model keeps whatever it
        // starts with.
        if (o.optJSONObject("source") != null) n.setSource(toSource(o.optJSONObject("source")));
        if (o.optJSONObject("topic") != null) n.setTopic(toTopic(o.optJSONObject("topic")));
        if (o.optJSONObject("local") != null) n.setLocal(toCity(o.optJSONObject("local")));
        if (o.optJSONObject("user") != null) n.setUser(toUser(o.optJSONObject("user")));
        if (o.optJSONObject("content") != null) n.setContent(toContent(o.optJSONObject("content")));
        // has() rather than a null check: a key that is present but not an array still sets an
        // empty list.
        if (o.has("watchingnowusers")) n.setWatchingnowusers(users(o.optJSONArray("watchingnowusers")));
        // Related news are parsed by toNews itself, so the recursion goes as deep as the answer
        // nests.
        if (o.has("related")) n.setRelated(newsList(o.optJSONArray("related")));
        JSONArray cm = o.optJSONArray("comments");
        // Comments, cities, topics and matches are appended to the lists the News already holds,
        // so those getters must return non-null lists.
        for (int i = 0; cm != null && i < cm.length(); i++) n.getComments().add(toComment(cm.optJSONObject(i)));
        if (o.has("users")) n.setUsers(users(o.optJSONArray("users")));
        JSONArray a = o.optJSONArray("cities");
        for (int i = 0; a != null && i < a.length(); i++) n.getCities().add(toCity(a.optJSONObject(i)));
        a = o.optJSONArray("topics");
        for (int i = 0; a != null && i < a.length(); i++) n.getTopics().add(toTopic(a.optJSONObject(i)));
        if (o.optJSONObject("weather") != null) n.setWeather(map(o.optJSONObject("weather")));
        a = o.optJSONArray("matches");
        for (int i = 0; a != null && i < a.length(); i++) n.getMatches().add(map(a.optJSONObject(i)));
        // 0 when absent; warningBlockViewHolder resolves its block from this code.
        n.setWarning(o.optInt("warning"));
        return n;
    }

    /**
     * Every value is stored through str. For example, {"temp": 21, "icon": null} gives temp "21"
     * and icon "".
     */
    private static HashMap<String, String> map(JSONObject o) {
        HashMap<String, String> m = new HashMap<>();
        for (java.util.Iterator<String> k = o.keys(); k.hasNext(); ) {
            String key = k.next();
            m.put(key, str(o, key));
        }
        return m;
    }

    private static ArrayList<News> newsList(JSONArray a) {
        ArrayList<News> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(toNews(a.optJSONObject(i)));
        return l;
    }

    /**
     * likes is stored twice, as a number and as its decimal string; 12 gives 12 and "12".
     */
    public static Comment toComment(JSONObject o) {
        Comment c = new Comment();
        c.setId(o.optInt("id"));
        c.setNewsId(o.optInt("news"));
        c.setUser(toUser(o.optJSONObject("user")));
        c.setComment(str(o, "text"));
        c.setImage(str(o, "image"));
        c.setTemps(str(o, "temps"));
        c.setSubcomment(o.optInt("subcomment"));
        c.setLikecomment(o.optInt("likes"));
        c.setLikes(String.valueOf(o.optInt("likes")));
        c.setDislikecomment(o.optInt("dislikes"));
        return c;
    }

    /** Ids of the news already held (ads and blocks without an id left out). */
    private static JSONArray held(List<News> list) {
        JSONArray a = new JSONArray();
        for (News n : list) {
            try {
                // A row without a positive id sends its content's id, so a post row is counted by
                // its post id; a row with neither adds nothing.
                if (n.getId() > 0) a.put(n.getId());
                else if (n.getContent() != null) a.put(n.getContent().getId());
            } catch (Exception ignored) {
            }
        }
        return a;
    }

    private static ArrayList<News> list(Context ctx, Object... pairs) throws Exception {
        // An answer without a "news" array gives an empty list through newsList.
        return newsList(call(ctx, "newslist", pairs).optJSONArray("news"));
    }

    // ---- news lists and details ----

    /** The Dashboard feed of a tab (TabsNavigation.MAIN, LATEST, TRENDING or VIDEOS), paged by the rows held. */
    public static ArrayList<News> getnewslist(Context ctx, ArrayList<News> current, int tab) throws Exception {
        // ids lets the server leave out rows already shown. For example, held rows 12 and 15 plus
        // a post row with id 0 and content 40 send [12, 15, 40].
        return list(ctx, "kind", "feed", "tab", tab, "ids", held(current));
    }

    public static ArrayList<News> getnewslisttopic(Context ctx, ArrayList<News> current, String search, int topicId, boolean first) throws Exception {
        return list(ctx, "kind", "topic", "topic", topicId, "search", search, "ids", held(current), "first", first);
    }

    /** A source's news; topicId 0 = all its topics. */
    public static ArrayList<News> getnewslistsource(Context ctx, ArrayList<News> current, int sourceId, int topicId) throws Exception {
        return list(ctx, "kind", "source", "source", sourceId, "topic", topicId, "ids", held(current));
    }

    public static ArrayList<News> getnewslistsearch(Context ctx, ArrayList<News> current, String search) throws Exception {
        return list(ctx, "kind", "search", "search", search, "ids", held(current));
    }

    public static ArrayList<News> getNewsmycomments(Context ctx, ArrayList<News> current) throws Exception {
        return list(ctx, "kind", "mycomments", "ids", held(current));
    }

    public static ArrayList<News> getMyPosts(Context ctx, ArrayList<News> current) throws Exception {
        return list(ctx, "kind", "myposts", "ids", held(current));
    }

    public static ArrayList<News> getRelatedNewsList(Context ctx, int newsId, int sourceId) throws Exception {
        return list(ctx, "kind", "related", "news", newsId, "source", sourceId);
    }

    public static News getNewsDetails(int id, Context ctx, boolean fromNotification, boolean fromDeep) throws Exception {
        // getJSONObject throws when the answer has no news object, so a missing news reaches the
        // caller as an exception.
        return toNews(call(ctx, "news", "id", id, "notification", fromNotification, "deep", fromDeep).getJSONObject("news"));
    }

    /**
     * Shared by both notification fetches, which differ only in interest.
     */
    private static News notifNews(Context ctx, int lastId, boolean interest) throws Exception {
        JSONArray topics = new JSONArray();
        // With interest, the followed topic ids from DBS are sent; otherwise an empty array goes
        // out.
        if (interest) for (Topic t : DBS.getInstance(ctx).followedTopics()) topics.put(t.getId());
        JSONObject n = call(ctx, "notifnews", "last", lastId, "interest", interest, "topics", topics).optJSONObject("news");
        // null when the answer carries no news object.
        return n == null ? null : toNews(n);
    }

    public static News getNotifNews(Context ctx, int lastId) throws Exception {
        return notifNews(ctx, lastId, false);
    }

    public static News getNotifNewsV2(Context ctx, int lastId) throws Exception {
        return notifNews(ctx, lastId, true);
    }

    public static Source getSourceData(int id) throws Exception {
        // Passes a null context, so baseUrl and body use the context kept from an earlier call.
        return toSource(call(null, "source", "id", id).getJSONObject("source"));
    }

    public static void saveSourceData(int id, String bgcolor) {
        send(null, "sourcecolor", "id", id, "bgcolor", bgcolor);
    }

    public static Topic getTopicData(Context ctx, int id) throws Exception {
        return toTopic(call(ctx, "topic", "id", id).getJSONObject("topic"));
    }

    // ---- reactions and shares ----

    /** kind 1 = like, 0 = dislike. */
    public static void likeNews(int kind, int newsId, Context ctx) {
        send(ctx, "like", "news", newsId, "kind", kind);
    }

    public static void unlikeNews(int kind, int newsId, Context ctx) {
        // Uses the same endpoint as likeNews, with remove 1 undoing the reaction of that kind.
        send(ctx, "like", "news", newsId, "kind", kind, "remove", 1);
    }

    public static void partageNews(int newsId, Context ctx) {
        send(ctx, "share", "id", newsId);
    }

    /** value 1 likes the user post, 0 removes my like. */
    public static void likePost(Context ctx, int postId, int value) {
        send(ctx, "likepost", "id", postId, "value", value);
    }

    public static void partagePost(int postId, Context ctx) {
        send(ctx, "share", "id", postId, "post", 1);
    }

    // ---- comments and posts ----

    /** Every comment of the news, replies included (a reply's subcomment is its parent's id). */
    public static ArrayList<Comment> getNewsComments(int newsId, Context ctx, boolean fromNotification, boolean fromDeep) throws Exception {
        // A missing comments array gives an empty list; an element that is not an object throws.
        JSONArray a = call(ctx, "comments", "news", newsId).optJSONArray("comments");
        ArrayList<Comment> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(toComment(a.getJSONObject(i)));
        return l;
    }

    /** Uploads a base64 picture; returns its url. */
    public static String uploadimage(String base64) throws Exception {
        // getString throws if the answer has no url.
        return call(null, "upload", "image", base64).getString("url");
    }

    /**
     * Posts a comment or a reply; returns the server's verdict {type, comment}: type 3 published,
     * 4 under review, 5 bad word (ignorebadword 1 sends anyway), 1 banned, 6 locked, 7 suspended, 9 limit.
     */
    public static JSONObject addComment(Context ctx, AddComment c, int ignorebadword) throws Exception {
        return call(ctx, "addcomment", "news", c.getNewsId(), "subcomment", c.getSubcomment(), "text", c.getText(),
                "image", c.getImage(), "nickname", c.getNickname(), "ignorebadword", ignorebadword);
    }

    public static void clearTypingContent(Context ctx) {
        // Empty text clears the typing state, and getMessages reads an empty typing field as not
        // typing.
        send(ctx, "typing", "text", "");
    }

    public static void deletePost(News news, Context ctx) {
        // A post row is deleted by its content id; any other row by its own id.
        send(ctx, "deletepost", "id", news.getContent() != null ? news.getContent().getId() : news.getId());
    }

    /** The user's profile rows, then their posts (viewType 16). */
    public static ArrayList<News> getProfileNews(Context ctx, User user, ArrayList<News> current) throws Exception {
        return list(ctx, "kind", "profile", "user", user.getId(), "ids", held(current));
    }

    /** Every user's posts (viewType 11). */
    public static ArrayList<News> getPosts(Context ctx, ArrayList<News> current) throws Exception {
        return list(ctx, "kind", "posts", "ids", held(current));
    }

    public static UserContent getPost(Context ctx, int id) throws Exception {
        return toContent(call(ctx, "post", "id", id).getJSONObject("content"));
    }

    public static ArrayList<Comment> getPostComments(Context ctx, int postId) throws Exception {
        JSONArray a = call(ctx, "comments", "post", postId).optJSONArray("comments");
        ArrayList<Comment> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(toComment(a.getJSONObject(i)));
        return l;
    }

    public static Comment addPostComment(Context ctx, int postId, String text) throws Exception {
        // A post comment is always top-level (subcomment 0) and has no image.
        return toComment(call(ctx, "addcomment", "post", postId, "text", text, "subcomment", 0, "image", "").getJSONObject("comment"));
    }

    /** Replaces the post's text; the server keeps the old one in its history. */
    public static UserContent editPost(Context ctx, UserContent content, String text) throws Exception {
        return toContent(call(ctx, "editpost", "id", content.getId(), "text", text).getJSONObject("content"));
    }

    /** The post's earlier texts (text, temps = when it was replaced), oldest first. */
    public static ArrayList<UserContent> getPostHistory(Context ctx, int postId) throws Exception {
        JSONArray a = call(ctx, "posthistory", "id", postId).optJSONArray("history");
        ArrayList<UserContent> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(toContent(a.getJSONObject(i)));
        return l;
    }

    public static void reportPost(Context ctx, UserContent content, String reason) {
        send(ctx, "report", "post", content.getId(), "reason", reason);
    }

    /** value 1: the post's comments wait for the author's approval. */
    public static void approvePostCommentsFirst(Context ctx, UserContent content, int value) {
        send(ctx, "approvecomments", "id", content.getId(), "value", value);
    }

    // ---- users ----

    /** value 1 follows, 0 unfollows. Returns 1 when the follow limit is reached, -1 when the call failed (0 when sent from the main thread). */
    public static int followuser(User user, int value, Context ctx) {
        // On the main thread nothing can wait for the answer, so the follow is fire-and-forget and
        // the limit stays unknown.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            send(ctx, "follow", "user", user.getId(), "value", value);
            return 0;
        }
        try {
            // An answer without limit gives 0.
            return call(ctx, "follow", "user", user.getId(), "value", value).optInt("limit");
        } catch (Exception e) {
            return -1;
        }
    }

    public static void enabledisablenotiffollow(Context ctx, User user, int value) {
        send(ctx, "notiffollow", "user", user.getId(), "value", value);
    }

    /** Asks the user for friendship; status 0 = pending. */
    public static void sendrequestfriendship(Context ctx, User user, int status) {
        send(ctx, "friendrequest", "user", user.getId(), "status", status);
    }

    public static void sendnotification(Context ctx, User user) {
        send(ctx, "notify", "user", user.getId(), "kind", "friend_request");
    }

    /** value 1: I block the user, 0: I unblock. */
    public static void blockuser(Context ctx, User user, int value) {
        send(ctx, "block", "user", user.getId(), "value", value);
    }

    /** Stores, in DBS, the ids of the users who blocked the signed-in user. */
    public static void downloadBlockMeUsers(Context ctx) {
        // Runs like send, queued on BACKGROUND from the main thread and inline otherwise; any
        // failure leaves DBS as it was.
        Runnable r = () -> {
            try {
                List<String> ids = new ArrayList<>();
                for (User u : users(call(ctx, "blockme").optJSONArray("users"))) ids.add(u.getId());
                DBS.saveBlockMeUsers(ids);
            } catch (Exception ignored) {
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) BACKGROUND.execute(r);
        else r.run();
    }

    public static void deleteconversation(Context ctx, User user) {
        send(ctx, "deleteconversation", "user", user.getId());
    }

    /** Sends a direct message; returns its id. */
    public static int addMessage(User to, String text, Context ctx, String attachment, int time) throws Exception {
        // getInt throws if no id comes back, so the caller sees the send as failed.
        return call(ctx, "message", "to", to.getId(), "text", text, "attachment", attachment, "time", time).getInt("id");
    }

    private static Messaging toMessaging(JSONObject m, String me) {
        Messaging x = new Messaging();
        // mine compares the sender with the signed-in id. The user set is always the other side:
        // toUser for my messages, fromUser for theirs.
        boolean mine = str(m, "from").equals(me);
        x.setId(m.optInt("id"));
        x.setIsme(mine);
        x.setUser(toUser(m.optJSONObject(mine ? "toUser" : "fromUser")));
        x.setMessage(str(m, "text"));
        x.setImageChat(str(m, "attachment"));
        x.setAgo(str(m, "temps"));
        // My own messages count as seen; other people's follow the server's seen flag.
        x.setSeen(mine || bool(m, "seen"));
        return x;
    }

    /** The signed-in user's conversations: the last message with each user, newest first. */
    public static ArrayList<NotifMessage> getConversations(Context ctx) throws Exception {
        String me = User.getUser(ctx, false).getId();
        JSONArray a = call(ctx, "messages").getJSONArray("messages");
        ArrayList<NotifMessage> l = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        // The answer is walked from its end, so the message kept for each user is the last one
        // listed with them. For example, [A1, B1, A2] gives A2 then B1, and A1 is skipped.
        for (int i = a.length() - 1; i >= 0; i--) {
            Messaging m = toMessaging(a.getJSONObject(i), me);
            if (seen.contains(m.getUser().getId())) continue;
            seen.add(m.getUser().getId());
            NotifMessage n = new NotifMessage();
            n.setId(m.getId());
            n.setMessaging(m);
            l.add(n);
        }
        return l;
    }

    /** The conversation with user, oldest first (their messages are marked seen); a typing row ends it while they type. */
    public static ArrayList<Messaging> getMessages(Context ctx, User user) throws Exception {
        String me = User.getUser(ctx, false).getId();
        JSONArray a = call(ctx, "messages", "user", user.getId()).getJSONArray("messages");
        ArrayList<Messaging> l = new ArrayList<>();
        JSONObject other = null;
        for (int i = 0; i < a.length(); i++) {
            Messaging m = toMessaging(a.getJSONObject(i), me);
            l.add(m);
            // Ends as the other user's object from the last message listed, which is where the
            // typing field is read.
            other = a.getJSONObject(i).optJSONObject(m.getIsme() ? "toUser" : "fromUser");
        }
        // A non-empty typing text adds one extra row with istypin set, after every real message;
        // that row has no id or text.
        if (other != null && !str(other, "typing").isEmpty()) {
            Messaging t = new Messaging();
            t.setUser(toUser(other));
            t.setIstypin(true);
            t.setSeen(true);
            l.add(t);
        }
        return l;
    }

    public static void typingContent(Context ctx, String text) {
        send(ctx, "typing", "text", text);
    }

    /** Hides one of my messages from my side of the conversation. */
    public static void deleteMessage(Context ctx, int id) {
        send(ctx, "deletemessage", "id", id);
    }

    private static Ticket toTicket(JSONObject o) {
        Ticket t = new Ticket();
        t.setId(o.optInt("id"));
        t.setType(o.optInt("type"));
        t.setState(o.optInt("state"));
        t.setTextticket(str(o, "textticket"));
        t.setTemps(str(o, "temps"));
        // clicked is true when the ticket has no unread notification (notif 0).
        t.setClicked(o.optInt("notif") == 0);
        return t;
    }

    /** The signed-in user's support tickets, newest first. */
    public static ArrayList<Ticket> getTickets(Context ctx) throws Exception {
        JSONArray a = call(ctx, "tickets").getJSONArray("tickets");
        ArrayList<Ticket> l = new ArrayList<>();
        // Reverses the answer's order, so the last ticket listed comes first.
        for (int i = a.length() - 1; i >= 0; i--) l.add(toTicket(a.getJSONObject(i)));
        return l;
    }

    /** Reloads ticket (text, state, time) and returns its replies, oldest first; isme marks the user's own. */
    public static ArrayList<Messaging> getTicketReplies(Context ctx, Ticket ticket) throws Exception {
        // add 0 sends no reply, and notif 0 marks the ticket read, as in updateTicket.
        JSONObject o = call(ctx, "ticket", "id", ticket.getId(), "add", 0, "notif", 0).getJSONObject("ticket");
        Ticket t = toTicket(o);
        // The caller's ticket is updated in place, so a screen holding it sees the reloaded text,
        // state, time and type.
        ticket.setTextticket(t.getTextticket());
        ticket.setState(t.getState());
        ticket.setTemps(t.getTemps());
        ticket.setType(t.getType());
        ArrayList<Messaging> l = new ArrayList<>();
        JSONArray a = o.optJSONArray("replies");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject r = a.getJSONObject(i);
            Messaging m = new Messaging();
            // A reply counts as the user's own when its user field matches the ticket's user.
            m.setIsme(str(r, "user").equals(str(o, "user")));
            m.setMessage(str(r, "text"));
            m.setAgo(str(r, "temps"));
            l.add(m);
        }
        return l;
    }

    // ---- account ----

    /** The account with the probe's e-mail (a phone number stands in it for phone sign-in), or an empty User. */
    public static User getUserLoging(User probe) throws Exception {
        // An answer without a user object gives an empty User through toUser, not null, so callers
        // test its fields.
        JSONObject u = call(null, "login", "email", probe.getEmail()).optJSONObject("user");
        return toUser(u);
    }

    /** Creates or updates the user's account (by e-mail); the server's id is set on the user. */
    public static void createAccount(Context ctx, User user) {
        try {
            // Nothing is sent without an e-mail, since the account is keyed by it, and the user's
            // id stays as it was.
            if (user == null || user.getEmail() == null || user.getEmail().isEmpty()) return;
            JSONObject b = body(ctx, "email", user.getEmail(), "name", user.getName(), "photo", user.getPhoto(),
                    "loginwith", user.getLoginwith(), "phoneNumber", user.getPhoneNumber(), "publickey", user.getPublickey(),
                    "woman", user.isWoman() ? 1 : 0, "country", Tools.getUserCountry(ctx),
                    "token", Tools.getFCMtoken(ctx));
            Runnable r = () -> {
                try {
                    JSONObject u = post(ctx, "account", b).optJSONObject("user");
                    // Without a user in the answer, the user is left unchanged, and
                    // RegisterFragment reads an id that is still empty as failure.
                    if (u == null) return;
                    user.setId(str(u, "id"));
                    user.setPublickey(str(u, "publickey"));
                    user.setPrivatekey(str(u, "privatekey"));
                    // the signed-in user keeps the server's id and keys in storage too
                    User me = User.getUser(ctx, false);
                    // The stored copy is updated and saved only when the created account is the
                    // stored signed-in one, matched by e-mail.
                    if (user.getEmail().equals(me.getEmail())) {
                        me.setId(user.getId());
                        me.setPublickey(user.getPublickey());
                        me.setPrivatekey(user.getPrivatekey());
                        User.updateUserAccount(me, ctx);
                    }
                } catch (Exception ignored) {
                }
            };
            // From a background thread this runs inline, so the id is set by the time
            // createAccount returns. From the main thread it is set later on BACKGROUND, after the
            // method has already returned.
            if (Looper.myLooper() == Looper.getMainLooper()) BACKGROUND.execute(r);
            else r.run();
        } catch (Exception ignored) {
        }
    }

    /** Asks the server to e-mail a verification code; "success" when sent. */
    public static String sendVerificationEmailCode(Context ctx, String email) throws Exception {
        // getString throws when result is absent.
        return call(ctx, "sendcode", "email", email).getString("result");
    }

    public static String VerifyEmailVerificationCode(Context ctx, String email, String code) throws Exception {
        return call(ctx, "verifycode", "email", email, "code", code).getString("result");
    }

    public static void saveSourceInstall(Context ctx, String source, int value) {
        send(ctx, "installsource", "source", source, "value", value);
    }

    // ---- country, editions, preferences ----

    /** The country the server places this device in. */
    public static String getMycodeCountry() throws Exception {
        // Passes a null context, so an earlier call with a context must have run.
        return call(null, "mycountry").getString("code");
    }

    /** How many editions the user's country has, as a number string. */
    public static String checkcountryeditions(Context ctx) throws Exception {
        // The count is returned as text; 3 gives "3".
        return String.valueOf(call(ctx, "countryeditions", "country", Tools.getUserCountry(ctx)).getInt("count"));
    }

    /** Keeps the country's editions (JSON array under Tools.prefs "country_editions") and marks the country as having several. */
    public static void downloadCountryEditions(Context ctx) {
        Runnable r = () -> {
            try {
                JSONArray e = call(ctx, "countryeditions", "country", Tools.getUserCountry(ctx)).getJSONArray("editions");
                // K_MANY_EDITIONS is true only for more than one edition: 1 gives false and 2
                // gives true.
                Tools.prefs(ctx).edit().putString("country_editions", e.toString())
                        .putBoolean(Tools.K_MANY_EDITIONS, e.length() > 1).apply();
            } catch (Exception ignored) {
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) BACKGROUND.execute(r);
        else r.run();
    }

    /** Sends the edition, country and followed topics, so the server can target notifications. */
    public static void updateUserServerPreferences(Context ctx) {
        JSONArray topics = new JSONArray();
        try {
            // A failure while reading DBS stops adding topics, but the preferences are still sent
            // with the topics gathered so far.
            for (Topic t : DBS.getInstance(ctx).followedTopics()) topics.put(t.getId());
        } catch (Exception ignored) {
        }
        send(ctx, "preferences", "country", Tools.getUserCountry(ctx), "topics", topics);
    }

    // ---- notifications ----

    public static void cofirmTopic(Context ctx, int newsId, int value) {
        send(ctx, "confirmtopic", "news", newsId, "value", value);
    }

    public static int numberOfNotifications(Context ctx) throws Exception {
        return call(ctx, "notifcount").getInt("count");
    }

    public static void deleteworkerfcm(Context ctx) {
        send(ctx, "deleteworkerfcm");
    }

    // ---- tickets, ads ----

    /** add 1: ticket's text is a new reply of the user; newNotif 0 marks it read, 1 unread. */
    public static void updateTicket(Ticket ticket, int add, int newNotif) {
        // Text is sent only with a reply (add 1); otherwise it is empty. The null context means
        // the kept one is used.
        send(null, "ticket", "id", ticket.getId(), "add", add, "notif", newNotif, "text", add == 1 ? ticket.getTextticket() : "");
    }

    public static void reportAds(Context ctx, String reason, NativeAd ad, String attachment) {
        send(ctx, "reportad", "reason", reason, "attachment", attachment);
    }

    // ---- tracking ----

    public static void trackAction(String action, int value) {
        // Passes a null context, so the kept context supplies the base url, user and edition.
        send(null, "track", "action", action, "value", value);
    }

    public static void trackClickContinueReading(Context ctx, News news) {
        send(ctx, "track", "action", "continue_reading", "news", news.getId());
    }

    public static void trackuserNews(News news, Context ctx) {
        send(ctx, "track", "action", "user_news", "news", news.getId());
    }

    public static void userReadNews(Context ctx, News news) {
        send(ctx, "track", "action", "read_news", "news", news.getId());
    }

    public static void addsearchlog(Context ctx, String query) {
        send(ctx, "searchlog", "search", query);
    }

    /** The signed-in user's past searches, latest first. */
    public static ArrayList<Searchlog> getsearchlogs(Context ctx) throws Exception {
        // Kept in answer order; an absent logs array gives an empty list.
        JSONArray a = call(ctx, "searchlogs").optJSONArray("logs");
        ArrayList<Searchlog> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            Searchlog s = new Searchlog();
            s.setId(a.getJSONObject(i).optInt("id"));
            s.setSearch(str(a.getJSONObject(i), "search"));
            s.setTemps(str(a.getJSONObject(i), "temps"));
            l.add(s);
        }
        return l;
    }
}

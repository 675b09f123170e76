/*
 * Keeps the app's local state in one SQLite database: followed topics, sources and cities, user
 * relations, reactions, tracking events, interest counters, tab visibility, share clicks,
 * notification settings, hourly usage and shown tooltips. Every static helper reaches the database
 * through the shared instance field, so getInstance must run before them; the few methods that
 * take a Context call it themselves. All reads and writes go through exec, query and exists, which
 * bind arguments as parameters rather than splicing them into SQL. Counters follow one pattern: an
 * INSERT OR IGNORE makes a zeroed row, then an UPDATE adds to it, so the first increment starts
 * from zero.
 */
package com.example.hmo.bns.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.DayUsage;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Source;
import com.example.hmo.bns.models.TabsNavigation;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.models.UserContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The app's local SQLite store. The static members work on the singleton made by getInstance,
 * which callers make first with their context.
 */
public class DBS extends SQLiteOpenHelper {

    /**
     * The single helper. It is null until getInstance runs, and db() dereferences it, so a static
     * call made earlier throws NullPointerException.
     */
    private static DBS instance;
    /**
     * The application context this helper was built for; getInstance compares it by identity to
     * decide whether to build a new helper.
     */
    private final Context app;

    /**
     * Each entry is a table name followed directly by its column list. onCreate prefixes CREATE
     * TABLE, and onUpgrade takes the text before the first '(' as the table name, so no entry may
     * have anything between the name and '('.
     */
    private static final String[] TABLES = {
            "topics(id INTEGER PRIMARY KEY, title TEXT, photo TEXT)",
            "sources(id INTEGER PRIMARY KEY, name TEXT)",
            "cities(id INTEGER PRIMARY KEY, name TEXT)",
            "followed_users(id TEXT PRIMARY KEY)",
            "blocked_users(id TEXT PRIMARY KEY)",
            "blocked_me(id TEXT PRIMARY KEY)",
            "engagement(id TEXT PRIMARY KEY, score INTEGER)",
            "likes(news_id INTEGER PRIMARY KEY, type INTEGER)",
            "tracking(id INTEGER PRIMARY KEY)",
            "news_track(news_id INTEGER, topic_id INTEGER, act INTEGER, points INTEGER, time INTEGER)",
            "ratios(kind TEXT, item TEXT, hits INTEGER, reads INTEGER, PRIMARY KEY(kind, item))",
            "tabs(id INTEGER, topic INTEGER, hidden INTEGER, PRIMARY KEY(id, topic))",
            "shares(id INTEGER PRIMARY KEY, clicks INTEGER)",
            "disabled_posts(id TEXT PRIMARY KEY)",
            "room_notifs(id INTEGER PRIMARY KEY, muted INTEGER, disabled INTEGER)",
            "usage(date TEXT, dow INTEGER, hour INTEGER, minutes INTEGER, PRIMARY KEY(date, hour))",
            "tooltips(id INTEGER PRIMARY KEY)"};

    /** Share channels, as NewsVideoActivity.shareTo numbers them; 7 is the system chooser. */
    private static final int SHARE_CHANNELS = 7;

    private DBS(Context context) {
        // Opens file bns.db at schema version 1. Raising the version runs onUpgrade, which drops
        // and recreates every table, so all stored data is lost.
        super(context, "bns.db", null, 1);
        app = context;
    }

    /** One helper per application (a new application, as in each test, gets a new one). */
    public static synchronized DBS getInstance(Context context) {
        // The application context outlives any single activity, so the shared helper never keeps
        // an activity alive.
        Context app = context.getApplicationContext();
        // A different application object, as in a new test run, replaces the helper; the same
        // application always gets the existing one.
        if (instance == null || instance.app != app) instance = new DBS(app);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String t : TABLES) db.execSQL("CREATE TABLE " + t);
        // Seeds share channels 1 to 7 with zero clicks. incrementShareClicks only updates rows, so
        // a channel without a seeded row would never be counted and getShareOrdered would never
        // list it.
        for (int i = 1; i <= SHARE_CHANNELS; i++) db.execSQL("INSERT INTO shares VALUES(?, 0)", new Object[]{i});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Takes the table name from each entry, for example "usage(date TEXT, ...)" becomes
        // "usage", then rebuilds the schema from scratch.
        for (String t : TABLES) db.execSQL("DROP TABLE IF EXISTS " + t.substring(0, t.indexOf('(')));
        onCreate(db);
    }

    private static SQLiteDatabase db() {
        // The database opens lazily on the first call, and onCreate runs if the file is new.
        return instance.getWritableDatabase();
    }

    private static void exec(String sql, Object... args) {
        db().execSQL(sql, args);
    }

    private static Cursor query(String sql, Object... args) {
        String[] a = new String[args.length];
        // rawQuery takes only strings, so each argument is converted with String.valueOf; a null
        // argument becomes the text "null".
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        return db().rawQuery(sql, a);
    }

    private static boolean exists(String sql, Object... args) {
        try (Cursor c = query(sql, args)) {
            // True when at least one row matches; try-with-resources closes the cursor on every
            // path.
            return c.moveToFirst();
        }
    }

    // Topics: a stored row is a followed topic.
    public List<Topic> followedTopics() {
        List<Topic> topics = new ArrayList<>();
        // Reads through the shared instance via the static query, not through this object.
        try (Cursor c = query("SELECT id, title, photo FROM topics")) {
            while (c.moveToNext()) {
                Topic t = new Topic();
                t.setId(c.getInt(0));
                t.setTitle(c.getString(1));
                t.setPhoto(c.getString(2));
                topics.add(t);
            }
        }
        return topics;
    }

    public static void insertTopic(Topic topic, boolean followed) {
        // Replacing by id lets a repeated follow refresh the title and photo; an unfollow of an
        // absent id deletes nothing.
        if (followed) exec("INSERT OR REPLACE INTO topics VALUES(?, ?, ?)", topic.getId(), topic.getTitle(), topic.getPhoto());
        else exec("DELETE FROM topics WHERE id = ?", topic.getId());
    }

    public static boolean isTopicFollowed(int id) {
        return exists("SELECT 1 FROM topics WHERE id = ?", id);
    }

    /** Whether the news item's topic is a followed one. */
    public static boolean isTopicExist(News news) {
        // A news item without a topic counts as not followed, and the database is not queried.
        return news.getTopic() != null && isTopicFollowed(news.getTopic().getId());
    }

    public static void deleteFollowedTopics() {
        exec("DELETE FROM topics");
    }

    // Sources
    public static void insertSource(Source source, boolean followed) {
        if (followed) exec("INSERT OR REPLACE INTO sources VALUES(?, ?)", source.getId(), source.getName());
        else exec("DELETE FROM sources WHERE id = ?", source.getId());
    }

    public static boolean isSourceFollowed(int id) {
        return exists("SELECT 1 FROM sources WHERE id = ?", id);
    }

    // Cities the user follows
    public static void insertLocalCity(City city, Context context) {
        // Makes sure the singleton exists before exec dereferences it.
        getInstance(context);
        exec("INSERT OR REPLACE INTO cities VALUES(?, ?)", city.getId(), city.getName());
    }

    public static void clearCities(Context context) {
        getInstance(context);
        exec("DELETE FROM cities");
    }

    public static List<City> followedCities() {
        List<City> cities = new ArrayList<>();
        try (Cursor c = query("SELECT id, name FROM cities")) {
            while (c.moveToNext()) cities.add(new City(c.getInt(0), c.getString(1)));
        }
        return cities;
    }

    // Users: followed, blocked by me, who blocked me, engagement points
    public static void followuser(User user) {
        // OR IGNORE makes a repeated follow harmless, so each id appears at most once.
        exec("INSERT OR IGNORE INTO followed_users VALUES(?)", user.getId());
    }

    public static void unfollowUser(User user) {
        exec("DELETE FROM followed_users WHERE id = ?", user.getId());
    }

    public static boolean isUserfollowed(User user) {
        return exists("SELECT 1 FROM followed_users WHERE id = ?", user.getId());
    }

    public static void blockUser(User user) {
        exec("INSERT OR IGNORE INTO blocked_users VALUES(?)", user.getId());
    }

    public static void unblockUser(User user) {
        exec("DELETE FROM blocked_users WHERE id = ?", user.getId());
    }

    public static boolean isUserBlocked(User user) {
        return exists("SELECT 1 FROM blocked_users WHERE id = ?", user.getId());
    }

    /** Replaces the stored ids of the users who blocked me. */
    public static void saveBlockMeUsers(List<String> ids) {
        SQLiteDatabase db = db();
        // Clearing and refilling run in one transaction. If an insert throws, endTransaction runs
        // without success and rolls back, which keeps the previous list. An empty list leaves the
        // table empty, and duplicate ids are stored once.
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM blocked_me");
            for (String id : ids) db.execSQL("INSERT OR IGNORE INTO blocked_me VALUES(?)", new Object[]{id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static boolean isBlockedMe(String userId) {
        return exists("SELECT 1 FROM blocked_me WHERE id = ?", userId);
    }

    public static void trackengagement(User user, int points) {
        // Worked example: the first call with 5 creates the row at 0 and then sets the score to 5;
        // a later call with 3 makes it 8. Negative points lower the score.
        exec("INSERT OR IGNORE INTO engagement VALUES(?, 0)", user.getId());
        exec("UPDATE engagement SET score = score + ? WHERE id = ?", points, user.getId());
    }

    /** The engagement points stored for the user, 0 when none. */
    public static int getEngagement(User user) {
        try (Cursor c = query("SELECT score FROM engagement WHERE id = ?", user.getId())) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    // Reactions: type 1 like, 6 dislike; one per news item
    public static void likeNews(int newsId, int type) {
        // news_id is the key, so each item holds one reaction. A dislike replaces an earlier like,
        // and isNewsLiked must therefore check the type.
        exec("INSERT OR REPLACE INTO likes VALUES(?, ?)", newsId, type);
    }

    public static void unlikeNews(int newsId) {
        exec("DELETE FROM likes WHERE news_id = ?", newsId);
    }

    public static boolean isNewsLiked(int newsId, int type) {
        return exists("SELECT 1 FROM likes WHERE news_id = ? AND type = ?", newsId, type);
    }

    // One-time tracking events
    public static boolean isTrackingDone(int id) {
        return exists("SELECT 1 FROM tracking WHERE id = ?", id);
    }

    public static void setTrackingDone(int id) {
        // OR IGNORE lets an event be marked done more than once without error.
        exec("INSERT OR IGNORE INTO tracking VALUES(?)", id);
    }

    /** Records an action (1 open, 7 share ...) with its points on a news item. */
    public static void addTrackNewsuser(Context context, News news, int action, int points) {
        getInstance(context);
        // Items without a topic are stored with topic 0, and the time is in seconds since the
        // epoch. The table has no key, so every call adds a new row.
        exec("INSERT INTO news_track VALUES(?, ?, ?, ?, ?)", news.getId(), news.getTopic() == null ? 0 : news.getTopic().getId(),
                action, points, System.currentTimeMillis() / 1000);
    }

    // Interest ratios: every call is a hit; read=true also counts a read
    private static void ratio(String kind, Object item, boolean read) {
        // Worked example: the first call for ("keyword", "rain") with read=true creates the row
        // (0, 0) and then makes it hits 1, reads 1; a later call with read=false gives hits 2,
        // reads 1. The item is stored as text, so numeric ids and user ids share one column.
        exec("INSERT OR IGNORE INTO ratios VALUES(?, ?, 0, 0)", kind, String.valueOf(item));
        exec("UPDATE ratios SET hits = hits + 1, reads = reads + ? WHERE kind = ? AND item = ?", read ? 1 : 0, kind, String.valueOf(item));
    }

    public static void incrementRatio(int kind, int id, boolean read) {
        // The kind number becomes part of the key, for example kind 3 becomes "ratio3".
        ratio("ratio" + kind, id, read);
    }

    public static void incrementKeywordRatio(String keyword, News news, boolean read) {
        // " Rain " and "rain" count as the same keyword. Locale.ROOT keeps lowercasing independent
        // of the device language.
        ratio("keyword", keyword.trim().toLowerCase(Locale.ROOT), read);
    }

    public static void incrementCityRatio(int cityId, int newsId, int local, int edition, boolean read) {
        // Each edition gets its own kind, for example edition 2 counts under "city_2".
        ratio("city_" + edition, cityId, read);
    }

    public static void incrementFollowersActionRatio(String userId) {
        ratio("followers", userId, true);
    }

    // Dashboard tabs
    public static boolean istabhide(TabsNavigation tab) {
        // The topic flag keeps a topic tab apart from another tab with the same id. A tab without
        // a row counts as shown.
        return exists("SELECT 1 FROM tabs WHERE id = ? AND topic = ? AND hidden = 1", tab.getId(), tab.isIstopic() ? 1 : 0);
    }

    /** hidden: 1 hides the tab, 0 shows it. */
    public static void updateDisplaytab(TabsNavigation tab, int hidden) {
        // Replacing by (id, topic) keeps one visibility row per tab.
        exec("INSERT OR REPLACE INTO tabs VALUES(?, ?, ?)", tab.getId(), tab.isIstopic() ? 1 : 0, hidden);
    }

    // Share channels, most clicked first
    public static class ShareChannel {
        private final int id;

        ShareChannel(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public static List<ShareChannel> getShareOrdered() {
        List<ShareChannel> list = new ArrayList<>();
        // Ties are broken by id, so before any click the channels come back as 1 to 7.
        try (Cursor c = query("SELECT id FROM shares ORDER BY clicks DESC, id")) {
            while (c.moveToNext()) list.add(new ShareChannel(c.getInt(0)));
        }
        return list;
    }

    public static void incrementShareClicks(int channelId) {
        // An id without a seeded row matches nothing, so the call changes nothing.
        exec("UPDATE shares SET clicks = clicks + 1 WHERE id = ?", channelId);
    }

    // Post notifications the user muted
    public static boolean isDisabledPostNotif(UserContent content) {
        // The writes store the id as text, and query binds it as text too, so the lookup matches
        // those rows.
        return exists("SELECT 1 FROM disabled_posts WHERE id = ?", content.getId());
    }

    public static void disablePostNotification(UserContent content) {
        exec("INSERT OR IGNORE INTO disabled_posts VALUES(?)", String.valueOf(content.getId()));
    }

    public static void enablePostNotification(UserContent content) {
        exec("DELETE FROM disabled_posts WHERE id = ?", String.valueOf(content.getId()));
    }

    // Room notifications: muted posts silently, disabled posts nothing
    public static boolean isRoomNotificationsMuted(int roomId) {
        return exists("SELECT 1 FROM room_notifs WHERE id = ? AND muted = 1", roomId);
    }

    public static boolean isRoomNotificationsDisabled(int roomId) {
        return exists("SELECT 1 FROM room_notifs WHERE id = ? AND disabled = 1", roomId);
    }

    public static void setRoomNotifications(int roomId, boolean muted, boolean disabled) {
        // Both flags live in one row and are replaced together, so callers must pass the current
        // value of the flag they are not changing.
        exec("INSERT OR REPLACE INTO room_notifs VALUES(?, ?, ?)", roomId, muted ? 1 : 0, disabled ? 1 : 0);
    }

    private static DayUsage usage(String sql, Object... args) {
        try (Cursor c = query(sql, args)) {
            // Null when no row matches.
            if (!c.moveToFirst()) return null;
            DayUsage u = new DayUsage();
            // The hour column fills hourStart and the minutes column fills duration.
            u.setHourStart(c.getInt(0));
            u.setDuration(c.getInt(1));
            return u;
        }
    }

    /** The latest recorded usage on that day of week at that hour, or null. */
    public static DayUsage getDayTimeUsage(int dayOfWeek, int hour) {
        // Ordering by the date text returns the latest day only when dates use the zero-padded
        // yyyy-MM-dd form that getBestTime compares against.
        return usage("SELECT hour, minutes FROM usage WHERE dow = ? AND hour = ? ORDER BY date DESC LIMIT 1", dayOfWeek, hour);
    }

    /** The longest usage on that day of week at that hour within the last four weeks, or null. */
    public static DayUsage getBestTime(int dayOfWeek, int hour) {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -28);
        // Formats the day 28 days before now, for example 2 March becomes 2 February. Locale.US
        // keeps the digits ASCII, so the text comparison against stored dates stays in date order.
        String since = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(from.getTime());
        return usage("SELECT hour, minutes FROM usage WHERE dow = ? AND hour = ? AND date >= ? ORDER BY minutes DESC LIMIT 1",
                dayOfWeek, hour, since);
    }

    /** Returns whether the tooltip was already shown, and records it as shown. */
    public boolean checkTooltip(int id) {
        // Check then insert: the first call with an id records it and returns false, and every
        // later call returns true. A plain INSERT is enough because the id was just found absent.
        if (exists("SELECT 1 FROM tooltips WHERE id = ?", id)) return true;
        exec("INSERT INTO tooltips VALUES(?)", id);
        return false;
    }
}

/*
 * Feed-row model that also keeps a process-wide history of opened items in the static SYNCED map.
 * TrackNews moves an item to the newest end of that map, caps its size and adds a topic read
 * through DBS. getSyncNews copies the map back out newest first. Both lock on SYNCED, so a reader
 * never sees an eviction half done. Per-item actions (the mute check and stored likes) go to
 * NotificationsManager and DBS keyed by id. The remaining members are plain getters and setters,
 * with strings starting empty and counters at 0.
 */
package com.example.hmo.bns.models;

import android.content.Context;

import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DBS;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a feed: a news item, or (by viewType) a user post (content), an ad (advert), users
 * to follow and so on. temps and tempContent are times in seconds as numeric strings.
 */
public class News implements Serializable {
    /** News items opened in this process, by id, newest last (see getSyncNews). */
    private static final Map<Integer, News> SYNCED = new LinkedHashMap<>();

    /**
     * The key for everything id-based here: SYNCED entries, the sharing link, the mute lookup
     * under "news" and the DBS like records.
     */
    private int id;
    private int viewType;
    private String title = "";
    private String text = "";
    private String image = "";
    private String url = "";
    private String temps = "";
    private String keywords = "";
    private String tempContent = "";
    private int likes;
    private int dislikes;
    private int ttcomments;
    private int ttpartages;
    private int typeContent;
    private int typenotif;
    private int contentToPing;
    private int external_browser_level;
    private boolean video;
    private boolean live;
    private boolean breaking;
    private boolean hideAds;
    private boolean autoOpenBrowser;
    private boolean afraid_even_notif;
    private Source source;
    private Topic topic;
    private City local;
    private User user;
    private UserContent content;
    /**
     * The list fields start empty, so their getters return a list even when nothing was set; a
     * setter passing null replaces that.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    private ArrayList<News> related = new ArrayList<>();
    private ArrayList<User> watchingnowusers = new ArrayList<>();
    /**
     * transient, so Java serialization skips it and a deserialized News has advert null until
     * setAdvert is called again.
     */
    private transient Object advert;
    /** Data of the feed blocks: users or cities to follow, sections, weather, matches, warning block id. */
    private ArrayList<User> users = new ArrayList<>();
    private ArrayList<City> cities = new ArrayList<>();
    private ArrayList<Topic> topics = new ArrayList<>();
    /**
     * weather maps string keys to string values, and each match is one such map; both start empty.
     */
    private HashMap<String, String> weather = new HashMap<>();
    private ArrayList<HashMap<String, String>> matches = new ArrayList<>();
    private int warning;

    /** Learns from an action on the item (1 notification, 7 click or share, 8 widget, 10 open): a read of its topic, and keeps the item (the last 50) for getSyncNews. */
    public static void TrackNews(Context context, News news, int activity) {
        // Any exception, such as one from a null news, is caught and dropped, so tracking never
        // breaks the action that triggered it.
        try {
            synchronized (SYNCED) {
                // Removing before putting moves an already-seen id to the newest end; a plain put
                // in a LinkedHashMap would keep its first position. Example: ids opened 5, 9, 5
                // give the order 9, 5.
                SYNCED.remove(news.getId());
                SYNCED.put(news.getId(), news);
                // At most one entry is evicted per call, which is enough because each call adds at
                // most one; the first key is the least recently tracked, so the 51st item pushes
                // out the oldest.
                if (SYNCED.size() > 50) SYNCED.remove(SYNCED.keySet().iterator().next());
            }
            // Without a topic only the in-memory history changes and DBS is not touched.
            if (news.getTopic() != null) {
                // As elsewhere, getInstance is called with the context before the static DBS
                // method and its result is not kept.
                DBS.getInstance(context);
                DBS.incrementRatio(Ratio.TOPICS, news.getTopic().getId(), true);
            }
        } catch (Exception ignored) {
        }
    }

    /** The items kept by TrackNews: the one with id, or all of them (newest first) for id 0, skipping offset. */
    public static ArrayList<News> getSyncNews(Context context, int offset, int id) {
        ArrayList<News> list = new ArrayList<>();
        // Same lock as TrackNews, so the copy is never taken while an entry is being moved or
        // evicted.
        synchronized (SYNCED) {
            for (News n : SYNCED.values()) {
                // Iteration runs oldest to newest and each match is inserted at index 0, which
                // reverses it: history 9, 5 yields [5, 9]. For a nonzero id at most one item
                // matches, since map keys are unique.
                if (id == 0 || n.getId() == id) list.add(0, n);
            }
        }
        // The offset is clamped to the list size, so offset 3 on two items returns an empty list;
        // a negative offset makes subList throw. Copying the view gives callers their own list.
        return new ArrayList<>(list.subList(Math.min(offset, list.size()), list.size()));
    }

    /** The item's page on the app's server. */
    public String sharingLink(Context context) {
        // No separator is added before "news/", so the api_base_url string must end with a slash;
        // id 42 gives that string followed by news/42.
        return context.getString(R.string.api_base_url) + "news/" + id;
    }

    public boolean isNotifNewsDisabled(Context context) {
        // Checks this id in the "news" mute set kept by NotificationsManager.
        return NotificationsManager.isMuted(context, "news", id);
    }

    public void likeNews() {
        // Changes only this object's counter and does not reach DBS; the stored reaction is
        // written separately by DbLikeNews.
        likes++;
    }

    /** Stores my reaction: type 1 like, 6 dislike. */
    public void DbLikeNews(Context context, int type) {
        DBS.getInstance(context);
        // Keyed by this item's id and the reaction type; DbIsNewsLiked reads it back with the same
        // pair.
        DBS.likeNews(id, type);
    }

    public boolean DbIsNewsLiked(Context context, int type) {
        DBS.getInstance(context);
        return DBS.isNewsLiked(id, type);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTemps() {
        return temps;
    }

    public void setTemps(String temps) {
        this.temps = temps;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getTempContent() {
        return tempContent;
    }

    public void setTempContent(String tempContent) {
        this.tempContent = tempContent;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getDislikes() {
        return dislikes;
    }

    public void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    public int getTtcomments() {
        return ttcomments;
    }

    public void setTtcomments(int ttcomments) {
        this.ttcomments = ttcomments;
    }

    public int getTtpartages() {
        return ttpartages;
    }

    public void setTtpartages(int ttpartages) {
        this.ttpartages = ttpartages;
    }

    /** What the user did with it: 1 liked, 2 shared, other values commented. */
    public int getTypeContent() {
        return typeContent;
    }

    public void setTypeContent(int typeContent) {
        this.typeContent = typeContent;
    }

    public int getTypenotif() {
        return typenotif;
    }

    public void setTypenotif(int typenotif) {
        this.typenotif = typenotif;
    }

    public int getContentToPing() {
        return contentToPing;
    }

    public void setContentToPing(int contentToPing) {
        this.contentToPing = contentToPing;
    }

    public int getExternal_browser_level() {
        return external_browser_level;
    }

    public void setExternal_browser_level(int external_browser_level) {
        this.external_browser_level = external_browser_level;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isBreaking() {
        return breaking;
    }

    public void setBreaking(boolean breaking) {
        this.breaking = breaking;
    }

    public void setHideAds(boolean hideAds) {
        this.hideAds = hideAds;
    }

    public void setAutoOpenBrowser(boolean autoOpenBrowser) {
        this.autoOpenBrowser = autoOpenBrowser;
    }

    public void setAfraid_even_notif(boolean afraid_even_notif) {
        this.afraid_even_notif = afraid_even_notif;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public City getLocal() {
        return local;
    }

    public void setLocal(City local) {
        this.local = local;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public UserContent getContent() {
        return content;
    }

    public void setContent(UserContent content) {
        this.content = content;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public ArrayList<News> getRelated() {
        return related;
    }

    public void setRelated(ArrayList<News> related) {
        this.related = related;
    }

    public ArrayList<User> getWatchingnowusers() {
        return watchingnowusers;
    }

    public void setWatchingnowusers(ArrayList<User> watchingnowusers) {
        this.watchingnowusers = watchingnowusers;
    }

    public Object getAdvert() {
        return advert;
    }

    public void setAdvert(Object advert) {
        this.advert = advert;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<User> users) {
        this.users = users;
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    public ArrayList<Topic> getTopics() {
        return topics;
    }

    public HashMap<String, String> getWeather() {
        return weather;
    }

    public void setWeather(HashMap<String, String> weather) {
        this.weather = weather;
    }

    public ArrayList<HashMap<String, String>> getMatches() {
        return matches;
    }

    public int getWarning() {
        return warning;
    }

    public void setWarning(int warning) {
        this.warning = warning;
    }
}

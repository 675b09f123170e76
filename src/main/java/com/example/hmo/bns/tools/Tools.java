/*
 * Static helpers used across the app, built around one private SharedPreferences file reached
 * through prefs(). Every stored getter and setter uses it, and each call also records the
 * application context in appContext for autoOpenBrowser, which gets no context. Setters go through
 * put, which picks the typed editor call from the value's runtime type. The Remote Config switches
 * here treat only the exact value "no" as off. Links open at the higher of the caller's level and
 * the user's stored level. trackFirebase, trackFacebook, firebaseUserProperty and trackAction
 * catch every Exception.
 */
package com.example.hmo.bns.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.hmo.bns.R;
import com.example.hmo.bns.ReadNewsActivity;
import com.example.hmo.bns.SplashActivity;
import com.example.hmo.bns.VideoActivity;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * App-wide helpers. Simple values live in one SharedPreferences file (prefs()); the K_ keys are the
 * ones other screens write (country/edition choice, consent, reading settings).
 */
public class Tools {

    /**
     * These strings are the stored preference keys themselves; changing one makes existing
     * installs read the default instead of their saved value.
     */
    public static final String K_EDITION = "edition", K_LOCAL = "local", K_COUNTRY = "user_country",
            K_MY_COUNTRY = "my_country_code", K_CONSENT = "consent", K_DEEP_DEFERRED = "deep_deferred",
            K_MANY_EDITIONS = "many_editions", K_TEXT_SIZE = "text_size", K_BROWSER = "browser",
            K_LOW_USE = "low_use", K_LANGUE = "langue";
    /** Layout variant of this build; 8 is the "noox" look, 10 and up use edition selection. */
    private static final int APP_VERSION = 1;
    /**
     * Assigned only inside prefs(), so it stays null until the first prefs call, and
     * autoOpenBrowser does nothing before then.
     */
    private static Context appContext;

    public static SharedPreferences prefs(Context c) {
        // Prefers the application context; c itself is kept only when it has none.
        appContext = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        return appContext.getSharedPreferences("bns_tools", Context.MODE_PRIVATE);
    }

    /**
     * Seconds, not milliseconds: every timestamp this class stores and compares (install date,
     * worker notification, interstitial time) uses this unit.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Boolean, Integer and Long keep their types; anything else is cast to String, so another type
     * such as Float throws ClassCastException, and null reaches putString.
     */
    private static void put(Context c, String k, Object v) {
        SharedPreferences.Editor e = prefs(c).edit();
        if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
        else if (v instanceof Integer) e.putInt(k, (Integer) v);
        else if (v instanceof Long) e.putLong(k, (Long) v);
        else e.putString(k, (String) v);
        // apply updates the in-memory values at once and writes the file in the background, so a
        // getter called right after sees the new value.
        e.apply();
    }

    // ---- install, join and notification bookkeeping (seconds since the epoch) ----
    public static long getFirstInstallApp(Context c) {
        // 0 means no install time has been stored.
        return prefs(c).getLong("first_install", 0);
    }

    public static void setFirstInstall(Context c, long t) {
        put(c, "first_install", t);
    }

    public static void setTrackFirstInstall(Context c, long t) {
        put(c, "track_first_install", t);
    }

    public static long getjoinedtime(Context c) {
        return prefs(c).getLong("joined", 0);
    }

    public static void joinedapp(Context c, long t) {
        put(c, "joined", t);
    }

    public static long getjoinedtime_friend(Context c) {
        return prefs(c).getLong("joined_friend", 0);
    }

    public static void joinedapp_friend(Context c, long t) {
        put(c, "joined_friend", t);
    }

    public static void putinstalldate(Context c) {
        put(c, "install_date", now());
    }

    public static void setFCMtoken(Context c, String token) {
        put(c, "fcm_token", token);
    }

    /** The token onNewToken stored; the account update sends it to the server. */
    public static String getFCMtoken(Context c) {
        return prefs(c).getString("fcm_token", "");
    }

    public static int getNewsNotif(Context c) {
        return prefs(c).getInt("news_notif", 0);
    }

    public static void setNewsNotif(Context c, int id) {
        put(c, "news_notif", id);
    }

    public static int gettimeworkernotif(Context c) {
        return prefs(c).getInt("time_worker_notif", 0);
    }

    public static void setTimeWorkerNotif(Context c) {
        // Seconds are narrowed to int to match the int getter; the value stays exact while epoch
        // seconds fit in an int.
        put(c, "time_worker_notif", (int) now());
    }

    /** Time of the last local news notification: the worker records it with setTimeWorkerNotif. */
    public static int gettimelocalnotif(Context c) {
        return gettimeworkernotif(c);
    }

    private static int today() {
        // Codes a calendar day as year × 1000 + day of year, so year Y, day 45 gives Y×1000 + 45;
        // since a day of year never exceeds 366, two days never share a code.
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
    }

    /** Worker notifications posted today. */
    public static int gettotalworkernotif(Context c) {
        SharedPreferences p = prefs(c);
        // The count belongs to the day stored beside it; on any other day it reads as 0, so it
        // starts over each day without a reset job.
        return p.getInt("total_worker_day", 0) == today() ? p.getInt("total_worker_notif", 0) : 0;
    }

    public static void incrementTotalWorkerNotif(Context c) {
        // The read goes through the day check, so the first increment of a new day writes 1; the
        // day and the count are then saved together in one edit.
        int n = gettotalworkernotif(c) + 1;
        prefs(c).edit().putInt("total_worker_day", today()).putInt("total_worker_notif", n).apply();
    }

    public static boolean isfcmdeleted(Context c) {
        return prefs(c).getBoolean("fcm_deleted", false);
    }

    public static void setdeletefcm(Context c, boolean b) {
        put(c, "fcm_deleted", b);
    }

    public static int topicNotifsConfirmed(Context c) {
        return prefs(c).getInt("notif_confirmed", 0);
    }

    public static void updateNotifConfirm(Context c, int v) {
        put(c, "notif_confirmed", v);
    }

    public static boolean fcmSubscribeTopics(Context c) {
        // On unless Remote Config holds exactly "no": an unset value gives "yes", and any other
        // text, such as "No", also counts as on.
        return !FirebaseValues.getValue("fcm_subscribe_topics", c, "yes").equals("no");
    }

    public static boolean isTopicGoFirebaseFollowed(Context c) {
        return prefs(c).getBoolean("topic_go_firebase", false);
    }

    public static void startfollowtopicgofirebase(Context c, Boolean b) {
        put(c, "topic_go_firebase", b);
    }

    public static void putBreakingState(Context c, int state) {
        put(c, "breaking_state", state);
    }

    /** Stores the launcher badge count (no launcher badge API here). */
    public static void setAppBadge(int badge, Context c) {
        put(c, "badge", badge);
    }

    // ---- edition ----
    public static int defaultEdition(Context c) {
        return prefs(c).getInt(K_EDITION, 0);
    }

    public static int defaultLocal(Context c) {
        return prefs(c).getInt(K_LOCAL, 0);
    }

    public static String getUserCountry(Context c) {
        // null until a country has been stored.
        return prefs(c).getString(K_COUNTRY, null);
    }

    public static void setmycountrycode(Context c, String code) {
        put(c, K_MY_COUNTRY, code);
    }

    public static boolean isCountryhasmanyEditions(Context c) {
        return prefs(c).getBoolean(K_MANY_EDITIONS, false);
    }

    public static boolean isokedition(Context c) {
        return prefs(c).getBoolean("ok_edition", false);
    }

    public static void setOKedition(Context c, boolean b) {
        put(c, "ok_edition", b);
    }

    public static boolean isAcceptConsent(Context c) {
        return prefs(c).getBoolean(K_CONSENT, false);
    }

    public static Boolean getDeepLinkDeferred(Context c) {
        return prefs(c).getBoolean(K_DEEP_DEFERRED, false);
    }

    /** A deep link's city becomes the local edition city. */
    public static void setLocalCityFromDeep(int city, Context c) {
        // Zero or negative city ids leave the stored local city unchanged.
        if (city > 0) put(c, K_LOCAL, city);
    }

    /** Applies the stored language (K_LANGUE) to the context's resources. */
    public static void setLangue(Context c) {
        String lang = prefs(c).getString(K_LANGUE, null);
        // Nothing changes when no language is stored or it is empty.
        if (lang == null || lang.isEmpty()) return;
        Locale locale = new Locale(lang);
        // Changes the default locale for the whole process, not only for this context.
        Locale.setDefault(locale);
        // The configuration is copied before setLocale so the current one is not edited in place;
        // updateConfiguration then applies the copy to c's resources.
        Configuration conf = new Configuration(c.getResources().getConfiguration());
        conf.setLocale(locale);
        c.getResources().updateConfiguration(conf, c.getResources().getDisplayMetrics());
    }

    // ---- app ----
    public static int appVersion(Context c) {
        // The same constant for every call; the context is not read.
        return APP_VERSION;
    }

    public static String appPackage(Context c) {
        return c.getPackageName();
    }

    /** MoPub start-up: the ad SDKs here are stand-ins that need no start. */
    public static void initMopub(Activity a) {
    }

    public static void clearCache(Context c) {
        // Empties the cache directory but keeps the directory itself.
        deleteIn(c.getCacheDir());
    }

    private static void deleteIn(File dir) {
        // listFiles gives null for a file that is not a directory or on an I/O error, which ends
        // the recursion there.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            // Children go before their folder, since File.delete does not remove a non-empty
            // directory; failed deletes are ignored.
            if (f.isDirectory()) deleteIn(f);
            f.delete();
        }
    }

    /** A/B group of the sign-up funnel, drawn once. */
    public static String getRandomSignup(Context c) {
        String g = prefs(c).getString("signup_group", null);
        if (g == null) {
            // nextInt(2) + 1 is 1 or 2, so the group is "signup1" or "signup2"; it is stored, so
            // later calls return the same group.
            g = "signup" + (new Random().nextInt(2) + 1);
            put(c, "signup_group", g);
        }
        return g;
    }

    public static class InstallSource {
        private final String source;

        InstallSource(String source) {
            this.source = source;
        }

        public String getUserInstallSource() {
            return source;
        }
    }

    /** The store that installed the app, or null when unknown. */
    public static InstallSource getInstallSource(Activity a) {
        try {
            String s = a.getPackageManager().getInstallerPackageName(a.getPackageName());
            // A null installer name and any exception both give null.
            return s == null ? null : new InstallSource(s);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setdisplayfollowActivity(Context c) {
        put(c, "follow_displayed", true);
    }

    public static void logoutUser(Activity a, boolean restart) {
        User.logout(a);
        // Without restart the user is only logged out, as Banned.autoCheck does. With restart the
        // splash screen starts in a new task that clears the back stack, and the caller finishes.
        if (restart) {
            a.startActivity(new Intent(a, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            a.finish();
        }
    }

    // ---- tracking: never throws ----
    public static void trackFirebase(Context c, String event, String value) {
        try {
            Bundle b = new Bundle();
            b.putString("value", value);
            // Firebase event names allow no spaces, so each becomes an underscore ("open app" →
            // "open_app"); the value goes under the parameter "value".
            FirebaseAnalytics.getInstance(c).logEvent(event.replace(' ', '_'), b);
        } catch (Exception ignored) {
        }
    }

    public static void trackFacebook(Context c, String event) {
        try {
            AppEventsLogger.newLogger(c).logEvent(event);
        } catch (Exception ignored) {
        }
    }

    public static void firebaseUserProperty(Context c, String name, String value) {
        try {
            FirebaseAnalytics.getInstance(c).setUserProperty(name, value);
        } catch (Exception ignored) {
        }
    }

    /** Sends the action to the server and marks tracking id done, off the main thread. */
    public static void trackAction(final String name, final int value, final int id) {
        // One new thread per call; setTrackingDone runs only when DAOG2.trackAction returns
        // without throwing, so a failed send leaves id unmarked.
        new Thread(() -> {
            try {
                DAOG2.trackAction(name, value);
                DBS.setTrackingDone(id);
            } catch (Exception ignored) {
            }
        }).start();
    }

    public static void trackOpenTheApp(Context c) {
        // Logs the edition stored under K_EDITION, or 0 when none is stored.
        trackFirebase(c, "open_app", String.valueOf(defaultEdition(c)));
    }

    public static void trackclicknews(Context c, News news) {
        trackFirebase(c, "click_news", String.valueOf(news.getId()));
    }

    // ---- reading and display settings ----
    public static int getdefautBrowser(Context c) {
        return prefs(c).getInt(K_BROWSER, 0);
    }

    public static boolean isModeLowUseActive(Context c) {
        return prefs(c).getBoolean(K_LOW_USE, false);
    }

    public static boolean isHideComment(Context c) {
        return prefs(c).getBoolean("hide_comment", false);
    }

    public static void hidecomment(Context c) {
        put(c, "hide_comment", true);
    }

    public static void displayComment(Context c) {
        put(c, "hide_comment", false);
    }

    public static boolean canreact(Context c) {
        return !FirebaseValues.getValue("canreact", c, "yes").equals("no");
    }

    /** The base size plus the user's stored text-size step (K_TEXT_SIZE, in sp). */
    public static int getTextsSize(int base, Context c) {
        // Base 16 with a stored step of 2 gives 18; with no stored step the base comes back
        // unchanged.
        return base + prefs(c).getInt(K_TEXT_SIZE, 0);
    }

    public static Typeface getFont(Context c) {
        return Typeface.create("sans-serif-condensed", Typeface.BOLD);
    }

    public static void animation_fadein(Activity a, View v) {
        // Made visible first; a fade-in on a hidden view would not show.
        v.setVisibility(View.VISIBLE);
        v.startAnimation(AnimationUtils.loadAnimation(a, R.anim.fadein));
    }

    public static void animation_fadout(Activity a, View v) {
        // Visibility is left as it is; only the animation runs.
        v.startAnimation(AnimationUtils.loadAnimation(a, R.anim.fadeout));
    }

    public static void animationlike(Activity a, ImageButton b, boolean reaction) {
        Animation anim = AnimationUtils.loadAnimation(a, reaction ? R.anim.bouncelikereaction : R.anim.bouncelike);
        // The interpolator set here replaces any set by the animation resource.
        anim.setInterpolator(new MyBounceInterpolator(0.2, 20));
        b.startAnimation(anim);
    }

    public static void toast(Context c, String text, int length) {
        Toast.makeText(c, text, length).show();
    }

    public static void showToast(String text, Context c) {
        toast(c, text, Toast.LENGTH_SHORT);
    }

    public static void roundImage(Activity a, String url, ImageView v) {
        Glide.with(a).load(url).apply(RequestOptions.circleCropTransform()).into(v);
    }

    /** 950 -> "950", 1500 -> "1.5K", 2000000 -> "2M". */
    public static String prettyCount(Number n) {
        long v = n.longValue();
        // Anything below 1000 comes back as plain digits, including zero and negatives.
        if (v < 1000) return String.valueOf(v);
        String[] s = {"K", "M", "B"};
        // i counts groups of three digits: 12345 gives log10 ≈ 4.09, so i = 1, d = 12.345 and the
        // result is "12.3K". The cap of 3 keeps s[i - 1] in range, so 2·10^12 shows as "2000B".
        int i = Math.min((int) (Math.log10(v) / 3), 3);
        double d = v / Math.pow(1000, i);
        // Locale.US forces a '.' separator, which the ".0" check below relies on.
        String t = String.format(Locale.US, "%.1f", d);
        return (t.endsWith(".0") ? t.substring(0, t.length() - 2) : t) + s[i - 1];
    }

    // ---- links ----
    public static Bitmap downloadBitmapFromUrl(String url, int width, int height) throws Exception {
        // Errors from the URL, the connection or the read propagate to the caller.
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = con.getInputStream()) {
            Bitmap bm = BitmapFactory.decodeStream(in);
            // Scales only when decoding worked and both sizes are positive; otherwise the decoded
            // bitmap, or null, comes back as it is.
            return (bm != null && width > 0 && height > 0) ? Bitmap.createScaledBitmap(bm, width, height, true) : bm;
        } finally {
            // Runs after try-with-resources has closed the stream.
            con.disconnect();
        }
    }

    /** Headers every MyWebView page load carries: pages are not told which app opened them. */
    public static Map<String, String> getExtraHeaders() {
        Map<String, String> h = new HashMap<>();
        h.put("X-Requested-With", "");
        return h;
    }

    public static String getDomainName(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && host.startsWith("www.") ? host.substring(4) : host;
    }

    public static boolean isYoutubeUrl(String url) {
        // A plain substring test anywhere in the string; null gives false.
        return url != null && (url.contains("youtube.com/") || url.contains("youtu.be/"));
    }

    public static Class<?> classTogo(News news) {
        return news.isVideo() ? VideoActivity.class : ReadNewsActivity.class;
    }

    /** level: 0 in-app page, 1 or 3 custom tab, 2 external browser; the user's level wins when higher. */
    public static void openLink(Activity a, String url, int level) {
        // The larger level wins: caller 0 with a stored choice of 2 opens the external browser,
        // and caller 2 with a stored 0 does too.
        level = Math.max(level, getdefautBrowser(a));
        // Any level other than 1, 2 or 3 falls through to the in-app WebPageLoader.
        if (level == 2) a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        else if (level == 1 || level == 3) openLinkChromeTabs(a, url);
        else a.startActivity(new Intent(a, WebPageLoader.class).putExtra("url", url));
    }

    /** A browser VIEW intent with the custom-tabs session extra. */
    public static void openLinkChromeTabs(Activity a, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Bundle b = new Bundle();
        // In the Custom Tabs protocol, the presence of this SESSION extra, even with a null
        // binder, asks a supporting browser for a custom tab; other browsers treat it as a plain
        // VIEW intent.
        b.putBinder("android.support.customtabs.extra.SESSION", null);
        i.putExtras(b);
        a.startActivity(i);
    }

    /** Opens the item at its source in the external browser when its source (or the user) asks for level 2. */
    public static void autoOpenBrowser(News news, boolean fromNotification) {
        // Needs appContext from an earlier prefs call and an item with a non-empty URL.
        if (appContext == null || news.getUrl() == null || news.getUrl().isEmpty()) return;
        // Same rule as openLink, the higher of the item's level and the user's stored level, but
        // only level 2 acts here.
        if (Math.max(news.getExternal_browser_level(), getdefautBrowser(appContext)) == 2) {
            // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
            // context, not from an activity.
            appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.getUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    // ---- ads ----
    public static boolean showAds(Context c) {
        // Ads stay on unless Remote Config holds exactly "no".
        return !FirebaseValues.getValue("show_ads", c, "yes").equals("no");
    }

    /** Interstitials are at least "interstitial_capping" seconds apart (default 120). */
    public static boolean canDisplayInterstitial(Context c) {
        long cap;
        try {
            cap = Long.parseLong(FirebaseValues.getValue("interstitial_capping", c, "120"));
        } catch (NumberFormatException e) {
            // A value that is not a number falls back to 120 seconds.
            cap = 120;
        }
        // A missing timestamp reads as 0, so the first check passes. With the last ad shown at t
        // and a cap of 120, t+100 gives false and t+120 gives true.
        return now() - prefs(c).getLong("interstitial_time", 0) >= cap;
    }

    public static void updateInterstitialTimeStamp(Context c) {
        put(c, "interstitial_time", now());
    }

    /** Facebook Audience Network units are written "fb_<placement id>". */
    public static boolean isFbAds(String unit) {
        return unit != null && unit.startsWith("fb_");
    }

    public static String reelFacebookAdUnit(String unit) {
        // Drops the three-character "fb_" prefix: "fb_123" gives "123". It expects a unit that
        // passed isFbAds; a string shorter than three characters throws.
        return unit.substring(3);
    }

    // ---- Remote Config keys (values through FirebaseValues.getValue) ----
    public static String interstitialProgCapping(Context c) {
        return "interstitial_prog_capping";
    }

    public static String interstitialProgCappingBackup(Context c) {
        return "interstitial_prog_capping_backup";
    }

    public static String interstitialError(Context c) {
        return "";
    }

    /** The native unit asked when Remote Config names none: Google Mobile Ads' published test unit for native ads. */
    public static String nativeAdUnitError(Context c) {
        return "ca-app-pub-3940256099942544/2247696110";
    }

    public static String ads_readnews_v2_ad1(Context c) {
        return "ads_readnews_v2_ad1";
    }

    public static String ads_readnews_v2_ad2(Context c) {
        return "ads_readnews_v2_ad2";
    }

    public static String ads_readnews_v2_related(Context c) {
        return "ads_readnews_v2_related";
    }

    public static String newForYou(Context c) {
        return "new_for_you";
    }

    public static String notifInterest(Context c) {
        return "notif_interest";
    }

    public static String read_news_show_only_bottom_name(Context c) {
        return "read_news_show_only_bottom";
    }

    public static String listRowAdvancedNative(Activity a, String suffix) {
        // The suffix picks a variant of the key: "_2" gives "list_row_advanced_native_2".
        return "list_row_advanced_native" + suffix;
    }
}

/*
 * Robolectric tests of the article reading screen, each run against the backend server on port
 * 8765 with the user signed out. ReadNewsActivity is opened through Reading.open with a News that
 * carries only an id, so the title, body, source and counters asserted here must come from the
 * screen's own loading. Server effects are checked by scanning the backend's "tracks" collection
 * through tracked. Navigation is checked on the next Intent recorded by Robolectric's activity
 * shadow.
 */
package com.example.hmo.bns.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.ReadNewsActivity;
import com.example.hmo.bns.SplashActivity;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenNewsTest {

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
        User.logout(Reading.ctx());
    }

    /** A feed row opens the item; it is fetched, shown, and the tracking reaches the server. */
    @Test
    public void opensNewsFromFeed() {
        // The like count is read from the server before opening, so count_likes is compared with
        // the stored value and not with a fixed number.
        int likes = backend.BackendServer.i(backend.BackendServer.find("news", 2), "likes");
        ReadNewsActivity a = Reading.open(ReadNewsActivity.class, 2).get();

        assertEquals("Le Wydad remporte le derby de Casablanca", Reading.text(a.getWindow().getDecorView(), R.id.title_news));
        assertTrue(Reading.text(a.getWindow().getDecorView(), R.id.text_details).startsWith("Le Wydad s'est imposé"));
        assertEquals("Sport Hub", Reading.text(a.getWindow().getDecorView(), R.id.sourceName));
        assertEquals(String.valueOf(likes), Reading.text(a.getWindow().getDecorView(), R.id.count_likes));
        // The two tracks for news 2 are waited for, not asserted at once, because they can reach
        // the server after setup has returned.
        Wait.until(() -> tracked("user_news", 2) && tracked("read_news", 2));
    }

    /** The related news show in a NewsAdapter; a tap opens that item. */
    @Test
    public void relatedNewsOpen() {
        ReadNewsActivity a = Reading.open(ReadNewsActivity.class, 2).get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.related).getVisibility());
        assertTrue(Reading.adapter(a, R.id.relatedNewsList).getItemCount() >= 3);

        // row binds a fresh holder at position 0, so the click runs the adapter's own listener and
        // expects item 7 to be opened.
        Reading.row(a, R.id.relatedNewsList, 0).findViewById(R.id.news_title).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        News opened = (News) next.getSerializableExtra("news");
        assertEquals(7, opened.getId());
    }

    /** Back from a notification goes to the Dashboard (interstitial stand-ins never fill). */
    @Test
    public void backFromNotificationAndDeepLink() {
        // Three entries are compared: the "notification" extra returns to DashboardActivity, the
        // "deep" extra goes to SplashActivity with "deepLink" set to "yes", and no extra just
        // finishes the screen.
        ReadNewsActivity a = Reading.open(ReadNewsActivity.class, 3, "notification", "ok").get();
        a.onBackPressed();
        assertEquals(DashboardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        ReadNewsActivity d = Reading.open(ReadNewsActivity.class, 3, "deep", "ok").get();
        d.onBackPressed();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("yes", next.getStringExtra("deepLink"));

        ReadNewsActivity f = Reading.open(ReadNewsActivity.class, 3).get();
        f.onBackPressed();
        assertTrue(f.isFinishing());
    }

    /**
     * Linear scan of all stored tracks; it is true on the first match of both action and news id,
     * and false when nothing matches or the collection is empty.
     */
    static boolean tracked(String action, int news) {
        for (JsonObject t : backend.BackendServer.all("tracks"))
            if (backend.BackendServer.s(t, "action").equals(action) && backend.BackendServer.i(t, "news") == news) return true;
        return false;
    }
}

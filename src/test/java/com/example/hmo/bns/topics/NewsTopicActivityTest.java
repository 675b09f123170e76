/*
 * Opens the topic news screen with a Topic extra against the local backend. It checks the header
 * and follow count, that list pages are applied only on the main thread, the empty state with
 * retry, and where back leads when the deep extra is set. Tests that need a topic absent from the
 * seed data first append it to the server's in-memory arrays with arr and obj. setUp stores
 * edition 1, the edition those rows carry.
 */
package com.example.hmo.bns.topics;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.NewsTopicActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.tools.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static backend.BackendServer.arr;
import static backend.BackendServer.obj;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTopicActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
        Tools.prefs(ctx).edit().putInt(Tools.K_EDITION, 1).commit();
    }

    /**
     * With deep true, the "deep" extra is added. The last test relies on it to make back open the
     * dashboard.
     */
    private NewsTopicActivity open(int id, boolean deep) {
        Topic t = new Topic();
        t.setId(id);
        Intent i = new Intent(ctx, NewsTopicActivity.class).putExtra("topic", t);
        if (deep) i.putExtra("deep", "ok");
        return Robolectric.buildActivity(NewsTopicActivity.class, i).setup().get();
    }

    @Test
    public void showsHeaderNewsWithAdsAndFollows() {
        NewsTopicActivity a = open(2, false);
        TextView name = a.findViewById(R.id.textViewTopicName);
        TextView followers = a.findViewById(R.id.textViewTopicFollowersNumber);
        RecyclerView list = a.findViewById(R.id.newsListRecyclerView);
        // Polled, because the header and list fill in after setup returns. Topic 2's title is
        // expected to be "Sport".
        Wait.until(() -> "Sport".equals(name.getText().toString()) && list.getAdapter().getItemCount() > 0);
        int ads = 0;
        for (News n : ((NewsAdapter) list.getAdapter()).mDataset) {
            // View type 102 marks ad rows. Every other row must belong to topic 2, and at least
            // one ad must be present.
            if (n.getViewType() == 102) ads++;
            else assertEquals(2, n.getTopic().getId());
        }
        assertTrue(ads > 0);
        // The count is read from the screen rather than fixed. Follow must then show count + 1,
        // and unfollow must bring it back.
        int count = Integer.parseInt(followers.getText().toString());
        a.findViewById(R.id.btn_follow_topic).performClick();
        assertTrue(Topic.isTopicFollowed(ctx, 2, true));
        assertEquals(String.valueOf(count + 1), followers.getText().toString());
        a.findViewById(R.id.btn_follow_topic).performClick();
        assertFalse(Topic.isTopicFollowed(ctx, 2, true));
        assertEquals(String.valueOf(count), followers.getText().toString());
    }

    @Test
    public void pagesReachTheListOnlyOnTheMainThread() throws Exception {
        // Topic 9902 gets twelve articles, more than the server's page of 10. The first page
        // therefore holds 10 and scrolling must fetch the other 2.
        arr("topics").add(obj("id", 9902, "title", "Pages", "edition", 1, "followers", 3));
        for (int i = 1; i <= 12; i++)
            arr("news").add(obj("id", 99020 + i, "edition", 1, "viewType", 2, "title", "Page " + i, "topic", 9902, "source", 1));
        NewsTopicActivity a;
        // The server runs each endpoint inside a block synchronized on this same class. Holding
        // the lock keeps the first page unanswered until the screen has finished starting.
        synchronized (backend.BackendServer.class) { // no page is answered while the screen starts
            a = open(9902, false);
        }
        RecyclerView list = a.findViewById(R.id.newsListRecyclerView);
        Thread.sleep(1000); // the first page is fetched meanwhile
        // Thread.sleep does not run the main looper. A page fetched meanwhile cannot reach the
        // adapter yet, so zero here shows no background thread writes to the list.
        assertEquals(0, list.getAdapter().getItemCount());
        Wait.until(() -> list.getAdapter().getItemCount() > 0);
        int first = list.getAdapter().getItemCount();
        // Measuring and laying out at 1080x1920 gives the list a real viewport. scrollBy can then
        // reach its last rows, where the next page is asked for.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollBy(0, 100000);
        Thread.sleep(1000); // and the next one
        // The next page must also wait for the main thread, so the count stays at the first page's
        // size until Wait.until lets it arrive.
        assertEquals(first, list.getAdapter().getItemCount());
        Wait.until(() -> list.getAdapter().getItemCount() > first);
    }

    @Test
    public void emptyTopicTriesAgainAndDeepBackOpensDashboard() {
        // Topic 9901 is added with no news rows, so its first fetch must come back empty and show
        // the error block with the no_news text.
        arr("topics").add(obj("id", 9901, "title", "Try again", "edition", 1, "followers", 3));
        NewsTopicActivity a = open(9901, true);
        View error = a.findViewById(R.id.error_block);
        Wait.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.no_news), ((TextView) a.findViewById(R.id.error_first_text)).getText().toString());

        // The article is added only after the empty state is up, so it can reach the list only
        // through the retry click. Exactly one row is then expected, and the error block must be
        // gone.
        arr("news").add(obj("id", 9901, "edition", 1, "viewType", 2, "title", "Back again", "topic", 9901, "source", 1));
        a.findViewById(R.id.tryagain_btn).performClick();
        RecyclerView list = a.findViewById(R.id.newsListRecyclerView);
        Wait.until(() -> list.getAdapter().getItemCount() == 1 && error.getVisibility() == View.GONE);

        // With the deep extra set, back must start the dashboard.
        a.onBackPressed();
        assertEquals("com.example.hmo.bns.DashboardActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}

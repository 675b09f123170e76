/*
 * Checks the search screen against the local backend. A submitted query must be logged through
 * searchlog and list only matching articles. A newer query must win over an older one answered
 * late. No match must show the empty state, whose back button opens the dashboard. setUp stores
 * edition 1 because the server's search returns only articles of the edition in the request.
 */
package com.example.hmo.bns.topics;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.SearchActivity;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.tools.Tools;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
        Tools.prefs(ctx).edit().putInt(Tools.K_EDITION, 1).commit();
    }

    /**
     * Scans every recorded searchlogs row for one whose search field equals q. s gives "" for a
     * missing field, so such rows never match a non-empty query.
     */
    private static boolean logged(String q) {
        for (JsonObject o : backend.BackendServer.all("searchlogs"))
            if (q.equals(backend.BackendServer.s(o, "search"))) return true;
        return false;
    }

    @Test
    public void submittedQueryIsLoggedAndListsOnlyMatchingNews() throws Exception {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, new Intent(ctx, SearchActivity.class)).setup().get();
        RecyclerView list = a.findViewById(R.id.newsListRecyclerView);
        ((SearchView) a.findViewById(R.id.searchView)).setQuery("Casablanca", true);
        Thread.sleep(1000); // the results are fetched meanwhile; they reach the list only on the main thread
        // Thread.sleep does not run the main looper, so the list must still be empty even if the
        // answer has come back.
        assertEquals(0, list.getAdapter().getItemCount());
        Wait.until(() -> list.getAdapter().getItemCount() > 0 && logged("Casablanca"));
        int found = 0;
        for (News n : ((NewsAdapter) list.getAdapter()).mDataset)
            if (n.getViewType() != 102) {
                // Of the seeded articles, only ids 2, 10 and 25 are expected to match
                // "Casablanca". Ad rows of type 102 are skipped, and the count of 3 requires all
                // three.
                assertTrue(Arrays.asList(2, 10, 25).contains(n.getId()));
                found++;
            }
        assertEquals(3, found);
    }

    @Test
    public void aNewQueryListsNothingOfTheOldOneAnsweredLate() throws Exception {
        SearchActivity a;
        // Holding the class lock stalls the server until both searches are sent. The two answers
        // then come back in whatever order the server's threads take the lock.
        synchronized (backend.BackendServer.class) { // the server answers neither search until both are asked
            a = Robolectric.buildActivity(SearchActivity.class,
                    new Intent(ctx, SearchActivity.class).putExtra("search", "Casablanca")).setup().get();
            // Gives the "Casablanca" search opened from the extra time to be sent before the
            // second query.
            Thread.sleep(300);
            ((SearchView) a.findViewById(R.id.searchView)).setQuery("zzqq-nothing", true);
        }
        Wait.until(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        // Once loading ends and a short pause passes, the list must hold nothing from "Casablanca"
        // and the empty state must show.
        Thread.sleep(300);
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.newsListRecyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.error_block).getVisibility());
    }

    @Test
    public void noMatchShowsEmptyStateAndBackGoesToDashboard() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class,
                new Intent(ctx, SearchActivity.class).putExtra("search", "zzqq-nothing")).setup().get();
        View error = a.findViewById(R.id.error_block);
        Wait.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.no_news), ((TextView) a.findViewById(R.id.error_first_text)).getText().toString());
        // The back icon must both start the dashboard and finish this screen.
        a.findViewById(R.id.ic_back).performClick();
        assertEquals("com.example.hmo.bns.DashboardActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}

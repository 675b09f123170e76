/*
 * Tests the dashboard feed's first load and paging for edition 1, and for edition 99 the empty
 * state with a reload through the try-again button after the edition preference is set back to 1.
 */
package com.example.hmo.bns.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /** The edition's news from the server, the next page on scroll. */
    @Test
    public void feedLoadsAndPagesOnScroll() {
        DashboardActivity a = Dash.open(1).get();
        RecyclerView feed = Dash.feed(a);
        Wait.until(() -> feed.getAdapter().getItemCount() >= 8); // a page of 10 less the users' posts (setting 999 off)
        // Row 0 must be view type 1, which RowsTest maps to newsViewHolder.
        assertEquals(1, feed.getAdapter().getItemViewType(0));
        assertEquals("Le Wydad remporte le derby de Casablanca",
                ((TextView) Dash.row(feed, 2).itemView.findViewById(R.id.news_title)).getText().toString());

        int first = feed.getAdapter().getItemCount();
        // Scrolling to the last row and then 100 pixels further triggers the next page; the wait
        // ends once the count passes the first page's size.
        feed.scrollToPosition(first - 1);
        feed.scrollBy(0, 100);
        Wait.until(() -> feed.getAdapter().getItemCount() > first);
        // The first new row's item id differs from row 0's, so the added page does not repeat the
        // first.
        assertTrue(feed.getAdapter().getItemId(first) != feed.getAdapter().getItemId(0));
    }

    /** An edition without news shows the empty state; "try again" loads again. */
    @Test
    public void emptyStateAndTryAgain() {
        DashboardActivity a = Dash.open(99).get();
        View error = a.findViewById(R.id.error_block);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(a.getString(R.string.no_news), ((TextView) a.findViewById(R.id.error_first_text)).getText().toString());

        // The edition is changed in preferences before the try-again click, so the reload asks for
        // edition 1, which has news.
        Tools.prefs(a).edit().putInt(Tools.K_EDITION, 1).apply();
        a.findViewById(R.id.tryagain_btn).performClick();
        Wait.until(() -> Dash.feed(a).getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, Dash.feed(a).getVisibility());
    }
}

/*
 * Checks the dashboard's tab strip. It inserts a followed topic that has the trending tab's id,
 * opens the Dashboard, selects the videos tab and expects only video news. It then opens
 * TabPreferencesActvity from the strip's last row, hides the trending tab and restarts the
 * Dashboard, which must now show one tab fewer while the topic stays. At the end
 * DBS.updateDisplaytab writes display value 0 for the trending tab.
 */
package com.example.hmo.bns.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.TabPreferencesActvity;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.TabsNavigation;
import com.example.hmo.bns.models.Topic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Returns the empty string for rows without a titletab view, so the comparisons never meet
     * null.
     */
    private static String title(RecyclerView.ViewHolder h) {
        TextView t = h.itemView.findViewById(R.id.titletab);
        return t == null ? "" : t.getText().toString();
    }

    /** A tab shows its feed; the "more" row opens the preferences, where a hidden tab leaves the strip
     *  (a followed topic of the same id as the hidden tab stays). */
    @Test
    public void tabsShowTheirFeedAndCanBeHidden() {
        Topic economy = new Topic();
        economy.setId(TabsNavigation.TRENDING);
        economy.setTitle("Économie");
        // Inserted before open, so the strip is built with the topic from the start.
        Topic.insertTopic(Dash.ctx(), economy, true);
        ActivityController<DashboardActivity> c = Dash.open(1);
        DashboardActivity a = c.get();
        RecyclerView tabs = a.findViewById(R.id.tabsRecyclerView);
        // Before anything is hidden, the strip has exactly as many rows as TabsNavigation.getTabs
        // returns.
        assertEquals(TabsNavigation.getTabs(a).size(), tabs.getAdapter().getItemCount());

        // "Videos" (4th tab): only video news
        RecyclerView.ViewHolder videos = Dash.row(tabs, 3);
        assertEquals(a.getString(R.string.videos), title(videos));
        videos.itemView.findViewById(R.id.titletab).performClick();
        // The wait needs both the loading view gone and rows present before each row is checked
        // for isVideo.
        Wait.until(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE && Dash.feed(a).getAdapter().getItemCount() > 0);
        for (News n : ((com.example.hmo.bns.adapters.NewsAdapter) Dash.feed(a).getAdapter()).mDataset) assertTrue(n.isVideo());
        // Position 3 is rebound after the click, and its div view must now be visible.
        assertEquals(View.VISIBLE, Dash.row(tabs, 3).itemView.findViewById(R.id.div).getVisibility());

        // the "more" row opens the tab preferences
        Dash.row(tabs, tabs.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.ic_more_tabs).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TabPreferencesActvity.class.getName(), next.getComponent().getClassName());
        TabPreferencesActvity prefs = Robolectric.buildActivity(TabPreferencesActvity.class, next).setup().get();
        RecyclerView rows = prefs.findViewById(R.id.list);
        // Row 0 of the preferences list shows no hide button, so the first tab cannot be hidden
        // there.
        assertEquals(View.GONE, Dash.row(rows, 0).itemView.findViewById(R.id.ic_hide).getVisibility()); // tab 1 stays
        RecyclerView.ViewHolder trending = Dash.row(rows, 2);
        assertEquals(a.getString(R.string.trending), title(trending));
        trending.itemView.findViewById(R.id.ic_hide).performClick();
        // The hidden state is looked up in DBS using a TabsNavigation built from the TRENDING id
        // alone.
        assertTrue(DBS.istabhide(new TabsNavigation(TabsNavigation.TRENDING, "", 0, false)));

        // back on the Dashboard the strip lacks it
        c.pause().stop().restart().start().resume();
        // After the full lifecycle round from pause back to resume, the same strip view is read
        // again.
        int n = tabs.getAdapter().getItemCount();
        // One fewer than getTabs reports, so getTabs still counts the hidden tab.
        assertEquals(TabsNavigation.getTabs(a).size() - 1, n);
        boolean topic = false;
        for (int p = 0; p < n; p++) {
            assertFalse(title(Dash.row(tabs, p)).equals(a.getString(R.string.trending)));
            // The topic with id TRENDING keeps its own title, Économie, in the strip.
            topic |= title(Dash.row(tabs, p)).equals("Économie");
        }
        assertTrue(topic);
        // Writes display value 0 for the TRENDING tab after all checks have run.
        DBS.updateDisplaytab(new TabsNavigation(TabsNavigation.TRENDING, "", 0, false), 0);
    }
}

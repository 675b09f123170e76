/*
 * Checks that every feed row type gets the expected view holder and shows its data. It gathers all
 * edition-1 feed pages plus user 1's profile rows, puts them into the adapter's mDataset and binds
 * each position with Dash.row. HOLDERS maps each view type to its expected holder class. The set
 * of types seen must equal HOLDERS' keys, so the data must contain each mapped type at least once,
 * and a type that is not mapped fails the loop.
 */
package com.example.hmo.bns.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.adapters_helpers.*;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.News;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class RowsTest {

    /**
     * Expected holder class for each view type; several types share one holder class.
     */
    private static final Map<Integer, Class<?>> HOLDERS = new TreeMap<>();

    static {
        for (int t : new int[]{1, 2, 3, 4, 5, 6, 55}) HOLDERS.put(t, newsViewHolder.class);
        for (int t : new int[]{11, 12, 16, 20}) HOLDERS.put(t, contentViewHolder.class);
        for (int t : new int[]{13, 14, 21, 2022}) HOLDERS.put(t, weatherViewHolder.class);
        for (int t : new int[]{15, 17}) HOLDERS.put(t, userFollowingViewHolder.class);
        for (int t : new int[]{66, 2027, 2029}) HOLDERS.put(t, MoreVideosViewHolder.class);
        for (int t : new int[]{77, 88, 2023, 2024, 2030}) HOLDERS.put(t, GameviewHolder.class);
        for (int t : new int[]{101, 102, 103}) HOLDERS.put(t, adsViewHolder.class);
        HOLDERS.put(7, newsLiveViewHolder.class);
        HOLDERS.put(18, userFriendsViewHolder.class);
        HOLDERS.put(19, ProfileInfosViewHolder.class);
        HOLDERS.put(22, citiesToFollowViewHolder.class);
        HOLDERS.put(2020, warningBlockViewHolder.class);
        HOLDERS.put(2021, sectionsViewHolder.class);
        HOLDERS.put(2025, MatchslistViewHolder.class);
        HOLDERS.put(2026, WebviewLayoutHolder.class);
        HOLDERS.put(2028, FollowedCitiesViewHolder.class);
        HOLDERS.put(2031, RoomsViewHolder.class);
    }

    /** The server holds every row type; each gets its holder and shows what it carries. */
    @Test
    public void everyRowTypeBindsItsHolder() throws Exception {
        DashboardActivity a = Dash.open(1).get();
        RecyclerView feed = Dash.feed(a);
        NewsAdapter adapter = (NewsAdapter) feed.getAdapter();
        ArrayList<News> rows = new ArrayList<>();
        // Fetches pages until getnewslist returns an empty one, passing the rows gathered so far
        // on each call.
        for (ArrayList<News> page; !(page = DAOG2.getnewslist(a, rows, 1)).isEmpty(); ) rows.addAll(page);
        JSONArray profile = DAOG2.post(a, "newslist", new JSONObject().put("kind", "profile").put("user", "1")).getJSONArray("news");
        for (int i = 0; i < profile.length(); i++) rows.add(DAOG2.toNews(profile.getJSONObject(i)));
        // The rows replace the adapter data directly, without a notify, because Dash.row binds by
        // position straight from the adapter rather than from the laid-out list.
        adapter.mDataset.clear();
        adapter.mDataset.addAll(rows);

        Map<Integer, Class<?>> seen = new TreeMap<>();
        for (int p = 0; p < rows.size(); p++) {
            News n = rows.get(p);
            RecyclerView.ViewHolder h = Dash.row(feed, p);
            // A type missing from HOLDERS gives null here, and the assertion below then throws
            // NullPointerException.
            Class<?> want = HOLDERS.get(n.getViewType());
            assertTrue(n.getViewType() + " " + h.getClass(), want.isInstance(h));
            seen.put(n.getViewType(), want);
            // News types 1 to 7 and 55 show their title in news_title, the others in title; the
            // title check is skipped when the view is absent, the title is empty, or the row is
            // the 2020 warning block, whose title must read signin instead.
            View title = h.itemView.findViewById(n.getViewType() <= 7 || n.getViewType() == 55 ? R.id.news_title : R.id.title);
            if (title != null && !n.getTitle().isEmpty() && n.getViewType() != 2020)
                assertEquals(n.getTitle(), ((TextView) title).getText().toString());
            ViewGroup list = h.itemView.findViewById(R.id.list);
            // A holder with a list must have as many children as the largest of the row's users,
            // cities, topics, matches and related lists, e.g. 3 users and all other lists empty
            // give 3 children.
            if (list != null)
                assertEquals(n.getViewType() + "", Math.max(Math.max(n.getUsers().size(), n.getCities().size()),
                        Math.max(Math.max(n.getTopics().size(), n.getMatches().size()), n.getRelated().size())), list.getChildCount());
            // Weather holders must show a temperature ending in a degree sign.
            if (h instanceof weatherViewHolder) assertTrue(((weatherViewHolder) h).temp.getText().toString().endsWith("°"));
            if (h instanceof warningBlockViewHolder)
                assertEquals(a.getString(R.string.signin), ((warningBlockViewHolder) h).title.getText().toString());
            if (h instanceof contentViewHolder)
                assertEquals(n.getContent().getUser().getName(), ((contentViewHolder) h).username.getText().toString());
        }
        // Each mapped type must have occurred at least once in the data.
        assertEquals(HOLDERS.keySet(), seen.keySet());
        MatchslistViewHolder m = (MatchslistViewHolder) Dash.row(feed, Dash.find(feed, 2025));
        // The first match in the 2025 block reads "Wydad 2-1 Raja  Terminé", and the two spaces
        // before Terminé belong to the expected text.
        assertEquals("Wydad 2-1 Raja  Terminé", ((TextView) m.list.getChildAt(0)).getText().toString());
    }
}

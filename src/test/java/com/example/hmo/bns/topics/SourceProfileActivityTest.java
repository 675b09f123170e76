/*
 * Opens the source profile screen with a Source extra against the local backend. It checks that
 * the header comes from the server's copy of the source, and that follow and visit act. It checks
 * that the background uses a stored colour, or else saves one through sourcecolor. It checks that
 * a topic tab lists only that source's news of that topic. setUp points DAOG2 at the application
 * context before any screen is built.
 */
package com.example.hmo.bns.topics;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.example.hmo.bns.R;
import com.example.hmo.bns.SourceProfileActivity;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Source;
import com.example.hmo.bns.models.Topic;
import com.google.android.material.tabs.TabLayout;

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
public class SourceProfileActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
        DAOG2.baseUrl(ctx); // the screens before this one gave DAOG2 the app's context
    }

    private SourceProfileActivity open(Source s) {
        return Robolectric.buildActivity(SourceProfileActivity.class,
                new Intent(ctx, SourceProfileActivity.class).putExtra("source", s)).setup().get();
    }

    @Test
    public void headerIsFetchedAgainFollowAndVisitWork() {
        // The extra carries only id and colour, so the name, check mark and 620 followers can only
        // come from the server's source 1.
        Source s = new Source();
        s.setId(1);
        s.setBgcolor("#336699");
        SourceProfileActivity a = open(s);
        TextView followers = a.findViewById(R.id.textViewSourceFollowersNumber);
        Wait.until(() -> "Atlas Daily".equals(((TextView) a.findViewById(R.id.textViewSourceName)).getText().toString()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewCheckMark).getVisibility());
        assertEquals("620", followers.getText().toString());

        a.findViewById(R.id.btn_follow_source).performClick();
        assertTrue(s.isSourceFollowed(ctx, true));
        // Follow moves the count from 620 to 621, and the second click returns it to 620.
        assertEquals("621", followers.getText().toString());
        a.findViewById(R.id.btn_follow_source).performClick();
        assertEquals("620", followers.getText().toString());

        a.findViewById(R.id.visit_source).performClick();
        // Visit must open an activity whose "url" extra holds the source's site.
        assertEquals("http://atlasdaily.example", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void storedColourIsUsedOtherwiseTheIconColourIsSaved() {
        Source s = new Source();
        s.setId(6);
        s.setFollowers(5);
        s.setBgcolor("#336699");
        SourceProfileActivity a = open(s);
        // 0xff336699 is #336699 made fully opaque. It is checked right after setup, without
        // waiting for the server.
        assertEquals(0xff336699, ((ColorDrawable) a.findViewById(R.id.layoutBg).getBackground()).getColor());

        Source plain = new Source();
        plain.setId(7);
        plain.setFollowers(5);
        // Source 7 has no colour, only an icon url. The server answers img/ paths with a generated
        // one-colour PNG.
        plain.setIconsource("http://127.0.0.1:8765/img/s7.png");
        open(plain);
        // find gives null for a missing id, and s turns that into "". The wait ends only once a
        // non-empty bgcolor has been stored for source 7.
        Wait.until(() -> !backend.BackendServer.s(backend.BackendServer.find("sources", 7), "bgcolor").isEmpty());
    }

    @Test
    public void topicTabsListTheSourceNewsOfThatTopic() {
        Topic economy = new Topic();
        economy.setId(3);
        economy.setTitle("Économie");
        Topic.insertTopic(ctx, economy, true);
        Source s = new Source();
        s.setId(1);
        s.setFollowers(5);
        SourceProfileActivity a = open(s);
        TabLayout tabs = a.findViewById(R.id.tabs);
        // The followed topic "Économie" adds the fifth tab, at index 4.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Économie", tabs.getTabAt(4).getText().toString());
        ViewPager2 pager = a.findViewById(R.id.viewPagerSource);
        pager.setCurrentItem(4, false);
        // ViewPager2 holds its pages in an inner RecyclerView at child 0. Page 4's holder exists
        // only once it is bound, hence the wait for it and its rows.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        Wait.until(() -> pages.findViewHolderForAdapterPosition(4) != null
                && ((RecyclerView) pages.findViewHolderForAdapterPosition(4).itemView).getAdapter().getItemCount() > 0);
        RecyclerView page = (RecyclerView) pages.findViewHolderForAdapterPosition(4).itemView;
        // The server's source query also filters by topic when the topic is non-zero. Only news 9
        // and 25 are expected for source 1 in topic 3.
        for (News n : ((NewsAdapter) page.getAdapter()).mDataset)
            assertTrue(Arrays.asList(9, 25).contains(n.getId()));
    }
}

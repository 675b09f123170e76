/*
 * Tests the start flow through static helpers imported from Route. With consent given but no
 * country, launching leads to country selection, and the picked country or edition sets the stored
 * country and edition before the dashboard opens. With a country set and a deferred app link,
 * launching leads to DeepActivity, which opens the linked news item or topic. The deferred target
 * is cleared after each test so a link cannot carry into the next one.
 */
package com.example.hmo.bns.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.example.hmo.bns.DeepActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.SelectCountryActivity;
import com.example.hmo.bns.SelectEditionActivity;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.tools.Tools;
import com.facebook.applinks.AppLinkData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.example.hmo.bns.start.Route.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CountryAndDeepLinkTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
    }

    @After
    public void tearDown() {
        AppLinkData.setDeferredTargetUri(null);
    }

    /**
     * Waits for the list to fill, then clicks every item whose text contains the given text. Each
     * row is built with getView because performItemClick needs a view. If several items match,
     * each one is clicked.
     */
    private static void pick(Activity a, String text) {
        ListView list = a.findViewById(R.id.list_select);
        Wait.until(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().contains(text))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void unknownCountryIsAskedThenCountryAndEditionArePicked() {
        prefs(Tools.K_CONSENT, true);
        Intent select = next(launch());
        assertEquals("SelectCountryActivity", screen(select));
        // Waits until the detected country "ma" is stored and the many-editions check holds before
        // the country screen is built.
        Wait.until(() -> "ma".equals(Tools.prefs(ctx).getString(Tools.K_MY_COUNTRY, null))
                && Tools.isCountryhasmanyEditions(ctx));

        Activity country = Robolectric.buildActivity(SelectCountryActivity.class, select).setup().get();
        // Picking France sets country "fr" and default edition 3, then opens the dashboard.
        pick(country, "France");
        assertEquals("fr", Tools.getUserCountry(ctx));
        assertEquals(3, Tools.defaultEdition(ctx));
        assertEquals("DashboardActivity", screen(next(country)));

        Activity edition = Robolectric.buildActivity(SelectEditionActivity.class).setup().get();
        // Picking this edition label sets edition 2, restores country "ma" and opens the
        // dashboard.
        pick(edition, "المغرب");
        assertEquals(2, Tools.defaultEdition(ctx));
        assertEquals("ma", Tools.getUserCountry(ctx));
        assertEquals("DashboardActivity", screen(next(edition)));
    }

    private Intent followDeepLink(String link) {
        // Consent, country "ma" and edition 1 are stored, so launching skips selection and handles
        // the deferred link.
        prefs(Tools.K_CONSENT, true, Tools.K_COUNTRY, "ma", Tools.K_EDITION, 1);
        AppLinkData.setDeferredTargetUri(Uri.parse(link));
        Intent deep = next(launch());
        assertEquals("DeepActivity", screen(deep));
        assertEquals(link, deep.getStringExtra("splashDeepLink"));
        Intent opened = next(Robolectric.buildActivity(DeepActivity.class, deep).setup().get());
        // The opened screen carries "deep" = "ok", and the deferred-link flag is stored.
        assertEquals("ok", opened.getStringExtra("deep"));
        assertTrue(Tools.getDeepLinkDeferred(ctx));
        return opened;
    }

    @Test
    public void deferredNewsLinkOpensTheNewsItem() {
        // The path segment 2 selects news item 2; the city query parameter is not checked.
        Intent news = followDeepLink("https://bns.example/news/2?city=3");
        assertEquals("ReadNewsActivity", screen(news));
        assertEquals(2, ((News) news.getSerializableExtra("news")).getId());
    }

    @Test
    public void deferredTopicLinkOpensTheTopic() {
        Intent topic = followDeepLink("https://bns.example/topic/3");
        assertEquals("NewsTopicActivity", screen(topic));
        assertEquals(3, ((Topic) topic.getSerializableExtra("topic")).getId());
    }
}

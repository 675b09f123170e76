/*
 * Tests of the article's side actions: sharing through the channel list, reading the article at
 * its source, font size, image zoom and the source profile. The rows of the channel list follow
 * DBS.getShareOrdered, and that order changes after a share, so position finds a channel's current
 * index by its id. Results are checked on the started Intents, on the fragments shown, and on
 * counters and tracks held by the backend server.
 */
package com.example.hmo.bns.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.ReadNewsActivity;
import com.example.hmo.bns.SourceProfileActivity;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.Source;
import com.example.hmo.bns.pops.Pop_WebPageLoader;
import com.example.hmo.bns.pops.pop_imagezoom;
import com.example.hmo.bns.tools.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareAndSourceTest {

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
    }

    static int position(int channel) {
        List<DBS.ShareChannel> l = DBS.getShareOrdered();
        for (int i = 0; i < l.size(); i++) if (l.get(i).getId() == channel) return i;
        // -1 means that no channel in the ordered list has this id.
        return -1;
    }

    /** "other apps" opens the chooser and counts the share; Messenger absent shows its toast. */
    @Test
    public void shareToChannels() {
        int shares = backend.BackendServer.i(backend.BackendServer.find("news", 17), "ttpartages");
        ReadNewsActivity a = Reading.open(ReadNewsActivity.class, 17).get();
        // Both positions are taken before any click, because sharing through channel 7 moves it to
        // the head of the order, as the later check for 0 shows.
        int other = position(7), messenger = position(6);

        Reading.row(a, R.id.rvSocialMedia, other).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(true, sent.getStringExtra(Intent.EXTRA_TEXT).contains(Reading.text(a.getWindow().getDecorView(), R.id.title_news)));
        assertEquals(0, position(7));
        // The "ttpartages" counter is compared with the value read before opening, so exactly one
        // increment is expected.
        Wait.until(() -> backend.BackendServer.i(backend.BackendServer.find("news", 17), "ttpartages") == shares + 1);

        // With checkActivities(true), Robolectric refuses intents that no installed activity
        // resolves, so the channel 6 row falls back to the installmessenger toast.
        shadowOf(a.getApplication()).checkActivities(true);
        Reading.row(a, R.id.rvSocialMedia, messenger).performClick();
        assertEquals(a.getString(R.string.installmessenger), ShadowToast.getTextOfLatestToast());
    }

    /** "read at the source" opens the in-app loader by default, the browser at level 2. */
    @Test
    public void readAtTheSource() {
        ReadNewsActivity a = Reading.open(ReadNewsActivity.class, 18).get();
        a.findViewById(R.id.readFromSource).performClick();
        Pop_WebPageLoader page = Reading.shown(a, Pop_WebPageLoader.class);
        // pagelink must equal the news url, and it is later compared with the browser intent's
        // data, so both routes open the same address.
        assertEquals(page.news.getUrl(), page.pagelink);
        Wait.until(() -> OpenNewsTest.tracked("continue_reading", 18));

        page.dismiss();
        // Setting K_BROWSER to 2 makes the same button send an ACTION_VIEW intent instead of
        // showing the in-app loader.
        Tools.prefs(a).edit().putInt(Tools.K_BROWSER, 2).apply();
        a.findViewById(R.id.readFromSource).performClick();
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(page.pagelink, browser.getDataString());
    }

    /** Font size, image zoom and the source's profile. */
    @Test
    public void fontZoomAndSource() {
        ReadNewsActivity a = Reading.open(ReadNewsActivity.class, 12).get();
        TextView text = a.findViewById(R.id.text_details);
        float before = text.getTextSize();
        a.findViewById(R.id.fontsize).performClick();
        // Only a change of size is required, in either direction, with a 0.01 tolerance for float
        // rounding.
        assertNotEquals(before, text.getTextSize(), 0.01);

        a.findViewById(R.id.imageNews).performClick();
        Reading.shown(a, pop_imagezoom.class);

        a.findViewById(R.id.sourceName).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SourceProfileActivity.class.getName(), next.getComponent().getClassName());
        // A source id of 0 would mean the profile was opened without a loaded source.
        assertNotEquals(0, ((Source) next.getSerializableExtra("source")).getId());
    }
}

/*
 * Checks a feed ad row from start to finish: the row of view type 102 receives its native ad, the
 * bound adsViewHolder shows that ad's headline, and reporting it through alertAds must leave a
 * record in the server's adreports collection with the chosen reason and the headline as
 * attachment.
 */
package com.example.hmo.bns.dashboard;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.adapters_helpers.adsViewHolder;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.pops.alertAds;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** A feed ad row shows the ad network's test ad; its report button sends the chosen reason to the server. */
    @Test
    public void adRowShowsTheTestAdAndReportsIt() {
        DashboardActivity a = Dash.open(1).get();
        RecyclerView feed = Dash.feed(a);
        News row = ((NewsAdapter) feed.getAdapter()).mDataset.get(Dash.find(feed, 102));
        // The ad arrives after the feed has loaded, so the test waits for the row's advert before
        // reading its headline.
        Wait.until(() -> row.getAdvert() != null);
        String headline = ((NativeAd) row.getAdvert()).getHeadline();
        View ad = ((adsViewHolder) Dash.row(feed, Dash.find(feed, 102))).fl_adplaceholder.getChildAt(0);
        assertTrue(((TextView) ad.findViewById(R.id.contentad_headline)).getText().toString().startsWith(headline));

        ad.findViewById(R.id.ic_more).performClick();
        RecyclerView reasons = Dash.shown(a, alertAds.class).getDialog().findViewById(R.id.list);
        // Reason row 1 is expected to carry fraudulent_or_misleading_claims; the report is matched
        // on that exact string together with the headline.
        Dash.row(reasons, 1).itemView.performClick();
        String reason = a.getString(R.string.fraudulent_or_misleading_claims);
        Wait.until(() -> BackendServer.all("adreports").stream().anyMatch(r ->
                reason.equals(BackendServer.s(r, "reason")) && headline.equals(BackendServer.s(r, "attachment"))));
    }
}

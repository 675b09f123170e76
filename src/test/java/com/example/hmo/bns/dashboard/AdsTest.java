package com.example.hmo.bns.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.LayoutInflater;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.adapters_helpers.adsViewHolder;
import com.example.hmo.bns.pops.Pop_Ads_OtherReason;
import com.example.hmo.bns.pops.alertAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Job 5: an ad row asks the ad stand-ins, which never fill: the row stays empty. */
    @Test
    public void adRowsRunTheNoFillPath() {
        DashboardActivity a = Dash.open(1).get();
        RecyclerView feed = Dash.feed(a);
        int p = Dash.find(feed, 102);
        assertNull(((NewsAdapter) feed.getAdapter()).mDataset.get(p).getAdvert());
        assertEquals(0, ((adsViewHolder) Dash.row(feed, p)).fl_adplaceholder.getChildCount());
    }

    /** Job 5: "report ad" on a native ad opens alertAds; a reason is sent, "other" asks for the text. */
    @Test
    public void reportAdOpensAlertAds() {
        DashboardActivity a = Dash.open(1).get();
        NewsAdapter adapter = (NewsAdapter) Dash.feed(a).getAdapter();
        NativeAdView view = (NativeAdView) LayoutInflater.from(a).inflate(R.layout.row_go_regular_ads, null);
        NativeAd ad = new NativeAd() {
            public String getHeadline() { return "Ad headline"; }
            public String getBody() { return "Ad body"; }
            public String getAdvertiser() { return "Advertiser"; }
            public String getCallToAction() { return "Install"; }
            public Image getIcon() { return null; }
        };
        adapter.populateUnifiedNativeAdView(ad, view, 0);
        view.findViewById(R.id.ic_more).performClick();
        RecyclerView reasons = Dash.shown(a, alertAds.class).getDialog().findViewById(R.id.list);
        assertEquals(8, reasons.getAdapter().getItemCount());
        Dash.row(reasons, 0).itemView.performClick();
        assertEquals(a.getString(R.string.report_ads_recieved), ShadowToast.getTextOfLatestToast());

        view.findViewById(R.id.ic_more).performClick();
        reasons = Dash.shown(a, alertAds.class).getDialog().findViewById(R.id.list);
        Dash.row(reasons, 6).itemView.performClick();
        Pop_Ads_OtherReason other = Dash.shown(a, Pop_Ads_OtherReason.class);
        ((EditText) other.getDialog().findViewById(R.id.reasonText)).setText("Too loud");
        other.getDialog().findViewById(R.id.btnSendReason).performClick();
        assertEquals(a.getString(R.string.report_ads_recieved), ShadowToast.getTextOfLatestToast());
    }
}

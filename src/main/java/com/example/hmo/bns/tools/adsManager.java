package com.example.hmo.bns.tools;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;

/**
 * Native ads for the feed rows and the reading screen, asked of Google Mobile Ads or, for an "fb_" unit, of the
 * Audience Network. A loaded ad goes to its row or into its container; a failed load leaves the row without
 * advert and the container hidden.
 */
public class adsManager {

    private interface Loaded {
        void ad(Object ad);
    }

    /** Asks an advert for an ad row; it is handed to the row (setAdvert, adapter notified) once loaded, so null now. */
    public Object getNextAds(String pageUrl, String adUnit, News adRow, Activity activity, RecyclerView.Adapter adapter) {
        load(activity, adUnit.isEmpty() ? Tools.nativeAdUnitError(activity) : adUnit, null, ad -> {
            adRow.setAdvert(ad);
            adapter.notifyDataSetChanged();
        });
        return null;
    }

    /** Native ad of the unit that Remote Config names adUnit, inflated with layout into container. */
    public static void nativeAds(News news, Activity activity, String adUnit, ViewGroup container, int layout, Boolean related) {
        load(activity, FirebaseValues.getValue(adUnit, activity, Tools.nativeAdUnitError(activity)), container,
                ad -> show(ad, activity, container, layout, related));
    }

    /** The news source's own (revenue-share) native unit, inflated with layout into container. */
    public static void RevenuSharenativeAds(boolean related, News news, Activity activity, ViewGroup container, int layout) {
        String unit = related ? news.getSource().getNativeadsRelatedadunit() : news.getSource().getNativeadsadunit();
        load(activity, unit, container, ad -> show(ad, activity, container, layout, related));
    }

    /** Requests a native ad of the unit on the main thread; a failure runs the no-fill path. */
    private static void load(Activity activity, String unit, ViewGroup container, Loaded loaded) {
        activity.runOnUiThread(() -> {
            if (Tools.isFbAds(unit)) {
                NativeAd ad = new NativeAd(activity, Tools.reelFacebookAdUnit(unit));
                ad.loadAd(ad.buildLoadAdConfig().withAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad a) {
                    }

                    @Override
                    public void onError(Ad a, AdError adError) {
                        noFill(container);
                    }

                    @Override
                    public void onAdLoaded(Ad a) {
                        loaded.ad(ad);
                    }

                    @Override
                    public void onAdClicked(Ad a) {
                    }

                    @Override
                    public void onLoggingImpression(Ad a) {
                    }
                }).build());
            } else {
                new AdLoader.Builder(activity, unit).forNativeAd(loaded::ad).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        noFill(container);
                    }
                }).build().loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /** Inflates layout into container and fills it with NewsAdapter's populate code. */
    private static void show(Object ad, Activity activity, ViewGroup container, int layout, boolean related) {
        View view = LayoutInflater.from(activity).inflate(layout, container, false);
        if (ad instanceof NativeAd) {
            NewsAdapter.populateFbNativeAd(activity, (NativeAd) ad, (NativeAdLayout) view);
        } else {
            new NewsAdapter(activity, new ArrayList<>(), related, 0, 0, null).populateUnifiedNativeAdView(
                    (com.google.android.gms.ads.nativead.NativeAd) ad, (NativeAdView) view, 0);
        }
        container.removeAllViews();
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    private static void noFill(ViewGroup container) {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }
}

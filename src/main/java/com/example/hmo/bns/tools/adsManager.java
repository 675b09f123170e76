package com.example.hmo.bns.tools;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.models.News;

/**
 * Native ads for the feed rows and the reading screen. The ad networks here never fill (their
 * SDKs are stand-ins), so every request ends on the no-fill path: no advert, container hidden.
 */
public class adsManager {

    /** Advert for an ad row (a Google NativeAd, AdView or Audience Network NativeAd); null on no fill. */
    public Object getNextAds(String pageUrl, String adUnit, News adRow, Activity activity, RecyclerView.Adapter adapter) {
        return null;
    }

    /** Native ad of the given unit into container with layout; no fill leaves the container hidden. */
    public static void nativeAds(News news, Activity activity, String adUnit, ViewGroup container, int layout, Boolean related) {
        noFill(container);
    }

    /** The news source's own (revenue-share) native unit; no fill leaves the container hidden. */
    public static void RevenuSharenativeAds(boolean related, News news, Activity activity, ViewGroup container, int layout) {
        noFill(container);
    }

    private static void noFill(ViewGroup container) {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }
}

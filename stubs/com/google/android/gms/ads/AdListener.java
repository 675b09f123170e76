// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms:play-services-ads): told when a request fails.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}

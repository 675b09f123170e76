// Stand-in for the AdMob mediation adapter class (com.google.android.gms:play-services-ads): only a key for network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}

// Stand-in for Google Mobile Ads' NativeAd: never loaded here (ads never fill), so no instance exists.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getAdvertiser();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract static class Image {
    }
}

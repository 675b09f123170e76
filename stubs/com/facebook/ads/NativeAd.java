// Stand-in for Meta Audience Network's NativeAd: as a test placement does, loadAd fills it with a plain test ad
// made from the request (advertiser, body naming the placement, call to action, a plain placeholder image shown in
// the media and icon views); a request without a placement answers with AdError.NO_FILL.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private final Context context;
    private final String placementId;
    private boolean loaded;
    private MediaView mediaView;
    private MediaView iconView;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public NativeLoadAdConfig buildLoadAdConfig() {
        return new NativeLoadAdConfig();
    }

    /** Answers on the main thread with onAdLoaded, or onError(AdError.NO_FILL) without a placement. */
    public void loadAd(NativeLoadAdConfig config) {
        NativeAdListener listener = config.listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = placementId != null && !placementId.isEmpty();
            if (listener != null && loaded) {
                listener.onAdLoaded(this);
            } else if (listener != null) {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public String getAdvertiserName() {
        return loaded ? "Audience Network" : "";
    }

    public String getAdBodyText() {
        return loaded ? "Test ad: " + placementId : "";
    }

    public String getAdSocialContext() {
        return loaded ? "Test placement " + placementId : "";
    }

    public boolean hasCallToAction() {
        return loaded;
    }

    public String getAdCallToAction() {
        return loaded ? "Learn more" : "";
    }

    public String getSponsoredTranslation() {
        return loaded ? "Sponsored" : "";
    }

    /** Shows the placeholder image in the media and icon views. */
    public void registerViewForInteraction(View view, MediaView media, MediaView icon, List<View> clickableViews) {
        mediaView = media;
        iconView = icon;
        for (MediaView m : new MediaView[]{media, icon}) {
            Bitmap bitmap = Bitmap.createBitmap(382, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.LTGRAY);
            ImageView image = new ImageView(context);
            image.setImageBitmap(bitmap);
            m.removeAllViews();
            m.addView(image);
        }
    }

    public void unregisterView() {
        if (mediaView != null) {
            mediaView.removeAllViews();
            iconView.removeAllViews();
        }
    }

    public static class NativeLoadAdConfig {
        private NativeAdListener listener;

        public NativeLoadAdConfig withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return this;
        }
    }
}

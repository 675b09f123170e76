// Stand-in for Google Mobile Ads' AdLoader (com.google.android.gms:play-services-ads): as a test ad unit does, it
// fills every native request with a plain test ad made from the request (headline and body naming the ad unit,
// advertiser, call to action, a plain placeholder image); a request without an ad unit fails as an invalid request.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Collections;
import java.util.List;

public class AdLoader {
    private final Context context;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener onLoaded;
    private final AdListener listener;

    private AdLoader(Builder builder) {
        context = builder.context;
        adUnitId = builder.adUnitId;
        onLoaded = builder.onLoaded;
        listener = builder.listener;
    }

    /** Answers on the main thread: the test ad to the native listener, or onAdFailedToLoad without an ad unit. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "Invalid ad unit ID.", "com.google.android.gms.ads"));
            } else {
                onLoaded.onNativeAdLoaded(new TestNativeAd(context, adUnitId));
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener onLoaded;
        private AdListener listener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onLoaded) {
            this.onLoaded = onLoaded;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    /** The test ad of one request: its texts name the ad unit; icon and image are one plain grey picture. */
    private static class TestNativeAd extends NativeAd {
        private final String adUnitId;
        private final Image image;

        TestNativeAd(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
            Bitmap bitmap = Bitmap.createBitmap(382, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.LTGRAY);
            Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            image = new Image() {
                @Override
                public Drawable getDrawable() {
                    return drawable;
                }
            };
        }

        @Override
        public String getHeadline() {
            return "Test ad: " + adUnitId;
        }

        @Override
        public String getBody() {
            return "A native test ad served for the ad unit " + adUnitId + ".";
        }

        @Override
        public String getAdvertiser() {
            return "Google Mobile Ads";
        }

        @Override
        public String getCallToAction() {
            return "Learn more";
        }

        @Override
        public Image getIcon() {
            return image;
        }

        @Override
        public List<Image> getImages() {
            return Collections.singletonList(image);
        }
    }
}

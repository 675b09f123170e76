// Stand-in for the Facebook SDK's AppLinkData: the deferred app link is whatever setDeferredTargetUri holds, none by default.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    private static volatile Uri deferredTarget;
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** Answers at once, on the calling thread, with null when no deferred link is set. */
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        Uri target = deferredTarget;
        handler.onDeferredAppLinkDataFetched(target == null ? null : new AppLinkData(target));
    }

    /** Test hook: the deferred link the next fetch answers with (null: none). */
    public static void setDeferredTargetUri(Uri target) {
        deferredTarget = target;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}

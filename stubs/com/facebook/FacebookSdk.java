// Stand-in for the Facebook SDK's FacebookSdk (com.facebook.android:facebook-core): initialized with the
// application at start by FacebookInitProvider, as the SDK's own provider does.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}

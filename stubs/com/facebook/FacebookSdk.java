// Stand-in for the Facebook SDK's FacebookSdk (com.facebook.android:facebook-core): auto-initialized with the running application.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public class FacebookSdk {
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}

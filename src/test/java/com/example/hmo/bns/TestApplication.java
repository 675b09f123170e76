package com.example.hmo.bns;

import android.app.Application;

import com.facebook.FacebookSdk;

/**
 * The tests' application (robolectric.properties). Each test gets a new one, and FacebookSdk its
 * application here, as the manifest's provider gives it in the app. DBS's store is made by the
 * app's own components, as in the app.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
    }

}

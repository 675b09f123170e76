package com.example.hmo.bns;

import android.app.Application;

import com.example.hmo.bns.data.DBS;
import com.facebook.FacebookSdk;

/**
 * The tests' application (robolectric.properties). Each test gets a new one; in the app the splash
 * makes DBS's store before DBS's static calls, so a test that opens a later screen directly gets
 * the store of its own application here, and FacebookSdk its application, as the manifest's
 * provider gives it in the app.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DBS.getInstance(this);
        FacebookSdk.sdkInitialize(this);
    }

}

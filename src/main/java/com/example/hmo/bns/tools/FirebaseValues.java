package com.example.hmo.bns.tools;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Remote Config values by key; an unset or empty value gives the default ("" without one).
 */
public class FirebaseValues {

    public static String getValue(String key, Context context) {
        return getValue(key, context, "");
    }

    public static String getValue(String key, Context context, String defaultValue) {
        try {
            String v = FirebaseRemoteConfig.getInstance().getString(key);
            return (v == null || v.isEmpty()) ? defaultValue : v;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}

package com.example.hmo.bns.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Simple user values kept in SharedPreferences: the chosen phone country code and the app language.
 */
public class PreferencesDataBase {

    private static PreferencesDataBase instance;
    private final SharedPreferences prefs;
    private final Context app;

    private PreferencesDataBase(Context context) {
        prefs = context.getSharedPreferences("bns_preferences", Context.MODE_PRIVATE);
        app = context;
    }

    public static synchronized PreferencesDataBase getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) instance = new PreferencesDataBase(app);
        return instance;
    }

    /** The dialling code without "+", or "" when none was chosen. */
    public String getUserPhoneCode() {
        return prefs.getString("phone_code", "");
    }

    /** The ISO region of the chosen code, or "". */
    public String getUserPhoneIso() {
        return prefs.getString("phone_iso", "");
    }

    public void saveUserPhoneCode(String code, String iso) {
        prefs.edit().putString("phone_code", code).putString("phone_iso", iso).apply();
    }

    /** The stored app language, else the device's. */
    public String getLanguage() {
        return prefs.getString("language", Locale.getDefault().getLanguage());
    }
}

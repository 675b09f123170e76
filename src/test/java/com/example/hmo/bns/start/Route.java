/*
 * Helpers for the Robolectric route tests. prefs seeds the app's shared preferences from
 * alternating key and value arguments, and launch starts the splash screen with the launcher's
 * MAIN intent. next polls until some activity has been started, and screen turns that intent into
 * a bare class name for assertions.
 */
package com.example.hmo.bns.start;

import android.app.Activity;
import android.content.Intent;

import com.example.hmo.bns.SplashActivity;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.tools.Tools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: prefs, launching the splash as the launcher does, the next started screen. */
final class Route {

    /**
     * Arguments alternate key then value. A Boolean or Integer value picks the matching put and
     * anything else is cast to String. An odd argument count therefore throws on the missing
     * value, as does a key that is not a String.
     */
    static void prefs(Object... pairs) {
        android.content.SharedPreferences.Editor e = Tools.prefs(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Boolean) e.putBoolean((String) pairs[i], (Boolean) pairs[i + 1]);
            else if (pairs[i + 1] instanceof Integer) e.putInt((String) pairs[i], (Integer) pairs[i + 1]);
            else e.putString((String) pairs[i], (String) pairs[i + 1]);
        }
        // commit writes synchronously, so the values are stored before launch reads them.
        e.commit();
    }

    static SplashActivity launch() {
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, i).setup().get();
    }

    /** Waits for the next activity the app starts (from any screen). */
    static Intent next(Activity a) {
        Intent[] i = new Intent[1];
        // The one-slot array lets the lambda keep what it polled. Each poll takes an intent off
        // the queue, so one with no component is dropped and polling goes on.
        Wait.until(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null && i[0].getComponent() != null);
        return i[0];
    }

    static String screen(Intent i) {
        // An in-package class gives a short name such as ".SelectCountryActivity", which becomes
        // "SelectCountryActivity". A class outside the package comes back whole.
        return i.getComponent().getShortClassName().replaceFirst("^\\.", "");
    }
}

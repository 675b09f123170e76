/*
 * Drives the app from its launcher activity through each screen it opens, under Robolectric in a
 * JUnit run started from main. Tap texts reach the test through a system property, one per line.
 * The test repeats two steps: build the activity for the current intent, then wait for the next
 * started activity; when none comes, it taps the next argument's text and waits again. When twenty
 * screens have been built, or nothing is started and no tap remains, it prints the last screen's
 * texts and saves its drawing as a PNG.
 */
package com.example.hmo.bns;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the backend stand-in on 8765, launches the manifest's launcher
 * activity under Robolectric, follows every screen the app starts until the route settles, then
 * prints the screen reached with its visible texts and writes target/screen.png. Each argument is
 * a visible text to tap, in turn, on a screen where the route stopped (a button, a list row).
 */
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // JUnitCore builds the test itself, so taps travel in a property; joining and splitting on
        // newlines keeps each text whole, spaces included.
        System.setProperty("start.taps", String.join("\n", args));
        backend.BackendServer.start(8765);
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        // Exit status is 0 only when the test passed, after each failure's stack trace is printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Installs the manifest's content providers, as Android does when it starts the app's process
     * (Robolectric does not): androidx.startup's InitializationProvider starts WorkManager.
     */
    public static void installProviders(Application app) throws Exception {
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        // A package with no providers gives null, read as none; create(p) attaches each provider
        // with its manifest info, which runs its onCreate.
        for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers)
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
    }

    /**
     * 360x640 dp at xhdpi is a 720x1280 px window, and native graphics make the screenshot a real
     * drawing.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Launch {

        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            installProviders(app);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = null;
            // No arguments give a single empty string, which the tap loop reads as the end of the
            // taps.
            String[] taps = System.getProperty("start.taps", "").split("\n");
            // The cap of 20 screens ends a route that keeps starting screens; tap persists across
            // screens so each argument is used once, in order.
            for (int hops = 0, tap = 0; intent != null && hops < 20; hops++) {
                System.out.println("start: " + intent.getComponent().getClassName());
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                intent = nextStarted(screen);
                // Taps run only while the screen has started nothing; an empty argument stops
                // tapping for the rest of the run.
                for (; intent == null && tap < taps.length && !taps[tap].isEmpty(); tap++) {
                    View v = find(screen.getWindow().getDecorView(), taps[tap]);
                    if (v == null) throw new AssertionError("no visible text: " + taps[tap]);
                    System.out.println("tap: " + taps[tap]);
                    // A text that is itself a row of an AdapterView is clicked through the list,
                    // so the list's item-click listener gets the row's position and id.
                    if (v.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) v.getParent();
                        int position = list.getPositionForView(v);
                        list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    } else v.performClick();
                    intent = nextStarted(screen);
                }
            }
            System.out.println("Reached: " + screen.getClass().getName());
            texts(screen.getWindow().getDecorView());
            // Written under the working directory; target is created when missing.
            File png = new File(System.getProperty("user.dir"), "target/screen.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot(screen.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        }

        /** The next screen the app starts, or null once nothing has been started for 3 seconds. */
        private static Intent nextStarted(Activity a) throws InterruptedException {
            for (long quietUntil = System.currentTimeMillis() + 3000; System.currentTimeMillis() < quietUntil; ) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                // Each pass runs queued main-looper work, then takes the next recorded start; one
                // without a component, such as an implicit intent, is consumed and the wait goes
                // on.
                Intent next = shadowOf(a).getNextStartedActivity();
                if (next != null && next.getComponent() != null) return next;
                Thread.sleep(50);
            }
            return null;
        }

        private static View find(View v, String text) {
            // Hidden subtrees are skipped whole, so only texts a user could see are tapped or
            // printed.
            if (!v.isShown()) return null;
            // The whole text must match exactly; contentEquals also compares styled text by its
            // characters.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
            // Depth-first in child order, so the first match found wins.
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
            return null;
        }

        private static void texts(View v) {
            if (!v.isShown()) return;
            if (v instanceof TextView && ((TextView) v).getText().length() > 0)
                System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
        }

        private static Bitmap shot(View decor) {
            // A view not laid out has zero size; at least 1 px keeps createBitmap from throwing.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // White underneath, so areas the window leaves transparent show white in the PNG.
            canvas.drawColor(Color.WHITE);
            decor.draw(canvas);
            return bitmap;
        }
    }
}

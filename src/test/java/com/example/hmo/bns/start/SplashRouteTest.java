/*
 * Drives the splash screen's start-up routes against the local backend on port 8765. A first
 * launch goes through consent. Later launches with consent, country and edition stored open the
 * dashboard, subscribe to messaging topics, post preferences and store the blocked-me list.
 * Start-up also clears the cache and stamps the install and joined times only once. Each test
 * seeds preferences or records before calling launch, and setUp clears the recorded topic
 * subscriptions so that checks see only what the test's own steps add.
 */
package com.example.hmo.bns.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.example.hmo.bns.SplashActivity;
import com.example.hmo.bns.WelcomePageActivity;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.Tools;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.example.hmo.bns.start.Route.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SplashRouteTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // start does nothing when a server is already held. When the port is taken, it keeps using
        // whatever server is already listening there.
        backend.BackendServer.start(8765);
        FirebaseMessaging.getSubscribedTopics().clear();
    }

    @Test
    public void firstLaunchAsksConsentThenGoesOn() {
        // Nothing is stored yet, so the splash must send the user to the welcome screen.
        Intent welcome = next(launch());
        assertEquals("WelcomePageActivity", screen(welcome));
        // The welcome screen is built from the exact intent the splash sent, so its extras reach
        // it as in the real flow.
        Activity w = Robolectric.buildActivity(WelcomePageActivity.class, welcome).setup().get();
        w.findViewById(com.example.hmo.bns.R.id.btn_accept_consent).performClick();
        assertTrue(Tools.isAcceptConsent(ctx));
        // Accepting consent must start the splash again. With no country stored, that second
        // splash must then go to country selection.
        Intent again = next(w);
        assertEquals("SplashActivity", screen(again));
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, again).setup().get();
        assertEquals("SelectCountryActivity", screen(next(s)));
    }

    @Test
    public void consentWithoutTopicsSubscribesAndSendsPreferences() {
        // Consent, country "ma" and edition 1 are stored, so the welcome and country steps are
        // passed over.
        prefs(Tools.K_CONSENT, true, Tools.K_COUNTRY, "ma", Tools.K_EDITION, 1);
        // Rows posted by earlier launches are counted first, so the last check passes only if this
        // launch posts preferences.
        int sent = backend.BackendServer.all("preferences").size();
        assertEquals("DashboardActivity", screen(next(launch())));
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("topic_1_0"));
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("news123"));
        assertTrue(backend.BackendServer.all("preferences").size() > sent);
    }

    @Test
    public void laterLaunchWithTopicsStoresBlockMeAndOpensDashboard() {
        prefs(Tools.K_CONSENT, true, Tools.K_COUNTRY, "ma", Tools.K_EDITION, 1);
        User me = new User();
        me.setId("1");
        // Stores user id 1 as the signed-in account before launch.
        User.updateUserAccount(me, ctx);
        Topic sport = new Topic();
        sport.setId(2);
        Topic.insertTopic(ctx, sport, true);
        // Subscriptions made during setup are cleared, so only this launch can add topic 2's
        // topic.
        FirebaseMessaging.getSubscribedTopics().clear();
        assertEquals("DashboardActivity", screen(next(launch())));
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains(Topic.fcmTopic(2)));
        // Polled, because the dashboard check above can pass before the blocked-me list is stored.
        // User 6 must end up in it.
        Wait.until(() -> DBS.isBlockedMe("6"));
    }

    @Test
    public void setting77ClearsCacheAndTimesAreStoredOnce() throws Exception {
        prefs(Tools.K_CONSENT, true, Tools.K_COUNTRY, "ma", Tools.K_EDITION, 1);
        File old = new File(ctx.getCacheDir(), "old.tmp");
        assertTrue(old.createNewFile());
        // Taken before launch in unix seconds. The stamped install time must fall between now and
        // now plus 5.
        long now = System.currentTimeMillis() / 1000;
        launch();
        assertFalse(old.exists());
        long first = Tools.getFirstInstallApp(ctx);
        assertTrue(first >= now && first <= now + 5);
        // The joined time is one day (86400 s) after first install, and the friend time is three
        // days (259200 s) after it, each within 5 s.
        assertEquals(first + 86400, Tools.getjoinedtime(ctx), 5);
        assertEquals(first + 86400 * 3, Tools.getjoinedtime_friend(ctx), 5);
        long joined = Tools.getjoinedtime(ctx);
        // Sleeping past a second boundary means a re-stamp on the second launch would give a
        // different value. Equality then shows the times were kept, not written again.
        Thread.sleep(1100);
        launch();
        assertEquals(first, Tools.getFirstInstallApp(ctx));
        assertEquals(joined, Tools.getjoinedtime(ctx));
    }
}

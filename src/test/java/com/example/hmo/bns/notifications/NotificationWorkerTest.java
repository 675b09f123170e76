/*
 * Runs the periodic news worker through the app's real start path. The user, consent, country and
 * edition prefs are written, providers are installed, and SplashActivity is launched with a
 * launcher intent. The worker's notification 100 is awaited and checked against the news item
 * whose id Tools.getNewsNotif returns: its channel, title, text and ReadNewsActivity tap target. A
 * second launch must leave exactly one enqueued unique work named news_notif_worker, and the
 * worker notification count must stay at 1.
 */
package com.example.hmo.bns.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.example.hmo.bns.R;
import com.example.hmo.bns.ReadNewsActivity;
import com.example.hmo.bns.SplashActivity;
import com.example.hmo.bns.StartApp;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;

/** NotificationWorker as the app schedules it: the splash (NotificationsManager.scheduleNewsWorker), with WorkManager
 * started by the manifest's androidx.startup provider, installed as the start command does. */
@RunWith(RobolectricTestRunner.class)
public class NotificationWorkerTest {

    @Test
    public void splashSchedulesTheWorkerThatPostsTheNextNewsOfTheEdition() throws Exception {
        BackendServer.start(8765);
        Context ctx = RuntimeEnvironment.getApplication();
        DBS.getInstance(ctx);
        User me = new User();
        me.setId("1");
        User.updateUserAccount(me, ctx);
        // Consent, country ma and edition 1 are written before the splash starts, so the splash
        // sees them when it schedules the worker.
        Tools.prefs(ctx).edit().putBoolean(Tools.K_CONSENT, true).putString(Tools.K_COUNTRY, "ma").putInt(Tools.K_EDITION, 1).apply();

        // Providers are installed before the first launch, so WorkManager exists when the splash
        // schedules its work.
        StartApp.installProviders(RuntimeEnvironment.getApplication());
        launchSplash();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Wait.until(() -> shadowOf(nm).getNotification(100) != null);
        Notification n = shadowOf(nm).getNotification(100);
        // Read once the notification is posted, this id names the news item whose backend title
        // the notification text must match.
        int newsId = Tools.getNewsNotif(ctx);
        assertEquals("my_channel_100", n.getChannelId());
        assertEquals(ctx.getString(R.string.trending_news_channel), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(BackendServer.s(BackendServer.find("news", newsId), "title"), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ReadNewsActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, Tools.gettotalworkernotif(ctx));

        // a later start keeps the one periodic work, which waits for its next period
        launchSplash();
        List<WorkInfo> works = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("news_notif_worker").get();
        assertEquals(1, works.size());
        assertEquals(WorkInfo.State.ENQUEUED, works.get(0).getState());
        // The count is still 1, so the second launch ran no extra worker pass.
        assertEquals(1, Tools.gettotalworkernotif(ctx));
    }

    /**
     * The intent carries ACTION_MAIN and CATEGORY_LAUNCHER, as a start from the home screen does.
     */
    private static void launchSplash() {
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Robolectric.buildActivity(SplashActivity.class, i).setup();
    }
}

/*
 * Simulates cold process starts by clearing DBS's static instance through reflection before each
 * entry point. First, ReadNewsActivity is built straight from a notification-style intent whose
 * News has only id 2 set, and its title must load from BackendServer. Then, with the store cleared
 * again and only a user account written, a room message push with pushType 5 must still make
 * MyFirebaseMessagingService post a notification under group id 51.
 */
package com.example.hmo.bns.notifications;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.example.hmo.bns.MyFirebaseMessagingService;
import com.example.hmo.bns.R;
import com.example.hmo.bns.ReadNewsActivity;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Android starts the process for a tapped news notification's screen or a push: no screen made DBS's store before. */
@RunWith(RobolectricTestRunner.class)
public class ProcessStartTest {

    /** No store yet, as in a new process. */
    private static void newProcess() throws Exception {
        // This relies on DBS keeping its singleton in a private static field named instance.
        // Setting that field to null removes the store, and if the field is renamed,
        // getDeclaredField throws NoSuchFieldException.
        Field store = DBS.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
    }

    @Test
    public void newsScreenOpenedFirstShowsTheItemAndRoomPushPosts() throws Exception {
        backend.BackendServer.start(8765);
        Application app = RuntimeEnvironment.getApplication();
        newProcess();
        News news = new News();
        news.setId(2);
        ReadNewsActivity a = Robolectric.buildActivity(ReadNewsActivity.class,
                new Intent(app, ReadNewsActivity.class).putExtra("news", news).putExtra("notification", "ok")).setup().get();
        // The expected title comes from the server record for id 2, since the News passed in
        // carries only its id.
        Wait.until(() -> ((TextView) a.findViewById(R.id.title_news)).getText().toString().equals("Le Wydad remporte le derby de Casablanca"));

        newProcess();
        User me = new User();
        me.setId("1");
        // Only the account is written before the push; no screen or explicit DBS.getInstance call
        // runs first.
        User.updateUserAccount(me, app);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(PushTest.data("pushType", "5",
                "group_id", "51", "notif_id", "701", "sender_id", "2", "admin_id", "2", "msg", "Salut", "msg_type", "0",
                "sender_name", "Omar", "group_name", "Foot")));
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(51));
    }
}

/*
 * Sends room pushes through MyFirebaseMessagingService and reads the back stacks their taps build,
 * where the last intent is the screen that opens. push adds pushType, group_id, notif_id and fixed
 * sender and group names to any extra pairs, then passes them through PushTest.data. Types 1 to 4
 * post under their notif_id, while type 5 messages post under the group id, so one room's messages
 * stack in one MessagingStyle. The second test also covers the user's own messages, per-room
 * notification settings and a room that is open in the foreground.
 */
package com.example.hmo.bns.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.example.hmo.bns.MyFirebaseMessagingService;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomsPreference;
import com.example.hmo.bns.rooms.presentation.chat.admin.RoomChatActivity;
import com.example.hmo.bns.rooms.presentation.chat.member.RoomChatMemberActivity;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;
import com.example.hmo.bns.rooms.presentation.manager.requests.RoomRequestsActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;

import java.util.Collections;

/** Room pushes ("pushType" 1..5) and where their taps lead. */
@RunWith(RobolectricTestRunner.class)
public class RoomPushTest {
    private Context ctx;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        DBS.getInstance(ctx);
        User me = new User();
        me.setId("1");
        me.setEmail("amina@example.com");
        User.updateUserAccount(me, ctx);
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /**
     * The fixed pairs are appended after kv, so for a duplicate key they win, because data keeps
     * the later value.
     */
    private void push(int type, int group, int notif, String... kv) {
        service.onMessageReceived(new RemoteMessage(PushTest.data(append(kv, "pushType", "" + type, "group_id", "" + group,
                "notif_id", "" + notif, "sender_name", "Omar", "group_name", "Foot"))));
    }

    /**
     * Concatenates two arrays in order; either one may be empty.
     */
    private static String[] append(String[] a, String... b) {
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private Notification posted(int id) {
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * Room taps use a multi-intent PendingIntent, so this is a stack: t[t.length - 1] is the
     * screen shown and earlier entries sit beneath it.
     */
    private static Intent[] taps(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntents();
    }

    @Test
    public void inviteJoinAcceptRefuseOpenTheirRoomScreens() {
        push(1, 31, 501);
        Intent[] t = taps(posted(501));
        assertEquals(MyFirebaseMessagingService.CHANNEL_ID_ROOMS_NOTIF, posted(501).getChannelId());
        assertEquals(RoomChatMemberActivity.class.getName(), t[t.length - 1].getComponent().getClassName());
        assertEquals(31, t[t.length - 1].getIntExtra("Room ID", 0));

        push(2, 32, 502);
        t = taps(posted(502));
        assertEquals(RoomRequestsActivity.class.getName(), t[t.length - 1].getComponent().getClassName());
        // For a join request, the requests screen opens on top of the admin chat.
        assertEquals(RoomChatActivity.class.getName(), t[t.length - 2].getComponent().getClassName());

        push(3, 33, 503);
        t = taps(posted(503));
        assertEquals(RoomChatActivity.class.getName(), t[t.length - 1].getComponent().getClassName());
        // Type 3 also subscribes to a topic containing the room id, here 33.
        assertTrue(FirebaseMessaging.getSubscribedTopics().stream().anyMatch(s -> s.contains("33")));

        push(4, 34, 504);
        t = taps(posted(504));
        assertEquals(ManageGroupsActivity.class.getName(), t[t.length - 1].getComponent().getClassName());
    }

    @Test
    public void roomMessagesStackPerRoomAndAreSilencedAsTheCodeSays() {
        push(5, 41, 601, "sender_id", "2", "admin_id", "2", "msg", "Salut", "msg_type", "0");
        push(5, 41, 602, "sender_id", "3", "admin_id", "2", "msg", "Bonjour", "msg_type", "0");
        Notification n = posted(41);
        assertEquals(2, NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n).getMessages().size());
        Intent[] t = taps(n);
        assertEquals(RoomChatMemberActivity.class.getName(), t[t.length - 1].getComponent().getClassName());

        // Sender 1 is the signed-in user, so their own message posts nothing.
        push(5, 42, 603, "sender_id", "1", "admin_id", "1", "msg", "mine", "msg_type", "0");
        assertNull(posted(42));

        // setRoomNotifications(43, false, true) leaves room 43's message unposted, while (44,
        // true, false) below lets room 44 post but with summary-only alerting.
        DBS.setRoomNotifications(43, false, true);
        push(5, 43, 604, "sender_id", "2", "admin_id", "1", "msg", "x", "msg_type", "0");
        assertNull(posted(43));

        DBS.setRoomNotifications(44, true, false);
        push(5, 44, 605, "sender_id", "2", "admin_id", "1", "msg", "x", "msg_type", "1");
        // Room 41's notification alerts with GROUP_ALERT_ALL, in contrast to room 44's. Because
        // admin_id equals the signed-in user's id, room 44's tap opens RoomChatActivity rather
        // than the member chat.
        assertEquals(Notification.GROUP_ALERT_ALL, n.getGroupAlertBehavior());
        assertEquals(Notification.GROUP_ALERT_SUMMARY, posted(44).getGroupAlertBehavior());
        assertEquals(RoomChatActivity.class.getName(), taps(posted(44))[taps(posted(44)).length - 1].getComponent().getClassName());

        // the open room: its chat in the foreground task and the last visited room
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.baseActivity = new ComponentName(ctx, RoomChatMemberActivity.class);
        shadowOf(task).setTaskInfo(info);
        shadowOf(am).setAppTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = ctx.getPackageName();
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(p));
        // With the member chat at the base of a foreground task, room 45, the last visited room,
        // gets no notification. Room 46, under the same conditions but not last visited, still
        // posts.
        RoomsPreference.getInstance(ctx).saveLastVisitedRoom(45);
        push(5, 45, 606, "sender_id", "2", "admin_id", "2", "msg", "x", "msg_type", "0");
        assertNull(posted(45));
        push(5, 46, 607, "sender_id", "2", "admin_id", "2", "msg", "x", "msg_type", "0");
        assertNotNull(posted(46));
    }
}

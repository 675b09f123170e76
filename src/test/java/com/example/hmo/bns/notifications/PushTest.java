/*
 * Feeds data maps to MyFirebaseMessagingService.onMessageReceived and reads back what the shadow
 * NotificationManager holds, push kind by push kind. setUp starts BackendServer, opens the store
 * and writes a user with id 1 before each test, then creates the service. Helpers build the map,
 * push it, fetch a posted notification, recover the intent behind a tap or an action, and fill a
 * RemoteInput result so DirectReplyReceiver can be driven by hand. In these tests, news pushes
 * post under their type, while other pushes post under the sender, post, comment target or ticket
 * id they carry.
 */
package com.example.hmo.bns.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import org.robolectric.RuntimeEnvironment;

import com.example.hmo.bns.DetailsTicketActivity;
import com.example.hmo.bns.MessagingActivity;
import com.example.hmo.bns.MyFirebaseMessagingService;
import com.example.hmo.bns.ProfileActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.ReadNewsActivity;
import com.example.hmo.bns.ReadPostActivity;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.NotificationsManager;
import com.example.hmo.bns.models.Setting;
import com.example.hmo.bns.models.Ticket;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.DirectReplyReceiver;
import com.example.hmo.bns.tools.DisableNotifPostReceiver;
import com.example.hmo.bns.tools.Tools;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/** Each push kind delivered to MyFirebaseMessagingService as the host delivers it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Context ctx;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        BackendServer.start(8765);
        ctx = RuntimeEnvironment.getApplication();
        DBS.getInstance(ctx);
        User me = new User();
        me.setId("1");
        me.setName("Amina Alaoui");
        me.setEmail("amina@example.com");
        me.setPhoto("http://127.0.0.1:8765/img/u1.png");
        User.updateUserAccount(me, ctx);
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /**
     * Reads kv as key, value, key, value; an odd count throws ArrayIndexOutOfBoundsException on
     * the last key. A later duplicate key overwrites an earlier one, and lastconnect defaults to
     * "0" unless given, so data("a","1","a","2") gives {a=2, lastconnect=0}.
     */
    static Map<String, String> data(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        m.putIfAbsent("lastconnect", "0");
        return m;
    }

    private void push(String... kv) {
        service.onMessageReceived(new RemoteMessage(data(kv)));
    }

    /**
     * Returns null when nothing is posted under that id, which every assertNull below relies on.
     */
    private Notification posted(int id) {
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * Reads back the Intent the content PendingIntent was built from without sending it;
     * package-private so RoomPushTest-style callers in this package can reuse it.
     */
    static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * Takes the newest entry, the last in the MessagingStyle list, so the notification must exist
     * and use MessagingStyle.
     */
    private String lastMessage(int id) {
        NotificationCompat.MessagingStyle style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(posted(id));
        return style.getMessages().get(style.getMessages().size() - 1).getText().toString();
    }

    /**
     * Takes the first action's intent and attaches a RemoteInput result under key_text_reply, the
     * shape the system delivers after an inline reply; the key must match the one
     * DirectReplyReceiver reads.
     */
    private static Intent reply(Notification n, String text) {
        Intent reply = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        android.os.Bundle typed = new android.os.Bundle();
        typed.putCharSequence("key_text_reply", text);
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("key_text_reply").build()}, reply, typed);
        return reply;
    }

    /**
     * String.valueOf turns a missing extra into the text "null" instead of throwing.
     */
    private static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void badgeOnlySetsTheBadge() {
        // Although it also carries news fields with type 101, a badge push only stores the count 3
        // and posts nothing.
        push("badge", "3", "newsid", "2", "type", "101", "title", "T");
        assertEquals(3, Tools.prefs(ctx).getInt("badge", -1));
        assertNull(posted(101));
    }

    @Test
    public void newsPushOpensTheReadingScreenOnceAndObeysItsSetting() {
        push("newsid", "2", "type", "101", "title", "Breaking", "description", "Rabat news");
        Notification n = posted(101);
        assertEquals("bn_channel_101", n.getChannelId());
        assertEquals("Breaking", text(n, Notification.EXTRA_TITLE));
        assertEquals("Rabat news", text(n, Notification.EXTRA_TEXT));
        assertEquals(ReadNewsActivity.class.getName(), tap(n).getComponent().getClassName());
        assertEquals("2", tap(n).getStringExtra("id"));
        // The tapped news id is stored, and canGetThisNotification then refuses the same newsid
        // and type.
        assertEquals(2, Tools.getNewsNotif(ctx));
        // the push has no "article": the reading screen loads the item from the server
        ReadNewsActivity a = Robolectric.buildActivity(ReadNewsActivity.class, tap(n)).setup().get();
        Wait.until(() -> ((TextView) a.findViewById(R.id.text_details)).length() > 0);
        assertEquals(BackendServer.s(BackendServer.find("news", 2), "text"), ((TextView) a.findViewById(R.id.text_details)).getText().toString());
        assertFalse(a.isFinishing());
        assertFalse(NotificationsManager.canGetThisNotification(ctx, data("newsid", "2", "type", "101")));
        // Deactivating setting 100 blocks the next push of type 100, so the setting id here
        // matches the news push type.
        Setting off = new Setting();
        off.setId(100);
        off.updateActive(false, ctx);
        push("newsid", "3", "type", "100", "title", "Trend", "description", "x");
        assertNull(posted(100));
    }

    @Test
    public void setting6SilencesEveryPush() {
        Setting all = new Setting();
        all.setId(6);
        all.updateActive(true, ctx);
        // Ids 101 and 3 below are the ones these two pushes use when not silenced, as the news and
        // friend tests show.
        push("newsid", "4", "type", "101", "title", "T", "description", "D");
        push("thisis", "701", "uid", "3", "username", "Sara Idrissi");
        assertNull(posted(101));
        assertNull(posted(3));
    }

    @Test
    public void quietHoursPostOnTheSilentSleepChannel() {
        Setting sleep = new Setting();
        sleep.setId(Setting.SLEEP_MODE);
        sleep.updateActive(true, ctx);
        // Quiet hours wrap around midnight: an hour is quiet when it is before SLEEP_END or at or
        // after SLEEP_START. The expected channel comes from the current clock, so each run checks
        // only one of the two branches.
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        boolean quiet = hour < NotificationsManager.SLEEP_END || hour >= NotificationsManager.SLEEP_START;
        push("thisis", "601", "postcomment", "9", "uid", "4", "username", "Karim Tazi");
        assertEquals(quiet ? "bn_channel_601_sleep" : "bn_channel_601", posted(9).getChannelId());
    }

    @Test
    public void directMessageWithInlineReplyToItsSender() {
        push("thisis", "201", "uid", "3", "username", "Sara Idrissi", "textmsg", "Salut", "userphoto", "http://127.0.0.1:8765/img/u3.png");
        push("thisis", "201", "uid", "2", "username", "Youssef Benali", "textmsg", "Tu viens ?", "userphoto", "http://127.0.0.1:8765/img/u2.png");
        // Two senders push in turn, and each gets its own id, so only sender 2's notification is
        // checked here.
        Notification n = posted(2);
        assertEquals("my_channel_201", n.getChannelId());
        assertEquals(MessagingActivity.class.getName(), tap(n).getComponent().getClassName());
        assertEquals("2", ((User) tap(n).getSerializableExtra("user")).getId());
        NotificationCompat.MessagingStyle style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n);
        assertEquals("Tu viens ?", style.getMessages().get(style.getMessages().size() - 1).getText().toString());

        // The receiver is called directly with the rebuilt intent. The message must reach the
        // server from 1 to 2, and the notification is then reposted with the reply, attributed to
        // You, as its last message.
        new DirectReplyReceiver().onReceive(ctx, reply(n, "Oui, j'arrive"));
        Wait.until(() -> BackendServer.all("messages").stream().anyMatch(m -> "Oui, j'arrive".equals(BackendServer.s(m, "text"))
                && "1".equals(BackendServer.s(m, "from")) && "2".equals(BackendServer.s(m, "to"))));
        Wait.until(() -> !"Tu viens ?".equals(lastMessage(2)));
        style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(posted(2));
        NotificationCompat.MessagingStyle.Message last = style.getMessages().get(style.getMessages().size() - 1);
        assertEquals("You", last.getPerson().getName().toString());
        assertEquals("Oui, j'arrive", last.getText().toString());
    }

    @Test
    public void replyTheServerRefusesIsNotShownAsSent() {
        // A block record from user 5 against user 1 makes the server refuse the reply. The last
        // message then becomes the connection_error string instead of the typed text.
        JsonObject block = BackendServer.add("blocks", BackendServer.obj("user", "5", "target", "1"));
        push("thisis", "201", "uid", "5", "username", "Leila Mansouri", "textmsg", "Bonjour");
        new DirectReplyReceiver().onReceive(ctx, reply(posted(5), "Salut"));
        Wait.until(() -> !"Bonjour".equals(lastMessage(5)));
        // The block is removed before the assertion, so it does not stay in the server's blocks
        // list after this test.
        BackendServer.arr("blocks").remove(block);
        assertEquals(ctx.getString(R.string.connection_error), lastMessage(5));
    }

    @Test
    public void messageFromABlockedUserIsDropped() {
        User u = new User();
        u.setId("4");
        // A sender in the local blocked list gets no notification at all.
        DBS.blockUser(u);
        push("thisis", "201", "uid", "4", "username", "Karim Tazi", "textmsg", "hey");
        assertNull(posted(4));
    }

    @Test
    public void commentReplyAndTagOpenTheNewsAtTheComment() {
        // Types 301 and 1001 both open the news screen under the newscomment id, and the ping
        // value is passed on as the pingComment extra.
        push("thisis", "301", "idcomment", "4", "newscomment", "2", "uid", "3", "username", "Sara Idrissi", "ping", "4");
        Notification n = posted(2);
        assertEquals("bn_channel_301", n.getChannelId());
        assertEquals("Sara Idrissi", text(n, Notification.EXTRA_TITLE));
        assertEquals(ReadNewsActivity.class.getName(), tap(n).getComponent().getClassName());
        assertEquals("4", tap(n).getStringExtra("pingComment"));
        push("thisis", "1001", "idcomment", "9", "newscomment", "8", "uid", "3", "username", "Sara Idrissi", "ping", "9");
        assertEquals("bn_channel_1001", posted(8).getChannelId());
    }

    @Test
    public void postPushesOpenTheReadPostScreen() {
        // These post pushes post under postcomment. Type 501 carries the comment as pingComment,
        // 601 uses its own channel, and 1002 also opens ReadPostActivity.
        push("thisis", "501", "idcomment", "7", "postcomment", "1", "uid", "3", "username", "Sara Idrissi", "ping", "7");
        assertEquals(ReadPostActivity.class.getName(), tap(posted(1)).getComponent().getClassName());
        assertEquals("7", tap(posted(1)).getStringExtra("pingComment"));
        push("thisis", "601", "postcomment", "2", "uid", "4", "username", "Karim Tazi");
        assertEquals("bn_channel_601", posted(2).getChannelId());
        push("thisis", "1002", "idcomment", "8", "postcomment", "4", "uid", "5", "username", "Leila Mansouri");
        assertEquals(ReadPostActivity.class.getName(), tap(posted(4)).getComponent().getClassName());
    }

    @Test
    public void friendInvitationAndAcceptanceOpenTheProfile() {
        push("thisis", "701", "uid", "3", "username", "Sara Idrissi");
        Notification n = posted(3);
        assertEquals(ProfileActivity.class.getName(), tap(n).getComponent().getClassName());
        assertEquals("3", ((User) tap(n).getSerializableExtra("user")).getId());
        // These checks rely on the notification text containing the words invitation and accepted.
        assertTrue(text(n, Notification.EXTRA_TEXT).contains("invitation"));
        push("thisis", "801", "uid", "3", "username", "Sara Idrissi");
        assertTrue(text(posted(3), Notification.EXTRA_TEXT).contains("accepted"));
    }

    @Test
    public void ticketReplyOpensTheTicket() {
        push("thisis", "1101", "idticket", "1", "state", "1", "uid", "0", "username", "Support");
        Notification n = posted(1);
        assertEquals("bn_channel_1101", n.getChannelId());
        assertEquals(DetailsTicketActivity.class.getName(), tap(n).getComponent().getClassName());
        // The Ticket extra is built from idticket, so its id is 1.
        assertEquals(1, ((Ticket) tap(n).getSerializableExtra("ticket")).getId());
    }

    @Test
    public void newPostOfAFollowedUserWithDisableAndUnfollow() {
        User sara = new User();
        sara.setId("3");
        // The follow is stored locally and the topic is subscribed, so the disable action has a
        // subscription to remove.
        DBS.followuser(sara);
        FirebaseMessaging.getInstance().subscribeToTopic("user_3");
        push("thisis", "901", "uid", "3", "username", "Sara Idrissi", "uwoman", "1", "post", "2");
        Notification n = posted(2);
        assertEquals(ReadPostActivity.class.getName(), tap(n).getComponent().getClassName());
        // Action 0 mutes this user's post notifications and action 1 unfollows, as the two
        // receiver calls below show.
        assertEquals(2, n.actions.length);

        // Action 0 unsubscribes from user_3 and cancels notification 2 at once, while the
        // mutedfollows record reaches the server later and is awaited.
        new DisableNotifPostReceiver().onReceive(ctx, shadowOf(n.actions[0].actionIntent).getSavedIntent());
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains("user_3"));
        assertNull(posted(2));
        Wait.until(() -> BackendServer.all("mutedfollows").stream().anyMatch(o -> "3".equals(BackendServer.s(o, "target"))));

        // another followed user's post: its Unfollow acts on that user
        User karim = new User();
        karim.setId("4");
        DBS.followuser(karim);
        push("thisis", "901", "uid", "4", "username", "Karim Tazi", "uwoman", "0", "post", "4");
        // Action 1 on the second user's notification unfollows only that user; the first user, who
        // was muted rather than unfollowed, stays followed.
        new DisableNotifPostReceiver().onReceive(ctx, shadowOf(posted(4).actions[1].actionIntent).getSavedIntent());
        Wait.until(() -> !DBS.isUserfollowed(karim));
        assertTrue(DBS.isUserfollowed(sara));
    }

    @Test
    public void newTokenStoresItUpdatesTheAccountAndSubscribes() {
        // This account has a name and email but no id, so onNewToken must register it on the
        // server, and the id appearing locally marks that as done.
        User fresh = new User();
        fresh.setName("Token Tester");
        fresh.setEmail("token-tester@example.com");
        User.updateUserAccount(fresh, ctx);
        // Clearing the topic set first means the contains check proves this call made the
        // subscription.
        FirebaseMessaging.getSubscribedTopics().clear();
        service.onNewToken("token-42");
        assertEquals("token-42", Tools.prefs(ctx).getString("fcm_token", ""));
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("topic_" + Tools.defaultEdition(ctx) + "_" + Tools.defaultLocal(ctx)));
        Wait.until(() -> !User.getUser(ctx, false).getId().isEmpty());
        assertEquals("Token Tester", BackendServer.s(BackendServer.find("users", User.getUser(ctx, false).getId()), "name"));
        assertEquals("token-42", BackendServer.s(BackendServer.find("users", User.getUser(ctx, false).getId()), "token"));

        int before = BackendServer.all("topicconfirms").size();
        // A push with topicsender is confirmed to the server with its news id and is still posted
        // normally.
        push("topicsender", "1", "newsid", "5", "type", "101", "title", "T", "description", "D");
        Wait.until(() -> BackendServer.all("topicconfirms").size() > before);
        JsonObject last = BackendServer.all("topicconfirms").get(BackendServer.all("topicconfirms").size() - 1);
        assertEquals("5", BackendServer.s(last, "news"));
        assertNotNull(posted(101));
    }
}

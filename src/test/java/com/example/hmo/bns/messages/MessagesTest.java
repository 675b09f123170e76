/*
 * Tests the conversations list and the chat screen with two accounts created in setUp on the
 * BackendServer. The first account is signed in, and the second has already sent it one message,
 * so each test starts with exactly one conversation. The tests drive MessagesACtivity and
 * MessagingActivity, then check the screens and the server's messages and blocks collections. The
 * static helpers create accounts, build request bodies on behalf of a given user and lay a list
 * out so a position's view exists; AdReportTest reuses row.
 */
package com.example.hmo.bns.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.MessagesACtivity;
import com.example.hmo.bns.MessagingActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.pops.alertPopMessaging;
import com.example.hmo.bns.pops.popMessageOptions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** Conversations and the chat, against the backend stand-in, between two users of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private Context ctx;
    private User me, other;

    /**
     * Spaces become dots and a nanoTime stamp is appended, e.g. "Nadia Chat" gives "Nadia.Chat"
     * plus digits, so each call creates a new account.
     */
    static User account(Context ctx, String name) throws Exception {
        JSONObject b = new JSONObject().put("email", name.replace(' ', '.') + System.nanoTime() + "@example.com").put("name", name);
        return DAOG2.toUser(DAOG2.post(ctx, "account", b).getJSONObject("user"));
    }

    /**
     * Stores u as the signed-in account, so the screens opened afterwards act as this user.
     */
    static void signIn(Context ctx, User u) {
        User.updateUserAccount(u, ctx);
    }

    /**
     * The body starts with uid set to u's id, then takes kv as alternating String keys and values;
     * a non-String key throws ClassCastException and an odd length throws
     * ArrayIndexOutOfBoundsException.
     */
    static JSONObject as(User u, Object... kv) throws Exception {
        JSONObject b = new JSONObject().put("uid", u.getId());
        for (int i = 0; i < kv.length; i += 2) b.put((String) kv[i], kv[i + 1]);
        return b;
    }

    /**
     * Measures the list and lays it out in a 1000 by 3000 area so attached holders exist; a
     * position that gets no holder makes the call throw NullPointerException.
     */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Before
    public void setUp() throws Exception {
        BackendServer.start(8765);
        ctx = RuntimeEnvironment.getApplication();
        DBS.getInstance(ctx);
        me = account(ctx, "Nadia Chat");
        other = account(ctx, "Hamid Chat");
        signIn(ctx, me);
        // This single incoming message makes the only conversation and the first chat bubble in
        // every test.
        DAOG2.post(ctx, "message", as(other, "to", me.getId(), "text", "Bonjour Nadia", "attachment", "", "time", 1));
    }

    @Test
    public void conversationsListOpensTheChatAndItsOptions() {
        MessagesACtivity a = Robolectric.buildActivity(MessagesACtivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.messages_list);
        // Exactly one conversation, the one with the sender of the setUp message.
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        View r = row(list, 0);
        assertEquals("Hamid Chat", ((TextView) r.findViewById(R.id.username)).getText().toString());
        assertEquals("Bonjour Nadia", ((TextView) r.findViewById(R.id.last_message)).getText().toString());
        r.performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(MessagingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other.getId(), ((User) chat.getSerializableExtra("user")).getId());
        // A long press on the same row must add popMessageOptions under the empty tag.
        r.performLongClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.getFragmentManager().findFragmentByTag("") instanceof popMessageOptions);
    }

    private MessagingActivity openChat() {
        Intent i = new Intent(ctx, MessagingActivity.class);
        i.putExtra("user", other);
        return Robolectric.buildActivity(MessagingActivity.class, i).setup().get();
    }

    @Test
    public void chatShowsBubblesSendsAndDeletesMyMessage() throws Exception {
        // A typing post from the other user before the chat opens makes a typing row follow the
        // message, giving 2 items.
        DAOG2.post(ctx, "typing", as(other, "text", "Je"));
        MessagingActivity a = openChat();
        RecyclerView list = a.findViewById(R.id.messages_list);
        Wait.until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Bonjour Nadia", ((TextView) row(list, 0).findViewById(R.id.messageTextreciever)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.istypingimg).getVisibility());
        // Opening the chat is expected to mark the other user's message as seen, with "1", on the
        // server.
        assertTrue(BackendServer.all("messages").stream().anyMatch(m -> other.getId().equals(BackendServer.s(m, "from"))
                && "1".equals(BackendServer.s(m, "seen"))));

        ((EditText) a.findViewById(R.id.messagetext)).setText("Salut Hamid");
        a.findViewById(R.id.btnsend).performClick();
        Wait.until(() -> list.getAdapter().getItemCount() == 3);
        // After sending there are 3 items and position 1 holds the sent message in the sender
        // layout.
        View mine = row(list, 1);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.sender).getVisibility());
        assertEquals("Salut Hamid", ((TextView) mine.findViewById(R.id.messagetextsender)).getText().toString());
        assertTrue(BackendServer.all("messages").stream().anyMatch(m -> "Salut Hamid".equals(BackendServer.s(m, "text"))
                && me.getId().equals(BackendServer.s(m, "from")) && other.getId().equals(BackendServer.s(m, "to"))));

        mine.findViewById(R.id.sender).performLongClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.getFragmentManager().findFragmentByTag("") instanceof alertPopMessaging);
        ShadowDialog.getLatestDialog().findViewById(R.id.btndelete).performClick();
        // Deleting removes the bubble from the list at once, back to 2 items; on the server the
        // message stays and gets the signed-in user's id in hiddenFor.
        assertEquals(2, list.getAdapter().getItemCount());
        Wait.until(() -> BackendServer.all("messages").stream().anyMatch(m -> "Salut Hamid".equals(BackendServer.s(m, "text"))
                && BackendServer.s(m, "hiddenFor").contains(me.getId())));
    }

    /**
     * Opens the chat's options through ic_more and clicks the row at position in optionslist,
     * idling the looper after each step so the dialog and its effect exist before the caller
     * checks.
     */
    private void option(Activity a, int position) {
        a.findViewById(R.id.ic_more).performClick();
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        row(d.findViewById(R.id.optionslist), position).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void optionsBlockUnblockAndDeleteTheConversation() {
        MessagingActivity a = openChat();
        // Option 1 toggles the block: the first click blocks the other user locally and on the
        // server, and the second click unblocks.
        option(a, 1);
        assertTrue(other.isUserBlocked(ctx));
        Wait.until(() -> BackendServer.all("blocks").stream().anyMatch(b -> me.getId().equals(BackendServer.s(b, "user"))
                && other.getId().equals(BackendServer.s(b, "target"))));
        option(a, 1);
        assertTrue(!other.isUserBlocked(ctx));

        // Option 0 deletes the conversation: it starts MessagesACtivity, and every message from
        // the other user must end up with the signed-in user's id in hiddenFor.
        option(a, 0);
        assertEquals(MessagesACtivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Wait.until(() -> BackendServer.all("messages").stream().filter(m -> other.getId().equals(BackendServer.s(m, "from")))
                .allMatch(m -> BackendServer.s(m, "hiddenFor").contains(me.getId())));
    }
}

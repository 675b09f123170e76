/*
 * Tests the room chat screens, where other members' actions reach the screen only through its
 * polling. The first test walks one session in room 1: the room's notification is cleared,
 * messages and members load, a message is sent, another member's message, typing and deletion
 * appear and vanish, a quoted old message is fetched, a GIF is sent, and the pending-requests
 * label follows the server. Other members act through RoomsFixture.call, as their own app would.
 * The second test holds back the AsyncTasks started from "Timer-" threads so that polls run only
 * when the test chooses. The third test checks that closed chats leave no polling timer running.
 */
package com.example.hmo.bns.rooms;

import static com.example.hmo.bns.rooms.RoomsFixture.call;
import static com.example.hmo.bns.rooms.RoomsFixture.count;
import static com.example.hmo.bns.rooms.RoomsFixture.row;
import static com.example.hmo.bns.rooms.RoomsFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.presentation.chat.RoomChatMessagesAdapter;
import com.example.hmo.bns.rooms.presentation.chat.admin.RoomChatActivity;
import com.example.hmo.bns.rooms.presentation.chat.member.RoomChatMemberActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RoomChatActivityTest {
    private Context c;

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
        c = RuntimeEnvironment.getApplication();
        RoomsFixture.signIn(c, "1");
    }

    @Test
    public void showsTheRoomSendsAndFollowsThePoll() throws Exception {
        NotificationManager nm = c.getSystemService(NotificationManager.class);
        // A notification with id 1 is posted first; opening room 1's chat is expected to cancel
        // it, which the assertNull checks.
        nm.notify(1, new Notification.Builder(c, "rooms").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        ActivityController<RoomChatActivity> ctl = Robolectric.buildActivity(RoomChatActivity.class,
                new Intent(c, RoomChatActivity.class).putExtra("Room ID", 1)).setup();
        RoomChatActivity a = ctl.get();
        assertNull(shadowOf(nm).getNotification(1));
        View rv = a.findViewById(R.id.rvRoomChat);
        // Waits until at least 10 messages and 3 members have loaded.
        Wait.until(() -> count(rv) >= 10 && count(a.findViewById(R.id.rvRoomMembers)) >= 3);
        assertEquals("Morning Briefing", text(a.findViewById(android.R.id.content), R.id.textViewGroupName));
        RoomChatMessagesAdapter messages = (RoomChatMessagesAdapter) ((androidx.recyclerview.widget.RecyclerView) rv).getAdapter();
        // last seen saved: nothing unread for me
        Wait.until(() -> unread() == 0);

        String mine = "hello room " + System.nanoTime();
        EditText input = ((TextInputLayout) a.findViewById(R.id.inputLayoutChatMessage)).getEditText();
        input.setText(mine);
        // The send button must be visible once the field holds text.
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewSend).getVisibility());
        a.findViewById(R.id.imageViewSend).performClick();
        // The id check waits for the server's answer, not just for the message to be added to the
        // list.
        Wait.until(() -> mine.equals(messages.getLastMessage().getTextMessage()) && messages.getLastMessage().getId() > 0);

        // another member writes, a third types; then the message is deleted
        String theirs = "from Youssef " + System.nanoTime();
        // User 2 sends into room 1; the id in the answer's data is how the test finds that message
        // in the adapter.
        int id = call(c, "send", "user", 2, "room", 1, "message",
                new JSONObject().put("textMessage", theirs).put("messageType", "MESSAGE")).getJSONObject("data").getInt("id");
        call(c, "typing", "user", 3, "room", 1, "text", "...");
        // The message and the typing sign both reach the screen only through polling.
        Wait.until(() -> messages.getMessagePositionInAdapter(id) >= 0 && messages.isTypingShowing());
        call(c, "delete", "user", 2, "room", 1, "id", id);
        Wait.until(() -> messages.getMessagePositionInAdapter(id) < 0);

        // a quoted old message is fetched page by page from the top
        int quote = call(c, "send", "user", 2, "room", 1, "message", new JSONObject().put("textMessage", "see first")
                .put("messageType", "REPLAY_MESSAGE").put("replay", 1)).getJSONObject("data").getInt("id");
        Wait.until(() -> messages.getMessagePositionInAdapter(quote) >= 0);
        // Tapping the quote makes the screen load older pages until message 1 is in the adapter.
        row(rv, messages.getMessagePositionInAdapter(quote)).findViewById(R.id.layoutReplay).performClick();
        Wait.until(() -> messages.getMessagePositionInAdapter(1) >= 0);

        // a GIF found by search is sent as a media message
        a.findViewById(R.id.imageViewEmojis).performClick();
        a.findViewById(R.id.imageViewGifs).performClick();
        View gifs = a.findViewById(R.id.rvChatMessageGifs);
        Wait.until(() -> count(gifs) == 3);
        a.<EditText>findViewById(R.id.editTextGifsSearch).setText("thumbs");
        Wait.until(() -> count(gifs) == 1);
        row(gifs, 0).performClick();
        // The sent media message must carry the one GIF left by the search and have its server id.
        Wait.until(() -> messages.getLastMessage().getId() > 0 && messages.getLastMessage().getMediaMessage().endsWith("gif-2.png"));

        // The label is compared with the server's request count, because other tests add join
        // requests to room 1.
        int pending = RoomClient.getRoomJoinRequests(c, 1).size();
        Wait.until(() -> (a.findViewById(R.id.textViewPendingRequests).getVisibility() == View.VISIBLE) == (pending > 0));
        // Destroying the activity ends its polling, so it does not keep running into later tests.
        ctl.pause().stop().destroy();
    }

    @Test
    public void aPollCancelledByTheFirstPageLeavesPollingOn() throws Exception {
        // polls wait in a queue until the test runs them; every other task runs at once
        BlockingQueue<Runnable> polls = new LinkedBlockingQueue<>();
        // Tasks submitted from threads named "Timer-" are queued; all others run at once on the
        // submitting thread.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            if (Thread.currentThread().getName().startsWith("Timer-")) polls.add(r);
            else r.run();
        });
        // Runs the admin chat for room 1, where user 2 writes, then the member chat for room 2,
        // where user 4 writes.
        showsTheOtherMembersMessage(RoomChatActivity.class, 1, 2, polls);
        showsTheOtherMembersMessage(RoomChatMemberActivity.class, 2, 4, polls);
    }

    private void showsTheOtherMembersMessage(Class<? extends Activity> chat, int room, int other,
                                             BlockingQueue<Runnable> polls) throws Exception {
        // Clears polls left over from the previous screen so that the first one taken belongs to
        // this screen.
        polls.clear();
        ActivityController<? extends Activity> ctl = Robolectric.buildActivity(chat,
                new Intent(c, chat).putExtra("Room ID", room)).setup();
        // onResume's first poll is in flight when the first page arrives, which cancels it
        assertNotNull(polls.poll(30, TimeUnit.SECONDS));
        // Running the main looper delivers the first page before the other member writes.
        ShadowLooper.idleMainLooper();
        int id = call(c, "send", "user", other, "room", room, "message",
                new JSONObject().put("textMessage", "after the first page").put("messageType", "MESSAGE"))
                .getJSONObject("data").getInt("id");
        RoomChatMessagesAdapter messages = (RoomChatMessagesAdapter)
                ((androidx.recyclerview.widget.RecyclerView) ctl.get().findViewById(R.id.rvRoomChat)).getAdapter();
        Wait.until(() -> {
            // Runs every queued poll on each check; the message shows only if polling carried on
            // after the cancelled poll.
            for (Runnable poll; (poll = polls.poll()) != null; ) poll.run();
            return messages.getMessagePositionInAdapter(id) >= 0;
        });
        ctl.pause().stop().destroy();
    }

    private static Set<Thread> pollTimers() {
        // Polling timers are found by their thread name prefix, "Timer-".
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void closedChatsLeaveNoPollingTimer() {
        // timers of earlier screens may still be ending: only the ones these chats start count
        Set<Thread> before = pollTimers();
        // onResume starts polling, the first page of messages starts it again
        ActivityController<RoomChatActivity> admin = Robolectric.buildActivity(RoomChatActivity.class,
                new Intent(c, RoomChatActivity.class).putExtra("Room ID", 1)).setup();
        Wait.until(() -> count(admin.get().findViewById(R.id.rvRoomChat)) >= 10);
        admin.pause().stop().destroy();
        ActivityController<RoomChatMemberActivity> member = Robolectric.buildActivity(RoomChatMemberActivity.class,
                new Intent(c, RoomChatMemberActivity.class).putExtra("Room ID", 2)).setup();
        Wait.until(() -> count(member.get().findViewById(R.id.rvRoomChat)) >= 3);
        member.pause().stop().destroy();
        // A cancelled timer's thread ends some time after destroy, so the test waits until no
        // "Timer-" thread remains beyond those that existed before.
        Wait.until(() -> before.containsAll(pollTimers()));
    }

    private int unread() {
        try {
            // The "room" call as user 1 answers the room's state, whose unreadMessages falls to 0
            // once the last-seen message is saved.
            return call(c, "room", "user", 1, "room", 1).getJSONObject("data").getInt("unreadMessages");
        } catch (Exception e) {
            return -1;
        }
    }
}

/*
 * Tests the rooms invite screens under Robolectric against the local backend. It covers sending
 * and withdrawing a friend invite, the connection-error state when the friends lookup fails,
 * accepting a public room's invite, rows drawn by a recycled holder, and loading the next page of
 * friends. Each test starts the backend and signs in as "1" in setUp, then drives the lists
 * through RoomsFixture's row, count and text helpers. Screens load from the server in the
 * background, so every result is awaited with Wait.until rather than checked at once. Tests create
 * invites and accounts that stay on the shared server, so rows are found by name or id, never by a
 * fixed position.
 */
package com.example.hmo.bns.rooms;

import static com.example.hmo.bns.rooms.RoomsFixture.call;
import static com.example.hmo.bns.rooms.RoomsFixture.count;
import static com.example.hmo.bns.rooms.RoomsFixture.row;
import static com.example.hmo.bns.rooms.RoomsFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.RoomFriendInvite;
import com.example.hmo.bns.rooms.presentation.chat.member.RoomChatMemberActivity;
import com.example.hmo.bns.rooms.presentation.invites.UserJoinInviteActivity;
import com.example.hmo.bns.rooms.presentation.manager.invites.InviteFriendsActivity;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class InvitesTest {
    private Context c;

    @Before
    public void setUp() {
        // The backend has to be running and a user signed in before any activity is built, because
        // each screen asks the server for its data as soon as it is set up.
        backend.BackendServer.start(8765);
        c = RuntimeEnvironment.getApplication();
        RoomsFixture.signIn(c, "1");
    }

    @Test
    public void sendsAndWithdrawsAnInviteToAFriend() {
        // The "Room ID" extra tells the invite screen which room the invites are for, here room 1.
        InviteFriendsActivity a = Robolectric.buildActivity(InviteFriendsActivity.class,
                new Intent(c, InviteFriendsActivity.class).putExtra("Room ID", 1)).setup().get();
        View rv = a.findViewById(R.id.recyclerViewInvites);
        // Typing into the search field filters friends on the server, so the row appears only
        // after the answer arrives, which is why the next line waits.
        a.<android.widget.EditText>findViewById(R.id.editTextSearchFriends).setText("leila");
        Wait.until(() -> row(rv, "Leila Mansouri") != null);
        // row() lays the list out again and fetches the holder on each call, so the row is looked
        // up anew every time instead of being kept after the adapter rebinds it.
        row(rv, "Leila Mansouri").findViewById(R.id.buttonSendInvite).performClick();
        // A sent invite swaps the row's buttons: the test waits for the withdraw button to show
        // before pressing it.
        Wait.until(() -> row(rv, "Leila Mansouri").findViewById(R.id.buttonUnSendInvite).getVisibility() == View.VISIBLE);
        row(rv, "Leila Mansouri").findViewById(R.id.buttonUnSendInvite).performClick();
        // Withdrawing brings the send button back, so both directions reach the server and redraw
        // the same row.
        Wait.until(() -> row(rv, "Leila Mansouri").findViewById(R.id.buttonSendInvite).getVisibility() == View.VISIBLE);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFailedFriendSearchShowsTheConnectionError() throws Exception {
        // Reads the backend's private static API map by reflection so that the "friends" handler
        // can be swapped for this test only.
        java.lang.reflect.Field f = Class.forName("backend.RoomsApi").getDeclaredField("API");
        f.setAccessible(true);
        Map<String, Function<JsonObject, Object>> api = (Map<String, Function<JsonObject, Object>>) f.get(null);
        // put returns the handler it replaces, which is kept for the finally block; the new
        // handler answers null, and the screen is expected to show the connection_error string for
        // that.
        Function<JsonObject, Object> friends = api.put("friends", b -> null);
        try {
            InviteFriendsActivity a = Robolectric.buildActivity(InviteFriendsActivity.class,
                    new Intent(c, InviteFriendsActivity.class).putExtra("Room ID", 1)).setup().get();
            TextView state = a.findViewById(R.id.textViewState);
            Wait.until(() -> state.getVisibility() == View.VISIBLE);
            assertEquals(c.getString(R.string.connection_error), state.getText().toString());
        } finally {
            // The map is static and shared by every later test, so the real handler is put back
            // even if an assertion fails.
            api.put("friends", friends);
        }
    }

    @Test
    public void acceptingAPublicRoomInviteOpensItsChat() {
        // No extras are passed: the list shows the invites received by the signed-in user.
        UserJoinInviteActivity a = Robolectric.buildActivity(UserJoinInviteActivity.class).setup().get();
        View rv = a.findViewById(R.id.rvRequests);
        Wait.until(() -> count(rv) >= 1);
        // The public room is found by name because the list order is not fixed; if it is absent,
        // football stays -1, findViewHolderForAdapterPosition returns null and row() throws.
        int football = -1;
        for (int i = 0; i < count(rv); i++) {
            if (text(row(rv, i), R.id.textViewUserName).contains("Football Fans")) football = i;
        }
        assertTrue(row(rv, football).findViewById(R.id.buttonAccept).isShown());
        assertTrue(row(rv, football).findViewById(R.id.buttonDecline).isShown());
        // Accepting a public room's invite first reaches the server, so the chat starts later; the
        // test waits with peek and only then takes the intent with get.
        row(rv, football).findViewById(R.id.buttonAccept).performClick();
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(RoomChatMemberActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(3, chat.getIntExtra("Room ID", -1));
        boolean member = false;
        // Membership is checked on the server, with an empty filter so that every member of room 3
        // is listed.
        for (User u : RoomClient.getRoomMembers(c, 3, "")) member |= u.getId().equals("1");
        assertTrue(member);
    }

    @Test
    public void aRecycledInviteRowShowsItsButtons() throws Exception {
        // Two invites are made before signing in as "22", whose list must then hold exactly these
        // two rows.
        call(c, "invite", "user", 1, "room", 1, "to", "pk22");
        call(c, "invite", "user", 2, "room", 2, "to", "pk22");
        RoomsFixture.signIn(c, "22");
        ActivityController<UserJoinInviteActivity> ctl = Robolectric.buildActivity(UserJoinInviteActivity.class).setup();
        View rv = ctl.get().findViewById(R.id.rvRequests);
        Wait.until(() -> count(rv) == 2);
        // The list holds two rows, so the Morning Briefing invite is at either 0 or 1.
        int briefing = text(row(rv, 0), R.id.textViewUserName).contains("Morning Briefing") ? 0 : 1;
        row(rv, briefing).findViewById(R.id.buttonDecline).performClick();
        Wait.until(() -> count(rv) == 1);
        // Lets delayed main-thread work from the removal run before the reload, so the declined
        // row's holder is free to be reused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // a new invite and a reload: the declined row's holder shows another invite
        call(c, "invite", "user", 4, "room", 4, "to", "pk22");
        ctl.pause().resume();
        Wait.until(() -> count(rv) == 2);
        // Every row, including the one drawn by the declined row's reused holder, must show its
        // buttons; a holder that kept the declined state would fail here.
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, row(rv, i).findViewById(R.id.viewButtons).getVisibility());
        }
    }

    /** A finger drags the list a little and rests before lifting: the scroll stops at once. */
    private static void dragAndStop(View rv) {
        long t = SystemClock.uptimeMillis();
        // The finger moves 200 px up during the first second, then rests a second at the same spot
        // before lifting.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 2000, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 500, 1800, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 500, 1800, 0));
    }

    @Test
    public void theNextPageOfFriendsIsAddedOnceWhenTheListStopsTwiceAtItsEnd() throws Exception {
        // Five new accounts push the friend list past one page; nanoTime keeps each email unique
        // on a server shared by many runs.
        for (int i = 0; i < 5; i++) {
            DAOG2.post(c, "account", new JSONObject().put("email", "friend" + i + "." + System.nanoTime() + "@example.com")
                    .put("name", "Friend " + i));
        }
        InviteFriendsActivity a = Robolectric.buildActivity(InviteFriendsActivity.class,
                new Intent(c, InviteFriendsActivity.class).putExtra("Room ID", 1)).setup().get();
        View rv = a.findViewById(R.id.recyclerViewInvites);
        // The first page holds 10 rows, so the wait passes only once that page has loaded.
        Wait.until(() -> count(rv) == 10);
        // Binds the tenth row, laying out the list to its end before the drags.
        row(rv, 9);
        // Two stops at the end may each ask for the next page, and the test checks that the page
        // is added only once.
        dragAndStop(rv);
        dragAndStop(rv);
        Wait.until(() -> count(rv) > 10);
        // A second load, if one is made, is given a second to arrive before the rows are checked.
        Thread.sleep(1000);
        Wait.until(() -> true);
        // users of other tests may share a name: each row's user is told apart by id
        List<RoomFriendInvite> rows = ReflectionHelpers.getField(((RecyclerView) rv).getAdapter(), "friends");
        Set<String> ids = new HashSet<>();
        for (RoomFriendInvite f : rows) {
            // HashSet.add returns false for an id already seen, so a page added twice fails the
            // assertion.
            assertTrue(ids.add(f.getUser().getId()));
        }
    }
}

/*
 * Tests room search: results that follow the typed text, which chat screen opens for each room,
 * and joining from the results. Signed in as "1", one room opens the member chat and the other the
 * admin chat. Signed in as "6", tapping a public room joins it and opens its chat once the server
 * answers, while a private room only gets a join request and a toast. tapFirst types a query,
 * waits for a single result and taps it, returning the intent started during the tap, if any.
 */
package com.example.hmo.bns.rooms;

import static com.example.hmo.bns.rooms.RoomsFixture.count;
import static com.example.hmo.bns.rooms.RoomsFixture.row;
import static com.example.hmo.bns.rooms.RoomsFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.rooms.presentation.chat.admin.RoomChatActivity;
import com.example.hmo.bns.rooms.presentation.chat.member.RoomChatMemberActivity;
import com.example.hmo.bns.rooms.presentation.groups.RoomsSearchActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoomsSearchActivityTest {

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
        RoomsFixture.signIn(RuntimeEnvironment.getApplication(), "1");
    }

    private static Intent tapFirst(RoomsSearchActivity a, String query, String room) {
        View rv = a.findViewById(R.id.rv);
        ((TextInputLayout) a.findViewById(R.id.textInputLayoutSearch)).getEditText().setText(query);
        // Waits until the search leaves exactly one row and that row is the expected room.
        Wait.until(() -> count(rv) == 1 && text(row(rv, 0), R.id.textViewRoomName).equals(room));
        row(rv, 0).performClick();
        // The answer is null when the tap starts nothing right away, as when the tap must first
        // reach the server.
        return shadowOf(a).getNextStartedActivity();
    }

    /** A finger drags the list up far past its last row. */
    private static void dragPastTheEnd(View rv) {
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 2000, 0));
        // Nine moves run from y 1800 up to 200 in 200 px steps, timed from t+200 to t+1800, and
        // the finger lifts at t+2000.
        for (int y = 1800; y >= 200; y -= 200)
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000 - y, MotionEvent.ACTION_MOVE, 500, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 500, 200, 0));
    }

    @Test
    public void searchesAsYouTypeAndOpensTheRightChat() {
        RoomsSearchActivity a = Robolectric.buildActivity(RoomsSearchActivity.class).setup().get();
        View rv = a.findViewById(R.id.rv);
        Wait.until(() -> count(rv) >= 2);

        Intent member = tapFirst(a, "tech", "Tech Talk");
        assertEquals(RoomChatMemberActivity.class.getName(), member.getComponent().getClassName());
        assertEquals(2, member.getIntExtra("Room ID", -1));

        // The query keeps its trailing space and must still match the room.
        Intent admin = tapFirst(a, "Morning ", "Morning Briefing");
        assertEquals(RoomChatActivity.class.getName(), admin.getComponent().getClassName());
        assertEquals(1, admin.getIntExtra("Room ID", -1));
        // Drags the one-row list past its end; the test still expects the no-result state for the
        // next search.
        dragPastTheEnd(rv);

        ((TextInputLayout) a.findViewById(R.id.textInputLayoutSearch)).getEditText().setText("no such room");
        TextView state = a.findViewById(R.id.textViewState);
        Wait.until(() -> a.findViewById(R.id.layoutState).getVisibility() == View.VISIBLE
                && state.getText().toString().equals(a.getString(R.string.no_result)));
    }

    @Test
    public void joinsAPublicRoomAtOnceAndAsksToJoinAPrivateOne() {
        RoomsFixture.signIn(RuntimeEnvironment.getApplication(), "6");
        RoomsSearchActivity a = Robolectric.buildActivity(RoomsSearchActivity.class).setup().get();
        View rv = a.findViewById(R.id.rv);
        Wait.until(() -> count(rv) >= 2);

        // Joining a public room goes to the server first, so the tap itself starts nothing and the
        // chat is awaited instead.
        assertNull(tapFirst(a, "football", "Football Fans"));
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(RoomChatMemberActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(3, chat.getIntExtra("Room ID", -1));
        // the reloaded list shows the user as a member now
        Wait.until(() -> text(row(rv, 0), R.id.textViewRoomInfo).endsWith(a.getString(R.string.text_room_type_member)));

        tapFirst(a, "book", "Book Club");
        // A private room only gets a request: the toast names the room, and no chat is started.
        String sent = a.getString(R.string.label_toast_accept_private_invite, "Book Club");
        Wait.until(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}

/*
 * Tests the screen where a private room's owner answers join requests. Each test first creates
 * requests through RoomsFixture.call, as the asking users, then signs in as the owner and opens
 * the room's request list. The first test accepts the only request, which closes the screen and
 * adds the member. The second test checks that rows keep their buttons after a holder is reused
 * and after the server refuses an answer.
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
import android.view.View;

import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.presentation.manager.requests.RoomRequestsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RoomRequestsActivityTest {

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
    }

    @Test
    public void acceptingTheLastRequestAddsTheMemberAndCloses() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // user 6 asks to join the private room 2 of user 2
        call(c, "join", "user", 6, "room", 2, "type", 0);
        RoomsFixture.signIn(c, "2");
        RoomRequestsActivity a = Robolectric.buildActivity(RoomRequestsActivity.class,
                new Intent(c, RoomRequestsActivity.class).putExtra("Room ID", 2)).setup().get();
        View rv = a.findViewById(R.id.rvRequests);
        // Room 2 holds exactly this one request, so accepting it leaves the list empty.
        Wait.until(() -> count(rv) == 1);
        View request = row(rv, 0);
        assertEquals("Omar Fassi", text(request, R.id.textViewUserName));
        request.findViewById(R.id.buttonAccept).performClick();
        // Accepting the last request closes the screen; membership is then checked on the server
        // with an empty filter.
        Wait.until(a::isFinishing);
        boolean member = false;
        for (User u : RoomClient.getRoomMembers(c, 2, "")) member |= u.getId().equals("6");
        assertTrue(member);
    }

    @Test
    public void everyRowKeepsItsButtonsAfterARecycledRowOrARefusedAnswer() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // users 22 and 23 ask to join the private room 4 of user 4
        int nadia = call(c, "join", "user", 22, "room", 4, "type", 0).getJSONObject("data").getInt("idReq");
        call(c, "join", "user", 23, "room", 4, "type", 0);
        RoomsFixture.signIn(c, "4");
        ActivityController<RoomRequestsActivity> ctl = Robolectric.buildActivity(RoomRequestsActivity.class,
                new Intent(c, RoomRequestsActivity.class).putExtra("Room ID", 4)).setup();
        View rv = ctl.get().findViewById(R.id.rvRequests);
        // Rows are looked up by name and the count is read after, because other requests to room 4
        // may already exist.
        Wait.until(() -> row(rv, "Hamid Verrou") != null && row(rv, "Nadia Suspendue") != null);
        int rows = count(rv);
        row(rv, "Hamid Verrou").findViewById(R.id.buttonDecline).performClick();
        Wait.until(() -> count(rv) == rows - 1);
        // Lets delayed main-thread work from the removal run, so the declined row's holder is free
        // before the reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // a new request and a reload: the declined row's holder shows another request
        call(c, "join", "user", 21, "room", 4, "type", 0);
        ctl.pause().resume();
        // The new request restores the earlier count, and its row must be listed.
        Wait.until(() -> count(rv) == rows && row(rv, "Rachid Banni") != null);
        for (int i = 0; i < rows; i++) {
            assertEquals(View.VISIBLE, row(rv, i).findViewById(R.id.viewButtons).getVisibility());
        }

        // answered meanwhile elsewhere: the server refuses, the buttons come back
        call(c, "declineRequest", "user", 4, "id", nadia, "room", 4);
        row(rv, "Nadia Suspendue").findViewById(R.id.buttonAccept).performClick();
        // Passes once the row shows its buttons again after the refused answer.
        Wait.until(() -> row(rv, "Nadia Suspendue").findViewById(R.id.viewButtons).getVisibility() == View.VISIBLE);
    }
}

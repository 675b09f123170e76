package com.example.hmo.bns.rooms;

import static com.example.hmo.bns.rooms.RoomsFixture.call;
import static com.example.hmo.bns.rooms.RoomsFixture.count;
import static com.example.hmo.bns.rooms.RoomsFixture.row;
import static com.example.hmo.bns.rooms.RoomsFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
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
        Wait.until(() -> count(rv) == 1);
        View request = row(rv, 0);
        assertEquals("Omar Fassi", text(request, R.id.textViewUserName));
        request.findViewById(R.id.buttonAccept).performClick();
        Wait.until(a::isFinishing);
        boolean member = false;
        for (User u : RoomClient.getRoomMembers(c, 2, "")) member |= u.getId().equals("6");
        assertTrue(member);
    }
}

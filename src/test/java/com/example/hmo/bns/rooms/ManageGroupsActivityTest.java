/*
 * Checks that the rooms overview lists the signed-in user's rooms and that its row and two header
 * views start the right screens. setUp starts the backend and signs in as "1". The test waits for
 * at least two rooms, checks their order, then taps each target in turn. getNextStartedActivity
 * consumes the intent it returns, so each check reads only the intent started by its own tap.
 */
package com.example.hmo.bns.rooms;

import static com.example.hmo.bns.rooms.RoomsFixture.count;
import static com.example.hmo.bns.rooms.RoomsFixture.row;
import static com.example.hmo.bns.rooms.RoomsFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.rooms.presentation.chat.admin.RoomChatActivity;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;
import com.example.hmo.bns.rooms.presentation.groups.RoomsSearchActivity;
import com.example.hmo.bns.rooms.presentation.invites.UserJoinInviteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManageGroupsActivityTest {

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
        RoomsFixture.signIn(RuntimeEnvironment.getApplication(), "1");
    }

    @Test
    public void listsMyRoomsAndLeadsToSearchInvitesAndChat() {
        ManageGroupsActivity a = Robolectric.buildActivity(ManageGroupsActivity.class).setup().get();
        View rv = a.findViewById(R.id.rvRooms);
        // The rooms arrive from the server in the background, so at least two rows must be listed
        // before they are read.
        Wait.until(() -> count(rv) >= 2);
        View first = row(rv, 0);
        // The first two rows must come in this order, with room 1 first.
        assertEquals("Morning Briefing", text(first, R.id.textViewRoomName));
        assertEquals("Tech Talk", text(row(rv, 1), R.id.textViewRoomName));

        // Tapping room 1 opens the admin chat screen with that room's id in "Room ID".
        first.performClick();
        // The intent is read straight after the click with no wait, so the screen has to start the
        // chat during the click itself.
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(RoomChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("Room ID", -1));

        // The search and invite views start their screens directly; their intents are read in the
        // order of the taps.
        a.findViewById(R.id.viewSearchRooms).performClick();
        assertEquals(RoomsSearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.viewInvites).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getComponent().getClassName().equals(UserJoinInviteActivity.class.getName()));
    }
}

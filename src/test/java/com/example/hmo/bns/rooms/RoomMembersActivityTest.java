/*
 * Tests the members screen of room 5, signed in as its owner "5", and the update and delete
 * actions in its toolbar. The test narrows the member list by name, edits the room's name and
 * status in RoomUpdateActivity, then deletes the room through its confirm dialog, checking each
 * change on the server with RoomClient. The edit must come before the delete, which removes the
 * room for good.
 */
package com.example.hmo.bns.rooms;

import static com.example.hmo.bns.rooms.RoomsFixture.count;
import static com.example.hmo.bns.rooms.RoomsFixture.row;
import static com.example.hmo.bns.rooms.RoomsFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.Group;
import com.example.hmo.bns.rooms.model.GroupStatus;
import com.example.hmo.bns.rooms.presentation.form.update.RoomUpdateActivity;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;
import com.example.hmo.bns.rooms.data.RoomsPreference;
import com.example.hmo.bns.rooms.presentation.members.RoomMembersActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoomMembersActivityTest {
    private Context c;

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
        c = RuntimeEnvironment.getApplication();
        // user 5 runs room 5, "Travel Stories" (members 5, 2, 3)
        RoomsFixture.signIn(c, "5");
        RoomsPreference.getInstance(c); // as the room's chat, which opens this screen, does
    }

    @Test
    public void searchesMembersEditsAndDeletesTheRoom() {
        // buildActivity fills in the component, so an intent carrying only the room id is enough.
        Intent room = new Intent().putExtra("Room ID", 5);
        RoomMembersActivity a = Robolectric.buildActivity(RoomMembersActivity.class, room).setup().get();
        View rv = a.findViewById(R.id.recyclerViewMembers);
        // The room has three members; the "sara" search leaves exactly one row.
        Wait.until(() -> count(rv) == 3);
        a.<EditText>findViewById(R.id.editTextSearchFriends).setText("sara");
        Wait.until(() -> count(rv) == 1 && text(row(rv, 0), R.id.textViewUserName).equals("Sara Idrissi"));

        // The menu action is run directly on the toolbar's menu, and the intent it starts is
        // passed unchanged to build the update screen.
        a.<Toolbar>findViewById(R.id.toolbarRoomManager).getMenu().performIdentifierAction(R.id.action_update_room, 0);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(RoomUpdateActivity.class.getName(), edit.getComponent().getClassName());
        RoomUpdateActivity u = Robolectric.buildActivity(RoomUpdateActivity.class, edit).setup().get();
        EditText name = u.findViewById(R.id.editTextRoomName);
        // The form fills in from the server, so the current name is awaited before it is
        // overwritten.
        Wait.until(() -> name.getText().toString().equals("Travel Stories"));
        name.setText("Travel Tales");
        u.findViewById(R.id.radioButtonPrivate).performClick();
        u.findViewById(R.id.buttonSave).performClick();
        // The update screen finishes only after saving, and only then is the room read back from
        // the server.
        Wait.until(u::isFinishing);
        Group saved = RoomClient.getRoomById(5);
        assertEquals("Travel Tales", saved.getTitle());
        assertEquals(GroupStatus.PRIVATE, saved.getGroupStatus());

        a.<Toolbar>findViewById(R.id.toolbarRoomManager).getMenu().performIdentifierAction(R.id.action_delete_room, 0);
        // The dialog is found by its tag; its view is created later still, hence the second wait.
        Wait.until(() -> a.getSupportFragmentManager().findFragmentByTag("DialogueDeleteRoomFragment") != null);
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("DialogueDeleteRoomFragment");
        Wait.until(() -> dialog.getView() != null);
        dialog.getView().findViewById(R.id.buttonDelete).performClick();
        Wait.until(a::isFinishing);
        // Deleting the room finishes the screen and starts the rooms overview, and getRoomById
        // answers null for room 5 from then on.
        assertEquals(ManageGroupsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(RoomClient.getRoomById(5));
    }
}

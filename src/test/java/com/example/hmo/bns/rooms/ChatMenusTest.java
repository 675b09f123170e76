/*
 * Tests of the room chat menus, run with user "1" signed in through RoomsFixture and with the
 * backend server started. The admin chat's menu toggles the mute and disable notification flags
 * kept in DBS and opens the members screen. The member chat's menu hides the admin items and opens
 * invites. Each chat gets its room through the "Room ID" int extra and passes the same key to the
 * screens it starts.
 */
package com.example.hmo.bns.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.rooms.presentation.chat.admin.RoomChatActivity;
import com.example.hmo.bns.rooms.presentation.chat.member.RoomChatMemberActivity;
import com.example.hmo.bns.rooms.presentation.manager.invites.InviteFriendsActivity;
import com.example.hmo.bns.rooms.presentation.members.RoomMembersActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatMenusTest {
    /**
     * The application context, set in setUp before the fixture signs in.
     */
    private Context c;

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
        c = RuntimeEnvironment.getApplication();
        RoomsFixture.signIn(c, "1");
    }

    /** Opens the chat of the room and its menu; returns the menu's view. */
    private static View openMenu(FragmentActivity a, String tag) {
        // The test waits for the menu button to become visible before tapping it.
        Wait.until(() -> a.findViewById(R.id.viewMenu).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.viewMenu).performClick();
        // Both the tagged dialog and its created view are awaited, because the fragment can be
        // registered before its view exists.
        Wait.until(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    @Test
    public void adminMenuReachesTheScreensAndSetsNotifications() {
        ActivityController<RoomChatActivity> ctl = Robolectric.buildActivity(RoomChatActivity.class,
                new Intent(c, RoomChatActivity.class).putExtra("Room ID", 1)).setup();
        View menu = openMenu(ctl.get(), "DialogueChatMenuFragment");
        // Mute and disable are toggles: the first taps set mute and then disable, and a second tap
        // on each clears them, leaving neither flag set for room 1.
        menu.findViewById(R.id.textViewMenuMute).performClick();
        assertTrue(DBS.isRoomNotificationsMuted(1));
        assertFalse(DBS.isRoomNotificationsDisabled(1));
        menu.findViewById(R.id.textViewMenuDisable).performClick();
        assertTrue(DBS.isRoomNotificationsDisabled(1));
        menu.findViewById(R.id.textViewMenuMute).performClick();
        menu.findViewById(R.id.textViewMenuDisable).performClick();
        assertFalse(DBS.isRoomNotificationsMuted(1) || DBS.isRoomNotificationsDisabled(1));

        menu.findViewById(R.id.textViewMenuMembers).performClick();
        Intent members = shadowOf(ctl.get()).getNextStartedActivity();
        assertEquals(RoomMembersActivity.class.getName(), members.getComponent().getClassName());
        // -1 as the default makes a missing extra fail the check instead of matching the room.
        assertEquals(1, members.getIntExtra("Room ID", -1));
        // The chat is taken through pause, stop and destroy, so it ends before the next test.
        ctl.pause().stop().destroy();
    }

    @Test
    public void memberMenuLeavesOutTheAdminItems() {
        ActivityController<RoomChatMemberActivity> ctl = Robolectric.buildActivity(RoomChatMemberActivity.class,
                new Intent(c, RoomChatMemberActivity.class).putExtra("Room ID", 2)).setup();
        View menu = openMenu(ctl.get(), "DialogueChatMemberMenuFragment");
        // Members and edit must be GONE, not just INVISIBLE, in the member menu.
        assertEquals(View.GONE, menu.findViewById(R.id.textViewMenuMembers).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.textViewMenuEdit).getVisibility());
        menu.findViewById(R.id.textViewMenuInvite).performClick();
        Intent invite = shadowOf(ctl.get()).getNextStartedActivity();
        assertEquals(InviteFriendsActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(2, invite.getIntExtra("Room ID", -1));
        ctl.pause().stop().destroy();
    }
}

/*
 * A dialog listing room actions. Five entries each start a screen with the room id under
 * KEY_ROOM_ID and then close the dialog. Two toggles flip the room's muted or disabled flag in DBS
 * and relabel themselves. Subclasses built through withRoom can override isAdmin to hide the
 * members, requests and edit entries. The room id travels in the fragment arguments, so it is
 * still there when the fragment is recreated.
 */
package com.example.hmo.bns.rooms.presentation.chat.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.rooms.presentation.form.update.RoomUpdateActivity;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;
import com.example.hmo.bns.rooms.presentation.manager.invites.InviteFriendsActivity;
import com.example.hmo.bns.rooms.presentation.manager.requests.RoomRequestsActivity;
import com.example.hmo.bns.rooms.presentation.members.RoomMembersActivity;
import com.example.hmo.bns.util.ViewUtils;

/**
 * The admin chat's menu: invite friends, members, join requests, edit the room, mute or turn
 * off the room's notifications (kept in DBS), and the rooms home.
 */
public class DialogueChatMenuFragment extends DialogFragment {
    /**
     * The same key is used for the fragment argument and for the extra passed to each opened
     * screen.
     */
    protected static final String KEY_ROOM_ID = "Room ID";
    private int roomId;
    private TextView textViewMute, textViewDisable;

    public static DialogueChatMenuFragment newInstance(int roomId) {
        return withRoom(new DialogueChatMenuFragment(), roomId);
    }

    /**
     * Generic so that a subclass instance comes back with its own type after the argument is
     * attached.
     */
    protected static <T extends DialogueChatMenuFragment> T withRoom(T fragment, int roomId) {
        Bundle args = new Bundle();
        args.putInt(KEY_ROOM_ID, roomId);
        fragment.setArguments(args);
        return fragment;
    }

    /** The member chat's menu leaves out what only the admin may do. */
    protected boolean isAdmin() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rooms_fragment_dialogue_menu_room_chat, container, false);
        // Becomes -1 when the argument is missing; newInstance and withRoom always set it.
        roomId = requireArguments().getInt(KEY_ROOM_ID, -1);
        textViewMute = view.findViewById(R.id.textViewMenuMute);
        textViewDisable = view.findViewById(R.id.textViewMenuDisable);
        open(view.findViewById(R.id.textViewMenuInvite), InviteFriendsActivity.class);
        open(view.findViewById(R.id.textViewMenuMembers), RoomMembersActivity.class);
        open(view.findViewById(R.id.textViewMenuRequests), RoomRequestsActivity.class);
        open(view.findViewById(R.id.textViewMenuEdit), RoomUpdateActivity.class);
        open(view.findViewById(R.id.textViewMenuManageRooms), ManageGroupsActivity.class);
        // This only hides the entries; the listeners set above stay attached.
        if (!isAdmin()) {
            ViewUtils.hideView(view.findViewById(R.id.textViewMenuMembers), view.findViewById(R.id.textViewMenuRequests),
                    view.findViewById(R.id.textViewMenuEdit));
        }
        textViewMute.setOnClickListener(v -> {
            // Reads both flags and writes both back with only muted flipped, since
            // setRoomNotifications takes both at once. For example, muted false and disabled true
            // becomes muted true and disabled true.
            DBS.setRoomNotifications(roomId, !DBS.isRoomNotificationsMuted(roomId), DBS.isRoomNotificationsDisabled(roomId));
            showNotificationSettings();
        });
        textViewDisable.setOnClickListener(v -> {
            // Same pattern, with disabled flipped and muted kept.
            DBS.setRoomNotifications(roomId, DBS.isRoomNotificationsMuted(roomId), !DBS.isRoomNotificationsDisabled(roomId));
            showNotificationSettings();
        });
        // Sets the first labels from the stored flags.
        showNotificationSettings();
        return view;
    }

    private void open(View item, Class<?> screen) {
        item.setOnClickListener(v -> {
            // The intent is built at click time, so it carries the roomId read in onCreateView.
            Intent intent = new Intent(getActivity(), screen);
            intent.putExtra(KEY_ROOM_ID, roomId);
            startActivity(intent);
            // Dismissed after starting the screen, so the menu does not stay on top when the user
            // comes back.
            dismiss();
        });
    }

    private void showNotificationSettings() {
        // Each label offers the opposite of the current state, so a muted room shows unmute.
        textViewMute.setText(DBS.isRoomNotificationsMuted(roomId) ? R.string.text_menu_title_unmuteroom : R.string.text_menu_title_muteroom);
        textViewDisable.setText(DBS.isRoomNotificationsDisabled(roomId) ? R.string.text_menu_title_enableroom : R.string.text_menu_title_disableroom);
    }
}

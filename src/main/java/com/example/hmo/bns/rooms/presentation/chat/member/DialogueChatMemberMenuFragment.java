package com.example.hmo.bns.rooms.presentation.chat.member;

import com.example.hmo.bns.rooms.presentation.chat.admin.DialogueChatMenuFragment;

/**
 * The member chat's menu: invite friends, the room's notification settings and the rooms home.
 */
public class DialogueChatMemberMenuFragment extends DialogueChatMenuFragment {

    public static DialogueChatMemberMenuFragment newInstance(int roomId) {
        return withRoom(new DialogueChatMemberMenuFragment(), roomId);
    }

    @Override
    protected boolean isAdmin() {
        return false;
    }
}

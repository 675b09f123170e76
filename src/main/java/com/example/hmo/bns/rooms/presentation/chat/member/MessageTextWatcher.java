/*
 * Passes every onTextChanged call, arguments unchanged, to the static
 * RoomChatMemberActivity.onMessageTextChanged together with the activity given at construction;
 * the watcher holds no other state.
 */
package com.example.hmo.bns.rooms.presentation.chat.member;

import com.example.hmo.bns.rooms.RoomTextWatcher;

public class MessageTextWatcher extends RoomTextWatcher {
    private final RoomChatMemberActivity activity;

    public MessageTextWatcher(RoomChatMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        RoomChatMemberActivity.onMessageTextChanged(activity, s, start, before, count);
    }
}

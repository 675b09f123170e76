/*
 * Passes every onTextChanged call, arguments unchanged, to the static
 * RoomChatMemberActivity.searchGifs together with the activity given at construction; the watcher
 * holds no other state.
 */
package com.example.hmo.bns.rooms.presentation.chat.member;

import com.example.hmo.bns.rooms.RoomTextWatcher;

public class GifsSearchTextWatcher extends RoomTextWatcher {
    private final RoomChatMemberActivity activity;

    public GifsSearchTextWatcher(RoomChatMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        RoomChatMemberActivity.searchGifs(activity, s, start, before, count);
    }
}

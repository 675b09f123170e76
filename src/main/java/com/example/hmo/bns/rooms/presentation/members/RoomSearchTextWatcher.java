/*
 * Forwards each onTextChanged call to the static RoomMembersActivity.onSearchTextChanged, together
 * with the activity given to the constructor and the call's arguments unchanged.
 */
package com.example.hmo.bns.rooms.presentation.members;

import com.example.hmo.bns.rooms.RoomTextWatcher;

public class RoomSearchTextWatcher extends RoomTextWatcher {
    private final RoomMembersActivity activity;

    public RoomSearchTextWatcher(RoomMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        RoomMembersActivity.onSearchTextChanged(activity, s, start, before, count);
    }
}

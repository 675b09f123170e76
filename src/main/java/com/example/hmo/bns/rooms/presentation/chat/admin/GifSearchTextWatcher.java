/*
 * A text watcher for the GIF search box that forwards every onTextChanged call and its arguments
 * to a static RoomChatActivity handler, along with its activity.
 */
package com.example.hmo.bns.rooms.presentation.chat.admin;

import com.example.hmo.bns.rooms.RoomTextWatcher;

public class GifSearchTextWatcher extends RoomTextWatcher {
    private final RoomChatActivity activity;

    public GifSearchTextWatcher(RoomChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        RoomChatActivity.handleGifSearchTextChanged(activity, s, start, before, count);
    }
}

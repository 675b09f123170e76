/*
 * Forwards each onTextChanged call to the static RoomsSearchActivity.onQueryTextChanged, together
 * with the activity given to the constructor and the call's arguments unchanged.
 */
package com.example.hmo.bns.rooms.presentation.groups;

import com.example.hmo.bns.rooms.RoomTextWatcher;

public class SearchTextWatcher extends RoomTextWatcher {
    private final RoomsSearchActivity activity;

    public SearchTextWatcher(RoomsSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        RoomsSearchActivity.onQueryTextChanged(activity, s, start, before, count);
    }
}

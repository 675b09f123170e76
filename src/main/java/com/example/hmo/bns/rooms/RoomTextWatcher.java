package com.example.hmo.bns.rooms;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Base of the rooms screens' text watchers: they only forward onTextChanged to their screen.
 */
public abstract class RoomTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

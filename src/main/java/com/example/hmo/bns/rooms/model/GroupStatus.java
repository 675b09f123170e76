/*
 * Public or private visibility of a room, with a label read from the app's string resources.
 */
package com.example.hmo.bns.rooms.model;

import android.content.Context;

import com.example.hmo.bns.R;

public enum GroupStatus {
    PUBLIC, PRIVATE;

    public String toString(Context context) {
        return context.getString(this == PUBLIC ? R.string.text_public : R.string.text_private);
    }
}

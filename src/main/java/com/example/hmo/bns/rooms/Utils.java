package com.example.hmo.bns.rooms;

import android.content.Context;
import android.content.Intent;

import com.example.hmo.bns.ProfileActivity;
import com.example.hmo.bns.models.User;

public class Utils {

    /** A tap on a room member opens that user's profile. */
    public static void onUserImageClick(User user, Context context) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }
}

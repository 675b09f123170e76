package com.example.hmo.bns.tools;

import android.app.Activity;

import com.example.hmo.bns.models.User;

import java.util.Arrays;

/**
 * Ban check on screen entry: a user whose id is in the Remote Config list "banned_users"
 * (comma separated) is signed out.
 */
public class Banned {

    public static void autoCheck(Activity activity) {
        try {
            String list = FirebaseValues.getValue("banned_users", activity);
            if (list.isEmpty()) return;
            String id = String.valueOf(User.getUser(activity, true).getId());
            if (Arrays.asList(list.replace(" ", "").split(",")).contains(id)) {
                Tools.logoutUser(activity, false);
            }
        } catch (Exception ignored) {
        }
    }
}

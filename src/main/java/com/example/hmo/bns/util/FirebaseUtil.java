package com.example.hmo.bns.util;

/** FCM topic names of rooms. */
public class FirebaseUtil {

    public static String getTopicId(int roomId) {
        return "room_" + roomId;
    }
}
